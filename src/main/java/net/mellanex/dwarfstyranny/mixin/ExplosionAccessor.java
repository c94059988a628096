/*
 * A Mixin-generated accessor; cast an Explosion to this interface to read its radius field.
 */
package net.mellanex.dwarfstyranny.mixin;

import net.minecraft.world.level.Explosion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads the private vanilla explosion radius. */
@Mixin(Explosion.class)
public interface ExplosionAccessor {
    @Accessor("radius")
    float dwarfsTyranny$radius();
}
