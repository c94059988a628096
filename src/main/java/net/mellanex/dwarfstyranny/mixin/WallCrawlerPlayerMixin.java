/*
 * Keeps player pose checks, jumping and movement consistent with the wall crawler effect's rotated
 * body. When WallCrawlerMobEffect.surface returns anything but Direction.UP, pose fitting tests a
 * rotated box and vanilla jumping is suppressed. Travel is always offered to
 * WallCrawlerMobEffect.travel first, and its return value decides whether vanilla travel runs.
 */
package net.mellanex.dwarfstyranny.mixin;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.mellanex.dwarfstyranny.potion.WallCrawlerMobEffect;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class WallCrawlerPlayerMixin {
    @Inject(method = "canPlayerFitWithinBlocksAndEntitiesWhen", at = @At("HEAD"), cancellable = true, remap = false)
    private void fitRotatedBody(Pose pose, CallbackInfoReturnable<Boolean> callback) {
        Player player = (Player) (Object) this;
        Direction surface = WallCrawlerMobEffect.surface(player);
        if (surface == Direction.UP) return;
        EntityDimensions size = player.getDimensions(pose);
        // The box for the requested pose is rotated onto the surface and shrunk by 1e-7, so
        // exactly touching a neighbouring block face does not count as overlap.
        callback.setReturnValue(player.level().noCollision(player, WallCrawlerMobEffect.boundingBox(player.position(), size.width(), size.height(), surface).deflate(1.0E-7D)));
    }

    @Inject(method = "jumpFromGround", at = @At("HEAD"), cancellable = true, remap = false)
    private void preventWorldVerticalJump(CallbackInfo callback) {
        // Vanilla's jump acts along world Y rather than along the surface normal, so it is
        // cancelled while on a surface.
        if (WallCrawlerMobEffect.surface((Player) (Object) this) != Direction.UP) callback.cancel();
    }

    @Inject(method = "travel", at = @At("HEAD"), cancellable = true, remap = false)
    private void crawlOnSurface(Vec3 input, CallbackInfo callback) {
        // A true result means travel has already moved the player, so vanilla travel is skipped;
        // false lets vanilla run.
        if (WallCrawlerMobEffect.travel((Player) (Object) this, input)) callback.cancel();
    }
}
