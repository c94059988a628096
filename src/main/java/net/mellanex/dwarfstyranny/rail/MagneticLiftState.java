/*
 * Holds the NBT key names and tuning constants for a minecart's magnetic-lift ride, plus helpers
 * that read and write that state on the cart's CompoundTag. storeCommonState writes a ride's state
 * when it starts. It clears any station keys and tells AdvancementTravel a ride has begun. While
 * the ride runs, getCurrentRailY maps the cart's height back onto the lift column, and
 * lockRotation pins its facing. clearLiftData ends the ride and removes the ride keys, and
 * clearStationData does the same for the station-parking keys.
 */
package net.mellanex.dwarfstyranny.rail;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.mellanex.dwarfstyranny.advancement.AdvancementTravel;

final class MagneticLiftState {
    static final String ROOT = "DwarfsTyrannyMagneticLift";
    static final String ACTIVE = "DwarfsTyrannyMagneticLiftActive";
    static final String COOLDOWN = "DwarfsTyrannyMagneticLiftCooldown";
    static final String FACING = "DwarfsTyrannyMagneticLiftFacing";
    static final String LIFT_X = "DwarfsTyrannyMagneticLiftLiftX";
    static final String LIFT_Z = "DwarfsTyrannyMagneticLiftLiftZ";
    static final String BOTTOM_Y = "DwarfsTyrannyMagneticLiftBottomY";
    static final String TOP_Y = "DwarfsTyrannyMagneticLiftTopY";
    static final String BOTTOM_CART_Y = "DwarfsTyrannyMagneticLiftBottomCartY";
    static final String MODE = "DwarfsTyrannyMagneticLiftMode";
    static final String DIRECTION = "DwarfsTyrannyMagneticLiftDirection";
    static final String EXIT_SPEED = "DwarfsTyrannyMagneticLiftExitSpeed";
    static final String SAVED_YAW = "DwarfsTyrannyMagneticLiftSavedYaw";
    static final String LOCKED_YAW = "DwarfsTyrannyMagneticLiftLockedYaw";
    static final String SAVED_NO_GRAVITY = "DwarfsTyrannyMagneticLiftSavedNoGravity";
    static final String SAVED_CAN_USE_RAIL = "DwarfsTyrannyMagneticLiftSavedCanUseRail";
    static final String HAS_TOP_EXIT = "DwarfsTyrannyMagneticLiftHasTopExit";
    static final String TOP_EXIT_X = "DwarfsTyrannyMagneticLiftTopExitX";
    static final String TOP_EXIT_Y = "DwarfsTyrannyMagneticLiftTopExitY";
    static final String TOP_EXIT_Z = "DwarfsTyrannyMagneticLiftTopExitZ";
    static final String CROSS_DIRECTION = "DwarfsTyrannyMagneticLiftCrossDirection";

    static final String STATION_PARKED = "DwarfsTyrannyMagneticLiftStationParked";
    static final String STATION_TOP = "DwarfsTyrannyMagneticLiftStationTop";
    static final String STATION_READY = "DwarfsTyrannyMagneticLiftStationReady";
    static final String STATION_DELAY = "DwarfsTyrannyMagneticLiftStationDelay";
    static final String STATION_LIFT_X = "DwarfsTyrannyMagneticLiftStationLiftX";
    static final String STATION_LIFT_Y = "DwarfsTyrannyMagneticLiftStationLiftY";
    static final String STATION_LIFT_Z = "DwarfsTyrannyMagneticLiftStationLiftZ";
    static final String STATION_FACING = "DwarfsTyrannyMagneticLiftStationFacing";

    static final int MODE_VERTICAL = 0;
    static final int MODE_TOP_CROSS = 1;
    static final int DIR_DOWN = -1;
    static final int DIR_UP = 1;
    static final int EXIT_COOLDOWN = 12;
    static final int BOUNCE_COOLDOWN = 12;
    static final int STATION_DEPARTURE_DELAY = 10;
    static final double CART_OUTWARD_OFFSET = 0.0D;
    static final double VERTICAL_SPEED = 0.34D;
    static final double CROSS_SPEED = 0.22D;
    static final double EXIT_MIN_SPEED = 0.18D;
    static final double EXIT_MAX_SPEED = 0.42D;
    static final double APPROACH_FORWARD = 1.15D;
    static final double APPROACH_OVERSHOOT = 0.80D;
    static final double APPROACH_SIDE = 0.50D;
    static final double APPROACH_Y = 1.10D;

    private MagneticLiftState() {
    }

