/*
 * Moves a minecart that the magnetic lift has taken over, once per server tick, using the cart's
 * persistent data tag for the lift column, facing, mode and direction. tickActive holds the cart
 * in place against gravity, rail logic and turning, then hands the tick to the vertical phase or
 * the sideways crossing phase according to the stored mode. The vertical phase moves the cart up
 * or down the column at a fixed speed. On arrival it finishes at the bottom, switches to the
 * crossing, or parks the cart at a top station. The crossing phase slides the cart out to the top
 * exit rail and releases it, or brings it back over the column and sets it to descend. Whenever a
 * required rail is missing or the path is blocked, control passes to the emergency return.
 */
package net.mellanex.dwarfstyranny.rail;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.phys.Vec3;
import net.mellanex.dwarfstyranny.advancement.AdvancementTravel;

final class MagneticLiftTravel {
    private MagneticLiftTravel() {
    }

    static void tickActive(ServerLevel level, AbstractMinecart cart, CompoundTag data) {
        Direction facing = Direction.byName(data.getString(MagneticLiftState.FACING));

        // byName gives null for a missing or unknown name. Up and down are rejected because the
        // column and crossing are laid out along a horizontal facing. In both cases the cart is
        // stopped instead of moved.
        if (facing == null || facing.getAxis().isVertical()) {
            MagneticLiftExit.stopSafely(cart);
            return;
        }

        // These four settings are reapplied on every tick of the ride, so the cart keeps them for
        // as long as it is carried, whatever else changes them in between.
        cart.setCanUseRail(false);
        cart.setNoGravity(true);
        MagneticLiftState.lockRotation(cart, data.getFloat(MagneticLiftState.LOCKED_YAW));
        MagneticLiftState.resetFallDistance(cart);

        // Mode 1 moves the cart sideways between the lift top and its exit rail.
        if (data.getInt(MagneticLiftState.MODE) == MagneticLiftState.MODE_TOP_CROSS) {
            tickTopCross(level, cart, data, facing);
        } else {
            tickVertical(level, cart, data, facing);
        }
    }

    /**
     * Both end rails of the column, and the rail at the cart's current height, must still be
     * magnetic rails with this facing, or the trip is aborted. X and Z are snapped to the rail
     * centre each tick, so only Y changes through the motion set here.
     */
    static void tickVertical(ServerLevel level, AbstractMinecart cart, CompoundTag data, Direction facing) {
        int liftX = data.getInt(MagneticLiftState.LIFT_X);
        int liftZ = data.getInt(MagneticLiftState.LIFT_Z);
        int bottomY = data.getInt(MagneticLiftState.BOTTOM_Y);
        int topY = data.getInt(MagneticLiftState.TOP_Y);
        int direction = data.getInt(MagneticLiftState.DIRECTION);

        BlockPos bottomLift = new BlockPos(liftX, bottomY, liftZ);
        BlockPos topLift = new BlockPos(liftX, topY, liftZ);
        if (
                !MagneticLiftGeometry.isMagneticRail(level, bottomLift, facing)
                        || !MagneticLiftGeometry.isMagneticRail(level, topLift, facing)
        ) {
            MagneticLiftExit.emergencyReturn(level, cart, data, facing);
            return;
        }

        int currentRailY = MagneticLiftState.getCurrentRailY(cart, data);
        BlockPos currentRailPos = new BlockPos(liftX, currentRailY, liftZ);
        if (!MagneticLiftGeometry.isMagneticRail(level, currentRailPos, facing)) {
            MagneticLiftExit.emergencyReturn(level, cart, data, facing);
            return;
        }

        AdvancementTravel.ride(cart);
        Vec3 center = MagneticLiftGeometry.getCartCenter(currentRailPos, facing);
        cart.setPos(center.x, cart.getY(), center.z);

        double bottomCartY = data.getDouble(MagneticLiftState.BOTTOM_CART_Y);

        if (direction == MagneticLiftState.DIR_DOWN) {
            // The 0.04 margin lets a cart close above the target count as arrived and be snapped
            // exactly onto it. For example, with bottomCartY 10.0625, a cart at 10.09 stops and is
            // set to 10.0625.
            if (cart.getY() <= bottomCartY + 0.04D) {
                cart.setPos(center.x, bottomCartY, center.z);
                cart.setDeltaMovement(Vec3.ZERO);
                AdvancementTravel.arrived(cart, false);
                MagneticLiftExit.finishAtBottom(level, cart, data, facing);
            } else {
                cart.setDeltaMovement(0.0D, -MagneticLiftState.VERTICAL_SPEED, 0.0D);
            }
            return;
        }

        // With a stored top exit, the climb ends at the exit rail's height plus 0.0625 rather than
        // at the top lift rail. An exit rail at y 70 gives a target of 70.0625, reached from
        // 70.0225 upward.
        if (data.getBoolean(MagneticLiftState.HAS_TOP_EXIT)) {
            BlockPos exitRail = MagneticLiftState.getStoredTopExit(data);
            double topCartY = exitRail.getY() + 0.0625D;

            if (cart.getY() >= topCartY - 0.04D) {
                AdvancementTravel.arrived(cart, true);
                cart.setPos(center.x, topCartY, center.z);
                cart.setDeltaMovement(Vec3.ZERO);

                // If the exit is not usable, the mode and direction stay unchanged. The cart is
                // held still at the top and the check runs again on the next tick.
                if (MagneticLiftGeometry.isTopExitUsable(level, cart, exitRail, facing, topLift)) {
                    data.putInt(MagneticLiftState.MODE, MagneticLiftState.MODE_TOP_CROSS);
                    // A non-negative cross direction sends tickTopCross toward the exit rail. A
                    // negative value is its return leg back over the column.
                    data.putInt(MagneticLiftState.CROSS_DIRECTION, 1);
                    level.playSound(null, topLift, SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 0.58F, 1.08F);
                }
            } else {
                cart.setDeltaMovement(0.0D, MagneticLiftState.VERTICAL_SPEED, 0.0D);
            }
            return;
        }

        // Without a top exit, the top lift rail itself is the stop, and the cart is handed to the
        // station code to be parked there.
        double topStationY = topY + 0.0625D;
        if (cart.getY() >= topStationY - 0.04D) {
            AdvancementTravel.arrived(cart, true);
            cart.setPos(center.x, topStationY, center.z);
            cart.setDeltaMovement(Vec3.ZERO);
            MagneticLiftStation.parkAtStation(
                    level,
                    cart,
                    new MagneticLiftGeometry.LiftColumn(liftX, liftZ, bottomY, topY),
                    facing,
                    true,
                    true
            );
        } else {
            cart.setDeltaMovement(0.0D, MagneticLiftState.VERTICAL_SPEED, 0.0D);
        }
    }

