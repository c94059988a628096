/*
 * Rotates a player's rendered model onto the surface chosen by WallCrawlerClient, before vanilla
 * applies its own rotations. The pose stack is moved up to the body centre plus an offset from the
 * client code, rotated by the body rotation, and then moved back down by half the height. The turn
 * therefore pivots on the body centre rather than the feet.
 */
package net.mellanex.dwarfstyranny.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.mellanex.dwarfstyranny.client.WallCrawlerClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntityRenderer.class)
public abstract class WallCrawlerRendererMixin {
    @Inject(method = "setupRotations", at = @At("HEAD"), remap = false)
    private void rotatePlayerModel(LivingEntity entity, PoseStack pose, float age, float yaw, float partialTick, float scale, CallbackInfo callback) {
        if (!(entity instanceof Player player)) return;
        Direction surface = WallCrawlerClient.visualSurface(player);
        // visualSurface is read before the isActive check, and the rotation is applied only while
        // isActive holds.
        if (!WallCrawlerClient.isActive(player)) return;

        // Rotate the model around its body center rather than its feet
        double halfHeight = (surface.getAxis() == Direction.Axis.Y ? player.getBbHeight() : player.getBbWidth()) / 2.0F;
        Vec3 offset = WallCrawlerClient.centerOffset(player, partialTick);
        // Dividing by scale turns world distances into the scaled pose stack's units. For a floor
        // or ceiling, halfHeight is half the box height; for a side surface it is half the box
        // width, so a 0.6 wide player on a wall gives 0.3.
        pose.translate(offset.x / scale, (halfHeight + offset.y) / scale, offset.z / scale);
        pose.mulPose(WallCrawlerClient.bodyRotation(player, partialTick));
        // This step runs after the rotation, so it moves down half the box height in model space
        // and centres the feet-origin model on the pivot.
        pose.translate(0.0F, -player.getBbHeight() / (2.0F * scale), 0.0F);
    }
}
