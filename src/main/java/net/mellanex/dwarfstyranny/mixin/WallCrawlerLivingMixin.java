/*
 * Changes living-entity animation, head turning and step height for players held to a non-floor
 * surface by the wall crawler effect. All three hooks run at HEAD. When the surface is not
 * Direction.UP they replace vanilla's behaviour outright; otherwise vanilla runs as usual.
 */
package net.mellanex.dwarfstyranny.mixin;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.mellanex.dwarfstyranny.potion.WallCrawlerMobEffect;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class WallCrawlerLivingMixin {
    @Inject(method = "calculateEntityAnimation", at = @At("HEAD"), cancellable = true, remap = false)
    private void animateSurfaceWalking(boolean flying, CallbackInfo callback) {
        if ((Object) this instanceof Player player && WallCrawlerMobEffect.surface(player) != Direction.UP) {
            // The surface normal serves as the player's local up.
            Vec3 up = Vec3.atLowerCornerOf(WallCrawlerMobEffect.surface(player).getNormal());
            // Movement since the last tick, measured from the previous-tick coordinates xo, yo and
            // zo.
            Vec3 delta = player.position().subtract(player.xo, player.yo, player.zo);
            // Only movement along the surface plane counts towards the walk animation
            float speed = (float) delta.subtract(up.scale(delta.dot(up))).length();
            // Speed is scaled by 4 and capped at 1, so 0.1 blocks per tick along a wall gives 0.4
            // and 0.3 gives 1.0; 0.4 is the factor passed to update.
            player.walkAnimation.update(Math.min(speed * 4.0F, 1.0F), 0.4F);
            // Cancelling skips vanilla's animation step, so its own speed measure cannot overwrite
            // this one.
            callback.cancel();
        }
    }

    @Inject(method = "tickHeadTurn", at = @At("HEAD"), cancellable = true, remap = false)
    private void useLocalBodyHeading(float yaw, float movement, CallbackInfoReturnable<Float> callback) {
        if ((Object) this instanceof Player player && WallCrawlerMobEffect.surface(player) != Direction.UP) {
            // Locks the body to the view yaw, so on a surface the body turns with the head.
            player.yBodyRot = player.getYRot();
            // Returns the movement argument unchanged and skips vanilla's head-turn calculation.
            callback.setReturnValue(movement);
        }
    }

    @Inject(method = "maxUpStep", at = @At("HEAD"), cancellable = true, remap = false)
    private void disableWorldVerticalStep(CallbackInfoReturnable<Float> callback) {
        // A step height of zero stops vanilla step-up from lifting the player along world Y while
        // on a wall or ceiling.
        if ((Object) this instanceof Player player && WallCrawlerMobEffect.surface(player) != Direction.UP)
            callback.setReturnValue(0.0F);
    }
}
