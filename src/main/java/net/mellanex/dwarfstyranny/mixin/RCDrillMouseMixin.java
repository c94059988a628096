/*
 * Cancels MouseHandler.turnPlayer at its very start while RCDrillClient.blocksMouseTurn returns
 * true, so none of its body runs; when that returns false, the method runs unchanged.
 */
package net.mellanex.dwarfstyranny.mixin;

import net.minecraft.client.MouseHandler;
import net.mellanex.dwarfstyranny.client.RCDrillClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Prevents mouse motion from rotating the player while {@link RCDrillClient} blocks it. */
@Mixin(MouseHandler.class)
public abstract class RCDrillMouseMixin {
    @Inject(method = "turnPlayer", at = @At("HEAD"), cancellable = true)
    private void holdPlayerDirection(CallbackInfo callback) {
        if (RCDrillClient.blocksMouseTurn()) {
            callback.cancel();
        }
    }
}
