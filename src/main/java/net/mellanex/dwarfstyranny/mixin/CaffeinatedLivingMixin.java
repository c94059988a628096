/*
 * Speeds up a player's item use and arm swing by CaffeinatedFrenzyMobEffect.speedMultiplier: after
 * the entity's per-tick item-use update, extra updates run in proportion to the bonus, and the
 * swing duration is shortened. Non-player entities are left untouched.
 */
package net.mellanex.dwarfstyranny.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.mellanex.dwarfstyranny.potion.CaffeinatedFrenzyMobEffect;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class CaffeinatedLivingMixin {
	/**
	 * Fractional extra item-use ticks carried between game ticks; reset to zero when there is no
	 * bonus or no item in use, so a leftover never carries into a new use.
	 */
	@Unique
	private float dwarfsTyranny$caffeinatedUseTicks;

	@Shadow(remap = false)
	protected abstract void updateUsingItem(ItemStack stack);

	@Inject(method = "updatingUsingItem", at = @At("TAIL"), remap = false)
	private void accelerateItemUse(CallbackInfo info) {
		LivingEntity entity = (LivingEntity) (Object) this;
		if (!(entity instanceof Player player))
			return;
		float extra = CaffeinatedFrenzyMobEffect.speedMultiplier(player) - 1f;
		if (extra <= 0f || !player.isUsingItem()) {
			dwarfsTyranny$caffeinatedUseTicks = 0f;
			return;
		}
		// Example: a multiplier of 1.5 adds 0.5 per tick, so the total reaches 1.0 every second
		// tick, one extra update runs, and the remainder drops back to 0.
		dwarfsTyranny$caffeinatedUseTicks += extra;
		int ticks = (int) dwarfsTyranny$caffeinatedUseTicks;
		dwarfsTyranny$caffeinatedUseTicks -= ticks;
		// isUsingItem is rechecked on each pass because an extra update can end the use.
		for (int i = 0; i < ticks && player.isUsingItem(); i++)
			updateUsingItem(player.getUseItem());
	}

	@Inject(method = "getCurrentSwingDuration", at = @At("RETURN"), cancellable = true, remap = false)
	private void accelerateSwing(CallbackInfoReturnable<Integer> info) {
		LivingEntity entity = (LivingEntity) (Object) this;
		if (entity instanceof Player player) {
			float speed = CaffeinatedFrenzyMobEffect.speedMultiplier(player);
			if (speed > 1f)
				info.setReturnValue(Math.max(1, (int) Math.ceil(info.getReturnValue() / speed)));
		}
	}
}