    /**
     * Station keys are cleared first, so a cart that starts riding never keeps parking state from
     * a station. The ride height sent to AdvancementTravel is topY minus bottomY, in blocks.
     */
    static void storeCommonState(AbstractMinecart cart, CompoundTag data, Direction facing, MagneticLiftGeometry.LiftColumn column,
                                 double bottomCartY, double incomingSpeed, MagneticLiftGeometry.TopExit topExit, int direction,
                                 boolean savedNoGravity, boolean savedCanUseRail, float savedYaw) {
        clearStationData(data);
        AdvancementTravel.beginRide(cart, direction, column.topY() - column.bottomY());
        data.putBoolean(ACTIVE, true);
        data.putString(FACING, facing.getName());
        data.putInt(LIFT_X, column.x());
        data.putInt(LIFT_Z, column.z());
        data.putInt(BOTTOM_Y, column.bottomY());
        data.putInt(TOP_Y, column.topY());
        data.putDouble(BOTTOM_CART_Y, bottomCartY);
        data.putInt(DIRECTION, direction);
        // Incoming speed is clamped into 0.18 to 0.42. For example, 0.10 is stored as 0.18 and
        // 0.50 as 0.42.
        data.putDouble(EXIT_SPEED, Mth.clamp(incomingSpeed, EXIT_MIN_SPEED, EXIT_MAX_SPEED));
        data.putFloat(SAVED_YAW, savedYaw);
        data.putFloat(LOCKED_YAW, getLockedYaw(facing));
        data.putBoolean(SAVED_NO_GRAVITY, savedNoGravity);
        data.putBoolean(SAVED_CAN_USE_RAIL, savedCanUseRail);
        // The top-exit coordinates are written only when an exit exists, so HAS_TOP_EXIT tells
        // readers whether they are present.
        data.putBoolean(HAS_TOP_EXIT, topExit != null);
        if (topExit != null) {
            data.putInt(TOP_EXIT_X, topExit.railPos().getX());
            data.putInt(TOP_EXIT_Y, topExit.railPos().getY());
            data.putInt(TOP_EXIT_Z, topExit.railPos().getZ());
        }
    }

    /**
     * Check HAS_TOP_EXIT before calling this. Without an exit the coordinate keys are absent, and
     * CompoundTag.getInt reads missing keys as 0, which gives the position 0,0,0.
     */
    static BlockPos getStoredTopExit(CompoundTag data) {
        return new BlockPos(
                data.getInt(TOP_EXIT_X),
                data.getInt(TOP_EXIT_Y),
                data.getInt(TOP_EXIT_Z)
        );
    }

    /**
     * Turns the cart's vertical travel since entry into a rail block Y. For example, with bottomY
     * 64, topY 70 and bottomCartY 64.0625, a cart at Y 67.0625 gives floor(64 + 3 + 0.001) = 67.
     */
    static int getCurrentRailY(AbstractMinecart cart, CompoundTag data) {
        int bottomY = data.getInt(BOTTOM_Y);
        int topY = data.getInt(TOP_Y);
        double bottomCartY = data.getDouble(BOTTOM_CART_Y);
        // The 0.001 nudge keeps a sum that lands a hair below a whole number, such as 66.9999999,
        // from flooring one block low.
        int y = Mth.floor(bottomY + (cart.getY() - bottomCartY) + 0.001D);
        // Clamping keeps the result inside the column, so a cart below its entry height still
        // reports bottomY and one above the top reports topY.
        return Mth.clamp(y, bottomY, topY);
    }

    /**
     * Clears fall distance on the cart, its passengers and their passengers, two levels deep.
     */
    static void resetFallDistance(AbstractMinecart cart) {
        cart.fallDistance = 0.0F;
        for (Entity passenger : cart.getPassengers()) {
            passenger.fallDistance = 0.0F;
            for (Entity nestedPassenger : passenger.getPassengers()) {
                nestedPassenger.fallDistance = 0.0F;
            }
        }
    }

    /**
     * Returns 180 for a facing on the X axis and 90 for any other axis.
     */
    static float getLockedYaw(Direction facing) {
        return facing.getAxis() == Direction.Axis.X ? 180.0F : 90.0F;
    }

    /**
     * Setting the previous-tick rotations to the same values stops the client from interpolating
     * from the old angle, so the cart snaps straight to the locked pose.
     */
    static void lockRotation(AbstractMinecart cart, float yaw) {
        cart.setYRot(yaw);
        cart.yRotO = yaw;
        cart.setXRot(0.0F);
        cart.xRotO = 0.0F;
    }

    /**
     * Ends the advancement ride, then removes the ride keys. The saved yaw, locked yaw, saved
     * gravity, saved rail-use and cooldown keys are left in the tag.
     */
    static void clearLiftData(CompoundTag data) {
        AdvancementTravel.endRide(data);
        data.remove(ACTIVE);
        data.remove(FACING);
        data.remove(LIFT_X);
        data.remove(LIFT_Z);
        data.remove(BOTTOM_Y);
        data.remove(TOP_Y);
        data.remove(BOTTOM_CART_Y);
        data.remove(MODE);
        data.remove(DIRECTION);
        data.remove(EXIT_SPEED);
        data.remove(HAS_TOP_EXIT);
        data.remove(TOP_EXIT_X);
        data.remove(TOP_EXIT_Y);
        data.remove(TOP_EXIT_Z);
        data.remove(CROSS_DIRECTION);
    }

    static void clearStationData(CompoundTag data) {
        data.remove(STATION_PARKED);
        data.remove(STATION_TOP);
        data.remove(STATION_READY);
        data.remove(STATION_DELAY);
        data.remove(STATION_LIFT_X);
        data.remove(STATION_LIFT_Y);
        data.remove(STATION_LIFT_Z);
        data.remove(STATION_FACING);
    }
}
