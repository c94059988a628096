// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.vehicle;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.phys.Vec3;

// Plain minecart: moves by its delta movement with gravity and friction; it does not follow rails.
public abstract class AbstractMinecart extends VehicleEntity {
	private boolean canUseRail = true;
	private boolean onRails;

	protected AbstractMinecart(EntityType<?> type, Level level) {
		super(type, level);
	}

	protected AbstractMinecart(EntityType<?> type, Level level, double x, double y, double z) {
		this(type, level);
		this.setPos(x, y, z);
		this.xo = x;
		this.yo = y;
		this.zo = z;
	}

	// The stand-in has one minecart class, holding the type it was made as.
	public static AbstractMinecart createMinecart(ServerLevel level, double x, double y, double z, Type type, ItemStack stack, Player player) {
		Minecart cart = new Minecart(level, x, y, z, type);
		if (stack.has(net.minecraft.core.component.DataComponents.CUSTOM_NAME)) cart.setCustomName(stack.get(net.minecraft.core.component.DataComponents.CUSTOM_NAME));
		return cart;
	}

	public boolean canUseRail() {
		return this.canUseRail;
	}

	public void setCanUseRail(boolean canUseRail) {
		this.canUseRail = canUseRail;
	}

	/**
	 * Defines no synced data, while the game's minecart syncs its hurt state and shown block.
	 */
	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}

	@Override
	protected double getDefaultGravity() {
		return this.isInWater() ? 0.005 : 0.04;
	}

	public double getMaxSpeedWithRail() {
		return 0.4;
	}

	// Where on the rail at (x, y, z) the cart would sit, or null when there is no rail there.
	public Vec3 getPos(double x, double y, double z) {
		// The game's minecart works this point out from the rail's shape. Here x and z are kept as
		// given, and y is set a sixteenth above the rail block.
		int bx = Mth.floor(x);
		int by = Mth.floor(y);
		int bz = Mth.floor(z);
		if (BaseRailBlock.isRail(this.level(), new BlockPos(bx, by - 1, bz))) by--;
		if (!BaseRailBlock.isRail(this.level().getBlockState(new BlockPos(bx, by, bz)))) return null;
		return new Vec3(x, by + 0.0625, z);
	}

	public boolean isOnRails() {
		return this.onRails;
	}

	@Override
	public void tick() {
		super.tick();
		this.onRails = this.canUseRail && this.getPos(this.getX(), this.getY(), this.getZ()) != null;
		this.applyGravity();
		this.move(MoverType.SELF, this.getDeltaMovement());
		Vec3 delta = this.getDeltaMovement();
		double max = this.getMaxSpeedWithRail();
		double x = Mth.clamp(delta.x, -max, max);
		double z = Mth.clamp(delta.z, -max, max);
		if (this.onGround()) this.setDeltaMovement(x * 0.5, delta.y, z * 0.5);
		else this.setDeltaMovement(x * 0.95, delta.y * 0.95, z * 0.95);
		for (var passenger : this.getPassengers()) this.positionRider(passenger);
	}

	@Override
	public boolean isPushable() {
		return true;
	}

	/**
	 * Saves nothing, while the game's minecart also saves a custom shown block.
	 */
	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
	}

	public enum Type {
		RIDEABLE,
		CHEST,
		FURNACE,
		TNT,
		HOPPER,
		COMMAND_BLOCK;
	}
}
