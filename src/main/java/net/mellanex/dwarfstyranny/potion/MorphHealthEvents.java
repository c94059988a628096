/*
 * On the server, each tick sets a player's maximum health to the fixed value for their effect form
 * through one multiplier modifier. The value is halved while the caffeine-crash modifier is
 * present, and a target of 0 removes the override. MorphController calls it at LOWEST priority.
 */
package net.mellanex.dwarfstyranny.potion;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class MorphHealthEvents {
	private static final ResourceLocation HEALTH_ID = ResourceLocation.parse("dwarfs_tyranny:morph_health");

	private MorphHealthEvents() {
	}

	public static void onTick(PlayerTickEvent.Pre event) {
		Player player = event.getEntity();
		if (player.level().isClientSide()) {
			return;
		}
		AttributeInstance health = player.getAttribute(Attributes.MAX_HEALTH);
		if (health == null) {
			return;
		}
		double target = MorphController.effectForm(player).maximumHealth();
		if (health.hasModifier(DeepbrewEffectState.CAFFEINE_CRASH_ID)) {
			// For example, the fish form's 6 becomes 3 during the crash.
			target *= 0.5D;
		}
		updateMaximum(health, target);
		// Clamps only while an override is active; the crash does its own clamping.
		if (target > 0 && player.getHealth() > player.getMaxHealth()) {
			player.setHealth(player.getMaxHealth());
		}
	}

	public static double targetMaximum(boolean eligible, boolean armadillo, boolean fish) {
		return MorphController.selectForm(eligible, armadillo, fish).maximumHealth();
	}

	public static void updateMaximum(AttributeInstance health, double target) {
		if (target == 0.0D) {
			if (health.hasModifier(HEALTH_ID)) {
				health.removeModifier(HEALTH_ID);
			}
		} else if (Math.abs(health.getValue() - target) > 1.0E-5D) {
			// Scale the unmodified maximum so the total lands on the target
			health.removeModifier(HEALTH_ID);
			double normalMaximum = health.getValue();
			// ADD_MULTIPLIED_TOTAL multiplies the final total by one plus the amount. With a
			// normal maximum of 20 and a target of 6, the amount is -0.7, and 20 × 0.3 = 6.
			health.addTransientModifier(new AttributeModifier(HEALTH_ID, target / normalMaximum - 1.0D,
					AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
		}
	}
}
