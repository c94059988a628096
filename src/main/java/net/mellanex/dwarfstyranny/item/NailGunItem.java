/*
 * Fires nail projectiles from a gas weapon, using the server as the authority for nails, fuel and
 * cooldown. When used, the item checks the cooldown and the fuel in the loaded tank. On the server
 * it then asks NailMagazine how many nails the player has left, spawns a nail aimed at the
 * crosshair point, burns fuel, starts the cooldown, and sends visual and sound feedback. Each tick
 * while carried, the item also copies the magazine count into the stack's custom data as
 * "AvailableNails", so the tooltip can show it. recall is a separate server entry point that pulls
 * a player's nails back while the gun is in the main hand.
 */
package net.mellanex.dwarfstyranny.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.client.AdvancedTooltips;
import net.mellanex.dwarfstyranny.entity.NailProjectileEntity;
import net.mellanex.dwarfstyranny.gas.Flamethrower;
import net.mellanex.dwarfstyranny.gas.GasPropulsion;
import net.mellanex.dwarfstyranny.gas.NailMagazine;
import net.mellanex.dwarfstyranny.gas.NailRecall;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModEntities;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModSounds;
import net.mellanex.dwarfstyranny.network.NailGunVisualPayload;

/**
 * Gas weapon that fires nail projectiles toward the crosshair target, drawing
 * fuel from the loaded tank and nails from the player's magazine.
 */
public final class NailGunItem extends GasWeaponItem {
	/**
	 * Fuel is stored as tank damage. This amount is added to the tank's damage on each
	 * non-creative shot and is also the minimum remaining fuel needed before firing.
	 */
	public static final int GAS_PER_SHOT = 3;
	/**
	 * Cooldown in ticks. Both use and recall put it on the nail gun item, so a recall also blocks
	 * firing for 6 ticks, and firing blocks recall.
	 */
	public static final int COOLDOWN = 6;
	public static final float PROJECTILE_SPEED = 2.8F;

	/**
	 * Recalls the player's nails when holding the nail gun in the main hand and it
	 * is not on cooldown.
	 */
	public static void recall(ServerPlayer player) {
		// The pattern binding gives the held NailGunItem, which is the key for the cooldown check
		// and the cooldown that follows.
		if (player.isAlive() && !player.isSpectator()
				&& player.getMainHandItem().getItem() instanceof NailGunItem gun
				&& !player.getCooldowns().isOnCooldown(gun)) {
			int recovered = NailRecall.recall(player, InteractionHand.MAIN_HAND);
			// The cooldown is applied even when no nails came back. This stops the recall from
			// being spammed.
			player.getCooldowns().addCooldown(gun, COOLDOWN);
			if (recovered == 0)
				player.displayClientMessage(Component.translatable("tooltip.dwarfs_tyranny.nail_gun.no_nails"), true);
		}
	}

	/**
	 * Gives the cached nail count. A stack with no key reads as a full magazine, and stored values
	 * are clamped, so -2 reads as 0 and anything above CAPACITY reads as CAPACITY.
	 */
	public static int availableNails(ItemStack stack) {
		CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		return tag.contains("AvailableNails") ? Math.clamp(tag.getInt("AvailableNails"), 0, NailMagazine.CAPACITY) : NailMagazine.CAPACITY;
	}

