/*
 * Runs after each client-side entity tick. For minecarts off vanilla rails,
 * findNearbyMagneticRailFacing picks the best-scoring nearby magnetic rail. The cart's rotation is
 * then snapped to that rail's axis, with pitch cleared.
 */
package net.mellanex.dwarfstyranny.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.mellanex.dwarfstyranny.block.MagneticRailBlock;

/**
 * Locks the client-side yaw and pitch of minecarts that are not on regular rails
 * but close to a Magnetic Rail block, aligning them with the rail's axis.
 */
@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class MagneticRailMinecartClientLock {
	private MagneticRailMinecartClientLock() {
	}

	@SubscribeEvent
	public static void onEntityTick(EntityTickEvent.Post event) {
		if (!(event.getEntity() instanceof AbstractMinecart cart)) {
			return;
		}

		if (!(cart.level() instanceof ClientLevel level)) {
			return;
		}

		Direction facing = findNearbyMagneticRailFacing(level, cart);
		if (facing == null) {
			return;
		}

		// X-axis facings give 180°, all others give 90°, so opposite facings share one yaw.
		float yaw = facing.getAxis() == Direction.Axis.X ? 180.0F : 90.0F;
		cart.setYRot(yaw);
		// Previous rotations are overwritten too, so render interpolation never blends back toward
		// the old angle.
		cart.yRotO = yaw;
		cart.setXRot(0.0F);
		cart.xRotO = 0.0F;
	}

	/**
	 * Scans a 3×5×3 box. Rails count only within squared horizontal distance 0.40, and the score
	 * is distSq × 5 plus vertical gap. It returns null when on rails or when nothing qualifies.
	 */
	private static Direction findNearbyMagneticRailFacing(ClientLevel level, AbstractMinecart cart) {
		if (cart.isOnRails()) {
			return null;
		}

		BlockPos cartPos = cart.blockPosition();
		Direction bestFacing = null;
		double bestScore = Double.MAX_VALUE;

		for (int y = -2; y <= 2; y++) {
			for (int x = -1; x <= 1; x++) {
				for (int z = -1; z <= 1; z++) {
					BlockPos pos = cartPos.offset(x, y, z);
					BlockState state = level.getBlockState(pos);
					if (!(state.getBlock() instanceof MagneticRailBlock)) {
						continue;
					}

					double dx = pos.getX() + 0.5D - cart.getX();
					double dz = pos.getZ() + 0.5D - cart.getZ();
					double distSq = dx * dx + dz * dz;
					if (distSq > 0.40D) {
						continue;
					}

					double vertical = Math.abs(cart.getY() - pos.getY());
					double score = distSq * 5.0D + vertical;
					if (score < bestScore) {
						bestScore = score;
						bestFacing = state.getValue(MagneticRailBlock.FACING);
					}
				}
			}
		}

		return bestFacing;
	}
}
