/*
 * Looks up the personal_gravity mob effect in the built-in registry by its id, either as a holder
 * or as the effect itself.
 */
package net.mellanex.dwarfstyranny.potion;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

/**
 * Registry lookups for the {@code personal_gravity} mob effect.
 */
public final class DeepbrewExtraMobEffects {
    public static final ResourceLocation PERSONAL_GRAVITY_ID = ResourceLocation.fromNamespaceAndPath(
            "dwarfs_tyranny", "personal_gravity");

    private DeepbrewExtraMobEffects() {
    }

    /**
     * Throws IllegalStateException when nothing is registered under the id, so calling it before
     * registration fails loudly instead of returning null.
     */
    public static Holder<MobEffect> personalGravityHolder() {
        return BuiltInRegistries.MOB_EFFECT.getHolder(PERSONAL_GRAVITY_ID)
                .orElseThrow(() -> new IllegalStateException("The personal_gravity mob effect was not registered"));
    }

    /**
     * Unwraps the holder, so it fails the same way when the effect is missing.
     */
    public static MobEffect personalGravity() {
        return personalGravityHolder().value();
    }
}