	private static void updateCounter(ItemStack stack, int available) {
		// The stack is written only when the clamped cached value differs. This avoids a component
		// update every tick, and a stack with no key already reads as CAPACITY.
		if (availableNails(stack) != available)
			CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt("AvailableNails", available));
	}

	@Override
	public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean heldInHand) {
		super.inventoryTick(stack, level, entity, slot, heldInHand);
		if (level instanceof ServerLevel serverLevel && entity instanceof Player player) {
			// Uses the overworld's game time, not this level's. This is the same clock that use()
			// passes to the magazine, so both agree.
			updateCounter(stack, NailMagazine.get(serverLevel).remaining(player.getUUID(),
					serverLevel.getServer().overworld().getGameTime()));
		}
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		super.appendHoverText(stack, context, tooltip, flag);
		AdvancedTooltips.appendComponents(tooltip,
				Component.translatable("tooltip.dwarfs_tyranny.nail_gun.fuel", GAS_PER_SHOT),
				Component.translatable("tooltip.dwarfs_tyranny.nail_gun.conductive"),
				Component.translatable("tooltip.dwarfs_tyranny.nail_gun.recall"));
		// The count turns red once no nails are available.
		tooltip.add(Component.translatable("tooltip.dwarfs_tyranny.nail_gun.remaining",
				availableNails(stack), NailMagazine.CAPACITY).withStyle(availableNails(stack) == 0 ? ChatFormatting.RED : ChatFormatting.LIGHT_PURPLE));
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack gun = player.getItemInHand(hand);
		// Checked on both sides, so the client also refuses while the cooldown is running.
		if (player.getCooldowns().isOnCooldown(this))
			return InteractionResultHolder.fail(gun);

		ItemStack tank = Flamethrower.loadedTank(gun);
		// Creative players skip the fuel check. The hint is shown only from the server, so it
		// appears once.
		if (!player.isCreative() && Flamethrower.remainingFuel(tank) < GAS_PER_SHOT) {
			if (!level.isClientSide)
				player.displayClientMessage(Component.translatable("tooltip.dwarfs_tyranny.nail_gun.fuel", GAS_PER_SHOT), true);
			return InteractionResultHolder.fail(gun);
		}

		if (level instanceof ServerLevel serverLevel) {
			int available = NailMagazine.get(serverLevel).remaining(player.getUUID(), serverLevel.getServer().overworld().getGameTime());
			updateCounter(gun, available);
			// With no nails left, the item fails before anything is spawned, fuel is spent or a
			// cooldown starts.
			if (available == 0) {
				player.displayClientMessage(Component.translatable("tooltip.dwarfs_tyranny.nail_gun.full"), true);
				return InteractionResultHolder.fail(gun);
			}
			NailProjectileEntity nail = new NailProjectileEntity(DwarfsTyrannyModEntities.NAIL_PROJECTILE.get(), level);
			nail.setOwner(player);
			Vec3 eye = player.getEyePosition();
			Vec3 muzzle = Flamethrower.muzzle(player, hand);
			// If a block lies between the eyes and the muzzle, the nail starts at the eyes
			// instead, so it does not spawn inside the block.
			if (GasPropulsion.clipJet(serverLevel, eye, muzzle).getType() != HitResult.Type.MISS)
				muzzle = eye;
			// Casts up to 48 blocks along the look direction. The location is the hit point, or
			// the ray's end if nothing is hit, so the nail converges on the crosshair even from an
			// offset muzzle.
			Vec3 target = GasPropulsion.clipJet(serverLevel, eye, eye.add(player.getLookAngle().scale(48.0))).getLocation();
			Vec3 aim = target.subtract(muzzle).normalize();
			nail.setPos(muzzle);
			// The final argument is the inaccuracy passed to shoot.
			nail.shoot(aim.x, aim.y, aim.z, PROJECTILE_SPEED, 0.3F);
			// If spawning fails, the item returns before any fuel, cooldown or feedback is
			// applied.
			if (!serverLevel.addFreshEntity(nail))
				return InteractionResultHolder.fail(gun);
			// Re-reads the magazine after the nail has been added, so the cached counter matches
			// the state after the shot.
			updateCounter(gun, NailMagazine.get(serverLevel).remaining(player.getUUID(), serverLevel.getServer().overworld().getGameTime()));
			if (!player.isCreative()) {
				// Adds to the tank's damage to spend fuel. For example, damage 10 becomes 13.
				tank.setDamageValue(tank.getDamageValue() + GAS_PER_SHOT);
				// A tank drained to zero is replaced by an empty tank item instead of being kept
				// loaded.
				Flamethrower.setLoadedTank(gun, Flamethrower.remainingFuel(tank) == 0 ?
						new ItemStack(DwarfsTyrannyModItems.EMPTY_TANK.get()) : tank);
				player.getInventory().setChanged();
			}
			if (!player.isCreative())
				ModAdvancements.award(player, "nailed_it");
			player.getCooldowns().addCooldown(this, COOLDOWN);
			// The visual payload goes to the shooter and to every player tracking them.
			PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
					new NailGunVisualPayload(player.getId(), hand));
			serverLevel.playSound(player, player.getX(), player.getEyeY(), player.getZ(),
					DwarfsTyrannyModSounds.NAIL_GUN.get(), SoundSource.PLAYERS, 0.65F,
					0.96F + serverLevel.random.nextFloat() * 0.08F);
			return InteractionResultHolder.consume(gun);
		}
		// The client does nothing here. The shot is handled entirely on the server.
		return InteractionResultHolder.consume(gun);
	}
}
