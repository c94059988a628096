/*
 * After every player tick, runs the item cooldown tracker extra times in proportion to the
 * caffeine speed bonus. It also scales the player's flying speed by the same multiplier. A float
 * field keeps the fractional part of the bonus between ticks.
 */
package net.mellanex.dwarfstyranny.mixin;

import net.minecraft.world.entity.player.Player;
import net.mellanex.dwarfstyranny.potion.CaffeinatedFrenzyMobEffect;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class CaffeinatedPlayerMixin {
	@Unique
	private float dwarfsTyranny$caffeinatedCooldownTicks;

	@Inject(method = "tick", at = @At("TAIL"), remap = false)
	private void accelerateCooldowns(CallbackInfo info) {
		Player player = (Player) (Object) this;
		float extra = CaffeinatedFrenzyMobEffect.speedMultiplier(player) - 1f;
		if (extra <= 0f) {
			dwarfsTyranny$caffeinatedCooldownTicks = 0f;
			return;
		}
		// With multiplier 1.25, 0.25 accumulates each tick, so one extra cooldown tick runs every
		// fourth tick; a multiplier of 3 gives two extra ticks every tick.
		dwarfsTyranny$caffeinatedCooldownTicks += extra;
		int ticks = (int) dwarfsTyranny$caffeinatedCooldownTicks;
		dwarfsTyranny$caffeinatedCooldownTicks -= ticks;
		for (int i = 0; i < ticks; i++)
			player.getCooldowns().tick();
	}

	@Inject(method = "getFlyingSpeed", at = @At("RETURN"), cancellable = true, remap = false)
	private void accelerateAirMovement(CallbackInfoReturnable<Float> info) {
		float speed = CaffeinatedFrenzyMobEffect.speedMultiplier((Player) (Object) this);
		// Only a multiplier above 1 changes the value, so vanilla air movement is otherwise
		// returned as is.
		if (speed > 1f)
			info.setReturnValue(info.getReturnValue() * speed);
	}
}
