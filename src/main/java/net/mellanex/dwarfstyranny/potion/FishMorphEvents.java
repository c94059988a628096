/*
 * Drives the fish form. While FISH_SOUL is active the server gives the player a random
 * tropical-fish variant, and it resets the variant to -1 otherwise. That synced value decides on
 * both sides whether the player shows as a fish. Each pre-tick also asks MorphController to
 * refresh the hitbox, and on the server it makes a grounded fish hop and flop. onSize and
 * morphDimensions supply the tropical-fish hitbox scaled to the player.
 */
package net.mellanex.dwarfstyranny.potion;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.animal.TropicalFish;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModMobEffects;

public final class FishMorphEvents {
	private static final TropicalFish.Pattern[] PATTERNS = TropicalFish.Pattern.values();
	private static final DyeColor[] COLORS = DyeColor.values();

	private FishMorphEvents() {
	}

	public static int randomVariant(RandomSource random) {
		// 90% of rolls take a common variant; the rest pick a pattern and two colours
		// independently, so base and pattern colour may match.
		if (random.nextFloat() < 0.9) {
			return TropicalFish.COMMON_VARIANTS.get(random.nextInt(TropicalFish.COMMON_VARIANTS.size())).getPackedId();
		}
		TropicalFish.Pattern pattern = PATTERNS[random.nextInt(PATTERNS.length)];
		DyeColor base = COLORS[random.nextInt(COLORS.length)];
		DyeColor patternColor = COLORS[random.nextInt(COLORS.length)];
		return new TropicalFish.Variant(pattern, base, patternColor).getPackedId();
	}

	public static boolean isTransformed(Player player) {
		return MorphController.visibleForm(player) == MorphController.Form.FISH;
	}

	public static void onPlayerTick(PlayerTickEvent.Pre event) {
		Player player = event.getEntity();
		if (FishMorphAttachments.VARIANT == null) {
			return;
		}
		if (!player.level().isClientSide()) {
			// Dead or spectating players lose the variant.
			boolean active = player.isAlive() && !player.isSpectator() &&
					player.hasEffect(DwarfsTyrannyModMobEffects.FISH_SOUL);
			int variant = player.getData(FishMorphAttachments.VARIANT);
			// Assigning only when the variant is -1 keeps one variant for the whole effect instead
			// of rerolling it every tick.
			if (active && variant == -1) {
				player.setData(FishMorphAttachments.VARIANT, randomVariant(player.getRandom()));
			} else if (!active && variant != -1) {
				player.setData(FishMorphAttachments.VARIANT, -1);
			}
		}

		// Uses visibleForm, so the armadillo form outranks the fish form even while a variant is
		// set.
		boolean transformed = isTransformed(player);
		MorphController.refreshFishSize(player, transformed);

		// The first two ticks (tickCount 0 and 1) skip the flop, matching refreshFishSize, which
		// skips resizing then.
		if (player.tickCount <= 1) {
			return;
		}

		// A fish on dry land keeps flopping upwards
		if (!player.level().isClientSide() && transformed && player.onGround() &&
				!player.isInWaterOrBubble() && !player.isPassenger() && !player.isSleeping() &&
				!player.getAbilities().flying) {
			Vec3 movement = player.getDeltaMovement();
			// Sets the same upward speed as a normal jump while keeping horizontal motion.
			player.setDeltaMovement(movement.x, 0.42, movement.z);
			player.setOnGround(false);
			player.hasImpulse = true;
			// hurtMarked makes the server send the new velocity to the client.
			player.hurtMarked = true;
			player.level().playSound(null, player.blockPosition(), SoundEvents.TROPICAL_FISH_FLOP,
					SoundSource.PLAYERS, 0.5F, 1.0F);
		}
	}

	public static void onSize(EntityEvent.Size event) {
		// tickCount > 0 skips size queries made before the player has ticked.
		if (event.getEntity() instanceof Player player && player.tickCount > 0 && isTransformed(player)) {
			event.setNewSize(morphDimensions(player.getScale()));
		}
	}

	public static EntityDimensions morphDimensions(float scale) {
		return MorphController.Form.FISH.dimensions(scale);
	}
}
