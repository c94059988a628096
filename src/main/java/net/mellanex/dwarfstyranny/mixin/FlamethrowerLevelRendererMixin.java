/*
 * Hooks the start of each level render so the flamethrower client code receives the frame's
 * frustum and projection matrices before any world geometry is drawn. The hook only reads its
 * arguments and never cancels, so vanilla rendering carries on unchanged afterwards.
 */
package net.mellanex.dwarfstyranny.mixin;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.mellanex.dwarfstyranny.client.FlamethrowerClient;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class FlamethrowerLevelRendererMixin {
    @Inject(method = "renderLevel", at = @At("HEAD"), remap = false)
    private void captureWorld(DeltaTracker deltaTracker, boolean renderBlockOutline, Camera camera, GameRenderer gameRenderer, LightTexture lightTexture, Matrix4f frustumMatrix, Matrix4f projectionMatrix, CallbackInfo callback) {
        // Because this runs at HEAD, the matrices captured here are the ones this frame will
        // render with.
        FlamethrowerClient.captureWorld(frustumMatrix, projectionMatrix);
    }
}
