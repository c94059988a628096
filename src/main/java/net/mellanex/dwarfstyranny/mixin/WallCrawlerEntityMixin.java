/*
 * While the wall crawler effect holds a player to a surface other than the floor, these hooks
 * replace the entity's bounding box, eye position, eye height and view directions with versions
 * rotated onto that surface. Each hook asks WallCrawlerMobEffect.surface for the current surface,
 * and Direction.UP leaves vanilla untouched. The geometry hooks run at HEAD and supply their own
 * value, so vanilla is skipped. The direction hooks run at RETURN and rotate vanilla's vector, so
 * look and movement vectors stay in the same frame as the rotated body.
 */
package net.mellanex.dwarfstyranny.mixin;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.mellanex.dwarfstyranny.potion.WallCrawlerMobEffect;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class WallCrawlerEntityMixin {
    @Inject(method = "makeBoundingBox", at = @At("HEAD"), cancellable = true, remap = false)
    private void rotateCollisionBox(CallbackInfoReturnable<AABB> callback) {
        // The box is built from position, width, height and surface instead of being vanilla's
        // upright box.
        if ((Object) this instanceof Player player && WallCrawlerMobEffect.surface(player) != Direction.UP)
            callback.setReturnValue(WallCrawlerMobEffect.boundingBox(player.position(), player.getBbWidth(), player.getBbHeight(), WallCrawlerMobEffect.surface(player)));
    }

    @Inject(method = "getEyePosition()Lnet/minecraft/world/phys/Vec3;", at = @At("HEAD"), cancellable = true, remap = false)
    private void rotateEyes(CallbackInfoReturnable<Vec3> callback) {
        // The no-argument form uses the current position.
        if ((Object) this instanceof Player player && WallCrawlerMobEffect.surface(player) != Direction.UP)
            callback.setReturnValue(WallCrawlerMobEffect.eyePosition(player, player.position()));
    }

    @Inject(method = "getEyePosition(F)Lnet/minecraft/world/phys/Vec3;", at = @At("HEAD"), cancellable = true, remap = false)
    private void rotateInterpolatedEyes(float partialTick, CallbackInfoReturnable<Vec3> callback) {
        // The partial-tick form uses the interpolated position, so lookups made between ticks
        // match the interpolated body.
        if ((Object) this instanceof Player player && WallCrawlerMobEffect.surface(player) != Direction.UP)
            callback.setReturnValue(WallCrawlerMobEffect.eyePosition(player, player.getPosition(partialTick)));
    }

    @Inject(method = "getEyeY", at = @At("HEAD"), cancellable = true, remap = false)
    private void rotateEyeHeight(CallbackInfoReturnable<Double> callback) {
        // Only the y of the rotated eye position is returned, which keeps getEyeY in agreement
        // with getEyePosition.
        if ((Object) this instanceof Player player && WallCrawlerMobEffect.surface(player) != Direction.UP)
            callback.setReturnValue(WallCrawlerMobEffect.eyePosition(player, player.position()).y);
    }

    @Inject(method = "calculateViewVector", at = @At("RETURN"), cancellable = true, remap = false)
    private void rotateAim(float pitch, float yaw, CallbackInfoReturnable<Vec3> callback) {
        // Vanilla builds this vector from pitch and yaw in the world frame, and rotating it by the
        // surface makes aim relative to that surface.
        if ((Object) this instanceof Player player && WallCrawlerMobEffect.surface(player) != Direction.UP)
            callback.setReturnValue(WallCrawlerMobEffect.rotate(WallCrawlerMobEffect.surface(player), callback.getReturnValue()));
    }

    @Inject(method = "getForward", at = @At("RETURN"), cancellable = true, remap = false)
    private void rotateForward(CallbackInfoReturnable<Vec3> callback) {
        // getForward gets the same rotation, so movement-facing code agrees with the aim vector.
        if ((Object) this instanceof Player player && WallCrawlerMobEffect.surface(player) != Direction.UP)
            callback.setReturnValue(WallCrawlerMobEffect.rotate(WallCrawlerMobEffect.surface(player), callback.getReturnValue()));
    }
}
