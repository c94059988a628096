/*
 * Runs minecart stations at the top and bottom of a magnetic rail lift column: it places a cart at
 * a station, calls an empty cart to a chosen end, pins a parked cart in place and launches it once
 * a rider has sat long enough. All state lives in the cart's persistent NBT as two groups: station
 * keys (STATION_PARKED and friends) and lift-run keys (ACTIVE and friends). parkAtStation clears
 * lift data and writes station data, and startFromStation clears station data and writes lift
 * state, so a cart moves between the groups only through those two calls. Clicks with a minecart
 * item go through tryPlaceStationMinecart and redstone through onRedstonePulse, and both use
 * callEmptyMinecartToStation when a cart is already in the shaft. tickParkedStation re-pins a
 * parked cart and counts its departure delay, so parked carts rely on it being called repeatedly.
 */
package net.mellanex.dwarfstyranny.rail;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.mellanex.dwarfstyranny.block.MagneticRailBlock;

final class MagneticLiftStation {
    /**
     * Only static helpers are defined, and the private constructor keeps the class from being
     * instantiated.
     */
    private MagneticLiftStation() {
    }

    /**
     * Returns true only when the pulsed block is a magnetic rail in a valid column, the shaft
     * holds a living cart with no passengers, and that cart accepted the call.
     */
    static boolean onRedstonePulse(ServerLevel level, BlockPos triggeredPos, BlockState triggeredState) {
        if (!(triggeredState.getBlock() instanceof MagneticRailBlock)) {
            return false;
        }

        Direction facing = triggeredState.getValue(MagneticRailBlock.FACING);
        MagneticLiftGeometry.LiftColumn column = MagneticLiftGeometry.findColumn(level, triggeredPos, facing);
        if (column == null) {
            return false;
        }
        AbstractMinecart cart = MagneticLiftGeometry.findAnyMinecartInShaft(level, null, column, facing);
        if (cart == null || !cart.isAlive() || !cart.getPassengers().isEmpty()) {
            return false;
        }
        // The cart is sent to whichever end it is not at or near, so each pulse alternates its
        // destination.
        boolean targetTop = getOppositeTarget(cart, column);
        if (!callEmptyMinecartToStation(level, cart, column, facing, targetTop)) {
            return false;
        }
        // The bell pitch tells the direction: 1.28 when the cart is sent up, 0.92 when it is sent
        // down.
        level.playSound(null, triggeredPos, SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.BLOCKS, 0.5F, targetTop ? 1.28F : 0.92F);
        return true;
    }

    // A cart at or below the midpoint of its travel range is sent to the top, otherwise to the bottom.
    static boolean getOppositeTarget(AbstractMinecart cart, MagneticLiftGeometry.LiftColumn column) {
        // A parked cart is judged by its stored end rather than its height, so a cart parked at
        // the top returns false and is sent to the bottom.
        CompoundTag data = cart.getPersistentData();
        if (data.getBoolean(MagneticLiftState.STATION_PARKED)) {
            return !data.getBoolean(MagneticLiftState.STATION_TOP);
        }

        // The default range uses the lift blocks' Y plus 0.0625, the same resting height used when
        // carts are placed or parked.
        double bottomY = column.bottomY() + 0.0625D;
        double topY = column.topY() + 0.0625D;
        // During an active run the stored bottom cart height and the top exit rail define the
        // range. Without an exit, the column's span is added to the bottom: bottom 10, top 20 and
        // stored bottom 10.0625 give a top of 20.0625.
        if (data.getBoolean(MagneticLiftState.ACTIVE)) {
            bottomY = data.getDouble(MagneticLiftState.BOTTOM_CART_Y);
            if (data.getBoolean(MagneticLiftState.HAS_TOP_EXIT)) {
                BlockPos exitRail = MagneticLiftState.getStoredTopExit(data);
                topY = exitRail.getY() + 0.0625D;
            } else {
                topY = bottomY + (column.topY() - column.bottomY());
            }
        }

        // Worked case: bottom 10.0625 and top 20.0625 give a midpoint of 15.0625, so a cart at Y
        // 15 goes to the top and one at Y 16 goes to the bottom.
        double midpoint = (bottomY + topY) * 0.5D;
        return cart.getY() <= midpoint;
    }

