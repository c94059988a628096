/*
 * Replaces a player's default hitbox dimensions with ArmadilloMorphEvents.morphDimensions(1f)
 * while ArmadilloMorphEvents.isActive reports the morph for that player, by returning early from
 * getDefaultDimensions.
 */
package net.mellanex.dwarfstyranny.mixin;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.mellanex.dwarfstyranny.potion.ArmadilloMorphEvents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class ArmadilloPlayerDimensionsMixin {
	@Inject(method = "getDefaultDimensions", at = @At("HEAD"), cancellable = true, remap = false)
	private void useArmadilloDimensions(Pose pose, CallbackInfoReturnable<EntityDimensions> info) {
		Player player = (Player) (Object) this;
		// Until the player has ticked at least once, the vanilla dimensions stay in place; once a
		// value is set here at HEAD, the vanilla body does not run.
		if (player.tickCount > 0 && ArmadilloMorphEvents.isActive(player)) {
			info.setReturnValue(ArmadilloMorphEvents.morphDimensions(1f));
		}
	}
}