    /**
     * The top lift rail, the exit rail and the path between them are rechecked every tick. Y is
     * pinned to the exit rail height, and the horizontal velocity points at the target with length
     * min(CROSS_SPEED, distance), so the last step does not pass the target. For example, dx 0.6
     * and dz 0.8 give distance 1.0 and velocity (0.6·s, 0, 0.8·s), where s is the smaller of
     * CROSS_SPEED and 1.0.
     */
    static void tickTopCross(ServerLevel level, AbstractMinecart cart, CompoundTag data, Direction facing) {
        if (!data.getBoolean(MagneticLiftState.HAS_TOP_EXIT)) {
            MagneticLiftExit.emergencyReturn(level, cart, data, facing);
            return;
        }

        BlockPos exitRail = MagneticLiftState.getStoredTopExit(data);
        int liftX = data.getInt(MagneticLiftState.LIFT_X);
        int liftZ = data.getInt(MagneticLiftState.LIFT_Z);
        int topY = data.getInt(MagneticLiftState.TOP_Y);
        BlockPos topLift = new BlockPos(liftX, topY, liftZ);

        if (
                !MagneticLiftGeometry.isMagneticRail(level, topLift, facing)
                        || !MagneticLiftGeometry.isValidFlatRail(level, cart, exitRail, facing)
                        || !MagneticLiftGeometry.isCrossPathClear(level, topLift, exitRail, facing)
        ) {
            MagneticLiftExit.emergencyReturn(level, cart, data, facing);
            return;
        }

        int crossDirection = data.getInt(MagneticLiftState.CROSS_DIRECTION);

        if (crossDirection >= 0) {
            // An occupied exit rail holds the cart still, and the move is retried on the next tick
            // instead of pushing into the other cart.
            if (MagneticLiftGeometry.isRailOccupied(level, cart, exitRail)) {
                cart.setDeltaMovement(Vec3.ZERO);
                return;
            }

            double targetX = exitRail.getX() + 0.5D;
            double targetY = exitRail.getY() + 0.0625D;
            double targetZ = exitRail.getZ() + 0.5D;

            cart.setPos(cart.getX(), targetY, cart.getZ());

            double dx = targetX - cart.getX();
            double dz = targetZ - cart.getZ();
            double distance = Math.sqrt(dx * dx + dz * dz);

            // Within 0.1 blocks the cart is snapped onto the rail centre and released, which ends
            // the lift's control of it.
            if (distance <= 0.1D) {
                cart.setPos(targetX, targetY, targetZ);
                MagneticLiftExit.releaseAtTop(level, cart, data, facing, exitRail);
                return;
            }

            double step = Math.min(MagneticLiftState.CROSS_SPEED, distance);
            cart.setDeltaMovement((dx / distance) * step, 0.0D, (dz / distance) * step);
            return;
        }

        // The return leg aims at the cart centre over the top lift rail, staying at the exit
        // rail's height. On arrival the cart is switched to vertical mode heading down, so
        // tickVertical carries it to the bottom.
        Vec3 target = MagneticLiftGeometry.getCartCenter(topLift, facing);
        double targetY = exitRail.getY() + 0.0625D;

        cart.setPos(cart.getX(), targetY, cart.getZ());

        double dx = target.x - cart.getX();
        double dz = target.z - cart.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);

        if (distance <= 0.1D) {
            cart.setPos(target.x, targetY, target.z);
            cart.setDeltaMovement(Vec3.ZERO);
            data.putInt(MagneticLiftState.MODE, MagneticLiftState.MODE_VERTICAL);
            data.putInt(MagneticLiftState.CROSS_DIRECTION, 0);
            data.putInt(MagneticLiftState.DIRECTION, MagneticLiftState.DIR_DOWN);
            return;
        }

        double step = Math.min(MagneticLiftState.CROSS_SPEED, distance);
        cart.setDeltaMovement((dx / distance) * step, 0.0D, (dz / distance) * step);
    }
}