    /**
     * The clicked block must be the bottom or top lift rail of a column, and that end must have no
     * outgoing connection. An existing cart in the shaft is called rather than a second one
     * spawned.
     */
    static MagneticRailLiftEvents.StationMinecartAction tryPlaceStationMinecart(ServerLevel level, BlockPos clickedPos, BlockState clickedState, Player player, ItemStack stack) {
        if (!(clickedState.getBlock() instanceof MagneticRailBlock)) {
            return MagneticRailLiftEvents.StationMinecartAction.FAIL;
        }

        Direction facing = clickedState.getValue(MagneticRailBlock.FACING);
        MagneticLiftGeometry.LiftColumn column = MagneticLiftGeometry.findColumn(level, clickedPos, facing);
        if (column == null) {
            return MagneticRailLiftEvents.StationMinecartAction.FAIL;
        }
        // A click on a middle block of the column matches neither end and fails.
        boolean isBottom = clickedPos.getY() == column.bottomY();
        boolean isTop = clickedPos.getY() == column.topY();
        if (!isBottom && !isTop) {
            return MagneticRailLiftEvents.StationMinecartAction.FAIL;
        }
        BlockPos bottomLift = new BlockPos(column.x(), column.bottomY(), column.z());
        BlockPos bottomRail = bottomLift.relative(facing);
        MagneticLiftGeometry.TopExit topExit = MagneticLiftGeometry.findTopExit(level, null, column, facing);
        // The bottom can be a station only when the block beside the bottom lift, in the facing
        // direction, is not a rail.
        if (isBottom && level.getBlockState(bottomRail).getBlock() instanceof BaseRailBlock) {
            return MagneticRailLiftEvents.StationMinecartAction.FAIL;
        }
        // The top can be a station only when findTopExit finds no exit there.
        if (isTop && topExit != null) {
            return MagneticRailLiftEvents.StationMinecartAction.FAIL;
        }
        AbstractMinecart existingCart = MagneticLiftGeometry.findAnyMinecartInShaft(level, null, column, facing);
        if (existingCart != null) {
            // A cart carrying passengers is never called, and no new cart is placed while it
            // occupies the shaft.
            if (!existingCart.getPassengers().isEmpty()) {
                return MagneticRailLiftEvents.StationMinecartAction.FAIL;
            }
            if (callEmptyMinecartToStation(level, existingCart, column, facing, isTop)) {
                level.playSound(null, clickedPos, SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.BLOCKS, 0.55F, isTop ? 1.25F : 0.95F);
                return MagneticRailLiftEvents.StationMinecartAction.CALLED;
            }
            return MagneticRailLiftEvents.StationMinecartAction.FAIL;
        }

        // Only the six vanilla minecart items map to a type, so any other item fails here.
        AbstractMinecart.Type type = getMinecartType(stack);
        if (type == null) {
            return MagneticRailLiftEvents.StationMinecartAction.FAIL;
        }

        BlockPos stationLift = isTop ? new BlockPos(column.x(), column.topY(), column.z()) : bottomLift;
        // The cart is centred on the station block by getCartCenter and rests 0.0625 above the
        // block's Y, the same height tickParkedStation keeps it at.
        Vec3 center = MagneticLiftGeometry.getCartCenter(stationLift, facing);
        double cartY = stationLift.getY() + 0.0625D;
        AbstractMinecart cart = AbstractMinecart.createMinecart(level, center.x, cartY, center.z, type, stack, player);
        // createMinecart can return null, and then nothing is spawned.
        if (cart == null) {
            return MagneticRailLiftEvents.StationMinecartAction.FAIL;
        }

        // Setting the previous-tick rotations as well keeps the new cart from starting with a turn
        // between its default angle and the locked one.
        float lockedYaw = MagneticLiftState.getLockedYaw(facing);
        cart.setYRot(lockedYaw);
        cart.yRotO = lockedYaw;
        cart.setXRot(0.0F);
        cart.xRotO = 0.0F;
        // Parking runs before addFreshEntity so the cart joins the world already pinned. With
        // arriving false it is marked ready at once.
        parkAtStation(level, cart, column, facing, isTop, false);
        level.addFreshEntity(cart);
        level.playSound(null, stationLift, SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 0.55F, 0.95F);
        return MagneticRailLiftEvents.StationMinecartAction.PLACED;
    }

