/*
 * Ends or aborts a lift ride and hands the cart back to normal rail travel. finishAtBottom,
 * emergencyReturn and releaseAtTop build positions from the coordinates stored in the CompoundTag
 * or passed in, then call releaseToRail. releaseToRail restores the flags saved at capture,
 * launches the cart horizontally and wipes the lift and station data. When no rail can take the
 * cart, it is parked through MagneticLiftStation or frozen by stopSafely. The capture code uses
 * bounce to reject a cart without starting a ride.
 */
package net.mellanex.dwarfstyranny.rail;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.phys.Vec3;

final class MagneticLiftExit {

  private MagneticLiftExit() {
  }

  /**
   * The release rail is the block beside the bottom lift on its facing side. If that rail is
   * straight but another cart is on it, this cart only stops and its lift data stays in the tag,
   * so the ride is not ended. If the rail is missing or not straight, the cart is parked at the
   * station instead.
   */
  static void finishAtBottom(ServerLevel level, AbstractMinecart cart, CompoundTag data, Direction facing) {
    int liftX = data.getInt(MagneticLiftState.LIFT_X);
    int liftZ = data.getInt(MagneticLiftState.LIFT_Z);
    int bottomY = data.getInt(MagneticLiftState.BOTTOM_Y);
    int topY = data.getInt(MagneticLiftState.TOP_Y);
    BlockPos bottomLift = new BlockPos(liftX, bottomY, liftZ);
    BlockPos railPos = bottomLift.relative(facing);

    if (MagneticLiftGeometry.isValidFlatRail(level, cart, railPos, facing)) {
      if (MagneticLiftGeometry.isRailOccupied(level, cart, railPos)) {
        cart.setDeltaMovement(Vec3.ZERO);
        return;
      }
      releaseToRail(level, cart, data, railPos, facing, railPos.getY() + 0.0625D);
      return;
    }

    MagneticLiftStation.parkAtStation(level, cart, new MagneticLiftGeometry.LiftColumn(liftX, liftZ, bottomY, topY), facing, false, true);
  }

  static void releaseAtTop(ServerLevel level, AbstractMinecart cart, CompoundTag data, Direction facing, BlockPos railPos) {
    // The top exit rail lies on the side opposite facing, so the cart leaves travelling away from
    // the shaft.
    Direction travelDirection = facing.getOpposite();
    releaseToRail(level, cart, data, railPos, travelDirection, railPos.getY() + 0.0625D);
  }

  static void releaseToRail(
    ServerLevel level,
    AbstractMinecart cart,
    CompoundTag data,
    BlockPos railPos,
    Direction travelDirection,
    double y
  ) {
    // The stored speed is clamped to the EXIT_MIN_SPEED to EXIT_MAX_SPEED range, so a missing or
    // zero tag entry still gives the minimum speed.
    double speed = Mth.clamp(data.getDouble(MagneticLiftState.EXIT_SPEED), MagneticLiftState.EXIT_MIN_SPEED, MagneticLiftState.EXIT_MAX_SPEED);
    boolean savedNoGravity = data.getBoolean(MagneticLiftState.SAVED_NO_GRAVITY);
    boolean savedCanUseRail = data.getBoolean(MagneticLiftState.SAVED_CAN_USE_RAIL);
    float savedYaw = data.getFloat(MagneticLiftState.SAVED_YAW);

    cart.setPos(railPos.getX() + 0.5D, y, railPos.getZ() + 0.5D);
    MagneticLiftState.resetFallDistance(cart);
    cart.setNoGravity(savedNoGravity);
    cart.setCanUseRail(savedCanUseRail);
    cart.setXRot(0.0F);
    // The previous-tick rotations are set as well, so the cart does not interpolate from the
    // angles it had during the ride.
    cart.xRotO = 0.0F;
    cart.setYRot(savedYaw);
    cart.yRotO = savedYaw;
    cart.setDeltaMovement(
      (double) travelDirection.getStepX() * speed,
      0.0D,
      (double) travelDirection.getStepZ() * speed
    );

    // The cooldown is written after both clears, so it is still in the tag once the ride data is
    // gone.
    MagneticLiftState.clearLiftData(data);
    MagneticLiftState.clearStationData(data);
    data.putInt(MagneticLiftState.COOLDOWN, MagneticLiftState.EXIT_COOLDOWN);
    level.playSound(null, railPos, SoundEvents.PISTON_CONTRACT, SoundSource.BLOCKS, 0.68F, 0.95F);
  }

  /**
   * Unlike finishAtBottom, an occupied bottom rail does not make the cart wait here; the next
   * checks run instead. If the bottom lift block is gone or faces another way, the cart is frozen.
   */
  static void emergencyReturn(ServerLevel level, AbstractMinecart cart, CompoundTag data, Direction facing) {
    int liftX = data.getInt(MagneticLiftState.LIFT_X);
    int liftZ = data.getInt(MagneticLiftState.LIFT_Z);
    int bottomY = data.getInt(MagneticLiftState.BOTTOM_Y);
    int topY = data.getInt(MagneticLiftState.TOP_Y);
    BlockPos bottomLift = new BlockPos(liftX, bottomY, liftZ);
    BlockPos bottomRail = bottomLift.relative(facing);

    if (MagneticLiftGeometry.isValidFlatRail(level, cart, bottomRail, facing) && !MagneticLiftGeometry.isRailOccupied(level, cart, bottomRail)) {
      releaseToRail(level, cart, data, bottomRail, facing, bottomRail.getY() + 0.0625D);
      return;
    }

    if (MagneticLiftGeometry.isMagneticRail(level, bottomLift, facing)) {
      MagneticLiftStation.parkAtStation(level, cart, new MagneticLiftGeometry.LiftColumn(liftX, liftZ, bottomY, topY), facing, false, true);
      return;
    }

    stopSafely(cart);
  }

  /**
   * Freezes the cart where it is: rail use and gravity stay off and motion is zeroed, but the lift
   * data in the tag is left untouched.
   */
  static void stopSafely(AbstractMinecart cart) {
    cart.setCanUseRail(false);
    cart.setNoGravity(true);
    MagneticLiftState.resetFallDistance(cart);
    cart.setDeltaMovement(Vec3.ZERO);
    cart.setXRot(0.0F);
    cart.xRotO = 0.0F;
  }

  static void bounce(ServerLevel level, AbstractMinecart cart, CompoundTag data, Direction direction) {
    Vec3 movement = cart.getDeltaMovement();
    double speed = Math.sqrt(movement.x * movement.x + movement.z * movement.z);
    // The rebound is kept within a range: a cart arriving at 0.05 leaves at 0.18, one at 0.5
    // leaves at 0.38 and one at 0.3 keeps 0.3.
    speed = Mth.clamp(speed, 0.18D, 0.38D);

    // Horizontal motion is replaced by the given direction at that speed, while vertical motion is
    // kept as it was.
    cart.setDeltaMovement(
      (double) direction.getStepX() * speed,
      movement.y,
      (double) direction.getStepZ() * speed
    );
    data.putInt(MagneticLiftState.COOLDOWN, MagneticLiftState.BOUNCE_COOLDOWN);
    level.playSound(null, cart.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.35F, 1.55F);
  }
}
