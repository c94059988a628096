/*
 * Stops dropped item entities from colliding with RC drill entities, so the drill's collision box
 * does not block or push items.
 */
package net.mellanex.dwarfstyranny.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.mellanex.dwarfstyranny.entity.RCDrillEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class RCDrillCollisionMixin {
    @Inject(method = "canCollideWith", at = @At("HEAD"), cancellable = true, remap = false)
    private void ignoreDrillForDroppedItems(Entity other, CallbackInfoReturnable<Boolean> callback) {
        // Only this one pairing is overridden; every other pair falls through to vanilla
        // canCollideWith.
        if ((Object) this instanceof ItemEntity && other instanceof RCDrillEntity) callback.setReturnValue(false);
    }
}