    /**
     * Three cases: a parked cart is either re-pinned or launched, an active cart on this same
     * column has its direction changed, and a free cart starts a new vertical run. Each returns
     * true on success.
     */
    static boolean callEmptyMinecartToStation(ServerLevel level, AbstractMinecart cart, MagneticLiftGeometry.LiftColumn column, Direction facing, boolean targetTop) {
        if (!cart.isAlive() || !cart.getPassengers().isEmpty()) {
            return false;
        }

        CompoundTag data = cart.getPersistentData();
        BlockPos targetLift = new BlockPos(column.x(), targetTop ? column.topY() : column.bottomY(), column.z());

        if (data.getBoolean(MagneticLiftState.STATION_PARKED)) {
            // A cart parked under another facing belongs to a different lift and is refused.
            Direction parkedFacing = Direction.byName(data.getString(MagneticLiftState.STATION_FACING));
            if (parkedFacing != facing) {
                return false;
            }
            BlockPos parkedLift = new BlockPos(
                    data.getInt(MagneticLiftState.STATION_LIFT_X),
                    data.getInt(MagneticLiftState.STATION_LIFT_Y),
                    data.getInt(MagneticLiftState.STATION_LIFT_Z)
            );
            boolean parkedTop = data.getBoolean(MagneticLiftState.STATION_TOP);
            // The cart already sits at the requested end, so it is only snapped back into place
            // and no run starts.
            if (parkedLift.equals(targetLift) && parkedTop == targetTop) {
                Vec3 center = MagneticLiftGeometry.getCartCenter(targetLift, facing);
                cart.setCanUseRail(false);
                cart.setNoGravity(true);
                MagneticLiftState.lockRotation(cart, MagneticLiftState.getLockedYaw(facing));
                cart.setDeltaMovement(Vec3.ZERO);
                cart.setPos(center.x, targetLift.getY() + 0.0625D, center.z);
                return true;
            }
            // startFromStation picks a direction from the parked end, so the direction is then
            // overwritten with the one for the requested end.
            startFromStation(level, cart, data, column, facing, parkedTop);
            data.putInt(MagneticLiftState.DIRECTION, targetTop ? MagneticLiftState.DIR_UP : MagneticLiftState.DIR_DOWN);
            return true;
        }

        if (data.getBoolean(MagneticLiftState.ACTIVE)) {
            Direction activeFacing = Direction.byName(data.getString(MagneticLiftState.FACING));
            // An active cart is redirected only if its stored facing, x, z, bottom and top all
            // match this column. Otherwise it is running on another lift and the call fails.
            if (activeFacing != facing
                    || data.getInt(MagneticLiftState.LIFT_X) != column.x()
                    || data.getInt(MagneticLiftState.LIFT_Z) != column.z()
                    || data.getInt(MagneticLiftState.BOTTOM_Y) != column.bottomY()
                    || data.getInt(MagneticLiftState.TOP_Y) != column.topY()) {
                return false;
            }
            // Only the direction changes here, and the run's other stored values stay as they are.
            data.putInt(MagneticLiftState.DIRECTION, targetTop ? MagneticLiftState.DIR_UP : MagneticLiftState.DIR_DOWN);
            if (data.getInt(MagneticLiftState.MODE) == MagneticLiftState.MODE_TOP_CROSS) {
                data.putInt(MagneticLiftState.CROSS_DIRECTION, -1);
            }
            cart.setCanUseRail(false);
            cart.setNoGravity(true);
            MagneticLiftState.lockRotation(cart, MagneticLiftState.getLockedYaw(facing));
            return true;
        }

        // A free cart starts a fresh vertical run toward the target. Its current gravity, rail-use
        // and yaw are passed to storeCommonState as the values to save.
        double bottomCartY = column.bottomY() + 0.0625D;
        BlockPos bottomRail = new BlockPos(column.x(), column.bottomY(), column.z()).relative(facing);
        if (level.getBlockState(bottomRail).getBlock() instanceof BaseRailBlock) {
            bottomCartY = bottomRail.getY() + 0.0625D;
        }
        MagneticLiftGeometry.TopExit topExit = MagneticLiftGeometry.findTopExit(level, cart, column, facing);
        MagneticLiftState.storeCommonState(cart, data, facing, column, bottomCartY, 0.18D, topExit, targetTop ? MagneticLiftState.DIR_UP : MagneticLiftState.DIR_DOWN, cart.isNoGravity(), cart.canUseRail(), cart.getYRot());
        data.putInt(MagneticLiftState.MODE, MagneticLiftState.MODE_VERTICAL);
        data.putInt(MagneticLiftState.CROSS_DIRECTION, 0);
        // Rail use and gravity are switched off and rotation locked so the lift, not normal rail
        // physics, moves the cart. Motion is zeroed so it starts still.
        cart.setCanUseRail(false);
        cart.setNoGravity(true);
        MagneticLiftState.lockRotation(cart, MagneticLiftState.getLockedYaw(facing));
        cart.setDeltaMovement(Vec3.ZERO);
        return true;
    }

