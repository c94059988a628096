/*
 * Makes holding use drive a gas weapon. use refuses to start without loaded fuel, and onUseTick
 * fires on the server at a fixed shot interval. Each shot burns loaded fuel outside creative,
 * skips if the muzzle is blocked, then sends a visual payload to tracking players and the user.
 * Crouching sprays gas clouds instead of firing the flame stream. One random seed goes both into
 * the payload and to FlamethrowerStream.fire, so the client visuals and the server stream share
 * it.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.gas.Flamethrower;
import net.mellanex.dwarfstyranny.gas.FlamethrowerGas;
import net.mellanex.dwarfstyranny.gas.FlamethrowerStream;
import net.mellanex.dwarfstyranny.gas.GasPropulsion;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.mellanex.dwarfstyranny.network.FlamethrowerVisualPayload;

public final class FlamethrowerItem extends GasWeaponItem {
	@Override
	public int getUseDuration(ItemStack stack, LivingEntity entity) {
		// The hold is effectively unlimited, so firing ends through stopUsingItem or when the
		// player releases.
		return 72000;
	}

	@Override
	public UseAnim getUseAnimation(ItemStack stack) {
		return UseAnim.NONE;
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// Non-creative players with no displayed fuel get a failed use, plus an action-bar hint
		// sent from the server.
		if (!player.isCreative() && Flamethrower.displayedFuel(stack) <= 0.0F) {
			if (!level.isClientSide) {
				player.displayClientMessage(Component.translatable("tooltip.dwarfs_tyranny.flamethrower.load"), true);
			}
			return InteractionResultHolder.fail(stack);
		}
		player.startUsingItem(hand);
		return InteractionResultHolder.consume(stack);
	}

	@Override
	public void onUseTick(Level level, LivingEntity user, ItemStack stack, int remaining) {
		if (!(level instanceof ServerLevel serverLevel) || !(user instanceof Player player)) {
			return;
		}
		// Being underwater ends the hold entirely.
		if (player.isUnderWater()) {
			player.stopUsingItem();
			return;
		}
		// Shots happen only on ticks where elapsed is a multiple of Flamethrower.SHOT_INTERVAL,
		// counted from the first held tick.
		int elapsed = getUseDuration(stack, user) - remaining;
		if (elapsed % Flamethrower.SHOT_INTERVAL != 0) {
			return;
		}
		if (!player.isCreative()) {
			// If no fuel can be consumed, the hold ends; otherwise setChanged marks the inventory
			// after the stack changed.
			if (!Flamethrower.consumeLoadedFuel(stack,
					new ItemStack(DwarfsTyrannyModItems.EMPTY_TANK.get()))) {
				player.stopUsingItem();
				return;
			}
			player.getInventory().setChanged();
		}

		Vec3 muzzle = Flamethrower.muzzle(player, player.getUsedItemHand());
		// A block between the eyes and the muzzle cancels this shot with no visuals, after its
		// fuel was already consumed.
		if (GasPropulsion.clipJet(serverLevel, player.getEyePosition(), muzzle).getType() != HitResult.Type.MISS) {
			return;
		}

		Vec3 look = player.getLookAngle();
		// Only crouching sprays clouds, and the ints that spray returns travel in the payload;
		// otherwise an empty array is sent.
		int[] ejectedClouds = player.isShiftKeyDown()
				? FlamethrowerGas.spray(serverLevel, player, muzzle, look)
				: new int[0];
		long seed = serverLevel.random.nextLong();
		PacketDistributor.sendToPlayersTrackingEntityAndSelf(
				player,
				new FlamethrowerVisualPayload(
						player.getId(),
						player.getUsedItemHand(),
						muzzle,
						look,
						player.isShiftKeyDown(),
						ejectedClouds,
						seed));
		// Crouching shots end after the spray and visuals, with no stream and no advancement.
		if (player.isShiftKeyDown()) {
			return;
		}

		FlamethrowerStream.fire(serverLevel, player, muzzle, look, seed);
		// Only non-creative users earn the advancement.
		if (!player.isCreative()) {
			ModAdvancements.award(player, "playing_with_fire");
		}
	}
}
