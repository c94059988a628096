/*
 * Hooks Camera.setup right before its getMaxZoom call. If RCDrillClient supplies angles for this
 * camera, they become the camera rotation, and the distance passed into getMaxZoom is replaced by
 * RCDrillClient's value. The rotation is set first, so getMaxZoom sees the new orientation.
 */
package net.mellanex.dwarfstyranny.mixin;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.mellanex.dwarfstyranny.client.RCDrillClient;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rotates the rendered camera to the angles supplied by {@link RCDrillClient}
 * and lets it adjust the camera distance.
 */
@Mixin(Camera.class)
public abstract class RCDrillCameraMixin {
    /**
     * Lets the injected code call the camera's own rotation setter.
     */
    @Shadow
    protected abstract void m_90572_(float yRot, float xRot);

    @Inject(method = "setup", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/Camera;getMaxZoom(D)D"))
    private void orientDrillCamera(BlockGetter level, Entity camera, boolean detached, boolean reverse,
                                   float partialTick, CallbackInfo callback) {
        Vector3f angles = RCDrillClient.cameraAngles((Camera) (Object) this, partialTick);
        // A null result leaves the vanilla rotation in place; for angles x 0.5 and y 0, the call
        // gets yaw 180 and pitch about -28.6.
        if (angles != null) {
            // Angles are in radians; the camera rotation takes degrees.
            m_90572_(180.0F - angles.y * 57.295776F, -angles.x * 57.295776F);
        }
    }

    /**
     * Replaces the incoming distance argument before getMaxZoom reads it.
     */
    @ModifyVariable(method = "getMaxZoom", at = @At("HEAD"), argsOnly = true)
    private double drillDistance(double distance) {
        return RCDrillClient.cameraDistance((Camera) (Object) this, distance);
    }
}