    static void tickParkedStation(ServerLevel level, AbstractMinecart cart, CompoundTag data) {
        // Any failed check releases the cart: station data is cleared and rail use and gravity are
        // switched back on. A check fails when the stored facing is unreadable or vertical, the
        // lift block is no longer a magnetic rail, the column is gone, or the stored end is no
        // longer the column's top or bottom.
        Direction facing = Direction.byName(data.getString(MagneticLiftState.STATION_FACING));
        if (facing == null || facing.getAxis().isVertical()) {
            MagneticLiftState.clearStationData(data);
            cart.setCanUseRail(true);
            cart.setNoGravity(false);
            return;
        }

        BlockPos liftPos = new BlockPos(
                data.getInt(MagneticLiftState.STATION_LIFT_X),
                data.getInt(MagneticLiftState.STATION_LIFT_Y),
                data.getInt(MagneticLiftState.STATION_LIFT_Z)
        );

        if (!MagneticLiftGeometry.isMagneticRail(level, liftPos, facing)) {
            MagneticLiftState.clearStationData(data);
            cart.setCanUseRail(true);
            cart.setNoGravity(false);
            return;
        }

        MagneticLiftGeometry.LiftColumn column = MagneticLiftGeometry.findColumn(level, liftPos, facing);
        if (column == null) {
            MagneticLiftState.clearStationData(data);
            cart.setCanUseRail(true);
            cart.setNoGravity(false);
            return;
        }

        boolean top = data.getBoolean(MagneticLiftState.STATION_TOP);
        // The stored end must still be the column's matching end, for example after blocks were
        // added or removed that change the column's span.
        if ((top && liftPos.getY() != column.topY()) || (!top && liftPos.getY() != column.bottomY())) {
            MagneticLiftState.clearStationData(data);
            cart.setCanUseRail(true);
            cart.setNoGravity(false);
            return;
        }

        // Position, motion, rotation and fall distance are reset on every call so gravity or
        // pushes cannot move a parked cart.
        Vec3 center = MagneticLiftGeometry.getCartCenter(liftPos, facing);
        cart.setCanUseRail(false);
        cart.setNoGravity(true);
        MagneticLiftState.lockRotation(cart, MagneticLiftState.getLockedYaw(facing));
        MagneticLiftState.resetFallDistance(cart);
        cart.setDeltaMovement(Vec3.ZERO);
        cart.setPos(center.x, liftPos.getY() + 0.0625D, center.z);

        // While the cart is empty it is marked ready and the counter stays at 0, so counting
        // starts fresh when a rider boards.
        if (cart.getPassengers().isEmpty()) {
            data.putBoolean(MagneticLiftState.STATION_READY, true);
            data.putInt(MagneticLiftState.STATION_DELAY, 0);
            return;
        }

        // A cart that arrived with a passenger is not ready, so that rider must get off before
        // anyone can trigger a departure.
        if (!data.getBoolean(MagneticLiftState.STATION_READY)) {
            return;
        }

        // The counter rises by one per call while a rider is aboard, and the cart departs on the
        // call where it reaches STATION_DEPARTURE_DELAY.
        int delay = data.getInt(MagneticLiftState.STATION_DELAY) + 1;
        data.putInt(MagneticLiftState.STATION_DELAY, delay);
        if (delay < MagneticLiftState.STATION_DEPARTURE_DELAY) {
            return;
        }

        startFromStation(level, cart, data, column, facing, top);
    }

    static void startFromStation(ServerLevel level, AbstractMinecart cart, CompoundTag data,
            MagneticLiftGeometry.LiftColumn column, Direction facing, boolean fromTop) {
        // Like the free-cart case, the bottom cart height is the bottom lift's Y plus 0.0625, read
        // from the rail beside it when one is there.
        MagneticLiftGeometry.TopExit topExit = MagneticLiftGeometry.findTopExit(level, cart, column, facing);
        BlockPos bottomLift = new BlockPos(column.x(), column.bottomY(), column.z());
        BlockPos bottomRail = bottomLift.relative(facing);
        double bottomCartY = bottomLift.getY() + 0.0625D;
        if (level.getBlockState(bottomRail).getBlock() instanceof BaseRailBlock) {
            bottomCartY = bottomRail.getY() + 0.0625D;
        }

        // The yaw is the cart's current rotation, while gravity and rail use come from the values
        // saved at parking. These are read before clearStationData, so they survive whatever that
        // call removes.
        float yaw = cart.getYRot();
        boolean noGravity = data.getBoolean(MagneticLiftState.SAVED_NO_GRAVITY);
        boolean canUseRail = data.getBoolean(MagneticLiftState.SAVED_CAN_USE_RAIL);
        MagneticLiftState.clearStationData(data);
        // A cart starting at the top heads down and one starting at the bottom heads up.
        MagneticLiftState.storeCommonState(cart, data, facing, column, bottomCartY, 0.18D, topExit, fromTop ? MagneticLiftState.DIR_DOWN : MagneticLiftState.DIR_UP, noGravity, canUseRail, yaw);
        if (fromTop) {
            data.putInt(MagneticLiftState.MODE, MagneticLiftState.MODE_VERTICAL);
            data.putInt(MagneticLiftState.CROSS_DIRECTION, 0);
        } else {
            data.putInt(MagneticLiftState.MODE, MagneticLiftState.MODE_VERTICAL);
            data.putInt(MagneticLiftState.CROSS_DIRECTION, 0);
        }
        // The cart stays under lift control with no motion, and the lift run takes over from the
        // stored state.
        cart.setCanUseRail(false);
        cart.setNoGravity(true);
        cart.setDeltaMovement(Vec3.ZERO);
        level.playSound(null, new BlockPos(column.x(), fromTop ? column.topY() : column.bottomY(), column.z()),
                SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 0.72F, fromTop ? 0.78F : 0.86F);
    }

    /**
     * Pins the cart at one end and switches it from lift state to station state. arriving controls
     * whether a cart with passengers must empty before it can depart again.
     */
    static void parkAtStation(ServerLevel level, AbstractMinecart cart, MagneticLiftGeometry.LiftColumn column, Direction facing,
            boolean top, boolean arriving) {
        boolean savedNoGravity = cart.isNoGravity();
        boolean savedCanUseRail = cart.canUseRail();
        float savedYaw = cart.getYRot();
        CompoundTag data = cart.getPersistentData();
        // During an active run the cart's live flags are the lift's overrides (no gravity, no rail
        // use), so the values saved when the run began are carried over instead.
        if (data.getBoolean(MagneticLiftState.ACTIVE)) {
            savedNoGravity = data.getBoolean(MagneticLiftState.SAVED_NO_GRAVITY);
            savedCanUseRail = data.getBoolean(MagneticLiftState.SAVED_CAN_USE_RAIL);
            savedYaw = data.getFloat(MagneticLiftState.SAVED_YAW);
        }
        // Lift data is cleared only after the saved values have been read from it.
        MagneticLiftState.clearLiftData(data);

        BlockPos liftPos = new BlockPos(column.x(), top ? column.topY() : column.bottomY(), column.z());
        Vec3 center = MagneticLiftGeometry.getCartCenter(liftPos, facing);
        cart.setCanUseRail(false);
        cart.setNoGravity(true);
        MagneticLiftState.lockRotation(cart, MagneticLiftState.getLockedYaw(facing));
        MagneticLiftState.resetFallDistance(cart);
        cart.setDeltaMovement(Vec3.ZERO);
        cart.setPos(center.x, liftPos.getY() + 0.0625D, center.z);

        data.putBoolean(MagneticLiftState.STATION_PARKED, true);
        data.putBoolean(MagneticLiftState.STATION_TOP, top);
        // A placed cart (arriving false) is always ready. An arriving cart is ready only if empty,
        // which stops a rider from being sent straight back.
        data.putBoolean(MagneticLiftState.STATION_READY, !arriving || cart.getPassengers().isEmpty());
        data.putInt(MagneticLiftState.STATION_DELAY, 0);
        data.putInt(MagneticLiftState.STATION_LIFT_X, liftPos.getX());
        data.putInt(MagneticLiftState.STATION_LIFT_Y, liftPos.getY());
        data.putInt(MagneticLiftState.STATION_LIFT_Z, liftPos.getZ());
        data.putString(MagneticLiftState.STATION_FACING, facing.getName());
        data.putBoolean(MagneticLiftState.SAVED_NO_GRAVITY, savedNoGravity);
        data.putBoolean(MagneticLiftState.SAVED_CAN_USE_RAIL, savedCanUseRail);
        data.putFloat(MagneticLiftState.SAVED_YAW, savedYaw);
        level.playSound(null, liftPos, SoundEvents.PISTON_CONTRACT, SoundSource.BLOCKS, 0.58F, top ? 1.05F : 0.92F);
    }

    /**
     * Maps each vanilla minecart item to its cart type and returns null for any other item, which
     * makes placement fail.
     */
    static AbstractMinecart.Type getMinecartType(ItemStack stack) {
        if (stack.is(Items.MINECART)) {
            return AbstractMinecart.Type.RIDEABLE;
        }
        if (stack.is(Items.CHEST_MINECART)) {
            return AbstractMinecart.Type.CHEST;
        }
        if (stack.is(Items.FURNACE_MINECART)) {
            return AbstractMinecart.Type.FURNACE;
        }
        if (stack.is(Items.TNT_MINECART)) {
            return AbstractMinecart.Type.TNT;
        }
        if (stack.is(Items.HOPPER_MINECART)) {
            return AbstractMinecart.Type.HOPPER;
        }
        if (stack.is(Items.COMMAND_BLOCK_MINECART)) {
            return AbstractMinecart.Type.COMMAND_BLOCK;
        }
        return null;
    }
}
