/*
 * Decides whether a moving cart enters a magnetic lift shaft and, if so, switches it from rail
 * travel to lift control. tryCapture looks for a bottom entrance through MagneticLiftGeometry
 * first and falls back to a top entrance; a malformed or occupied shaft sends the cart back
 * through MagneticLiftExit.bounce instead. The begin methods write the ride state into the shared
 * CompoundTag through MagneticLiftState and then pin the cart. The mode, direction and the cart's
 * saved flags live in that tag, which MagneticLiftExit reads back when it releases the cart.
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

final class MagneticLiftCapture {

  private MagneticLiftCapture() {
  }

  /**
   * Bottom entrances are checked first, so a cart near both kinds starts the upward ride. The
   * bounce direction depends on the entrance: at the bottom the cart moves against facing, so
   * bouncing along facing sends it back. At the top it moves along facing, so the opposite of
   * facing reverses it.
   */
  static void tryCapture(ServerLevel level, AbstractMinecart cart, CompoundTag data) {
    Vec3 movement = cart.getDeltaMovement();
    double horizontalSpeed = Math.sqrt(movement.x * movement.x + movement.z * movement.z);
    // Below 0.01 blocks per tick of horizontal speed the cart counts as stopped, so a resting cart
    // next to a lift is not captured.
    if (horizontalSpeed < 0.01D) {
      return;
    }

    MagneticLiftGeometry.LiftEntrance bottomEntrance = MagneticLiftGeometry.findBottomEntrance(level, cart, movement);
    if (bottomEntrance != null) {
      MagneticLiftGeometry.LiftColumn column = MagneticLiftGeometry.findColumn(level, bottomEntrance.liftPos(), bottomEntrance.facing());
      // A lift block that is not the lowest of its column, or a lone block that findColumn
      // rejects, is not a valid entrance, so the cart is pushed back instead of starting the ride.
      if (column == null || bottomEntrance.liftPos().getY() != column.bottomY()) {
        MagneticLiftExit.bounce(level, cart, data, bottomEntrance.facing());
        return;
      }

      // Any other live cart inside the shaft box blocks entry, so a shaft carries one cart at a
      // time.
      if (MagneticLiftGeometry.hasAnyMinecartInShaft(level, cart, column, bottomEntrance.facing())) {
        MagneticLiftExit.bounce(level, cart, data, bottomEntrance.facing());
        return;
      }

      // topExit is null when no usable exit is found above the column; it is stored as it is.
      MagneticLiftGeometry.TopExit topExit = MagneticLiftGeometry.findTopExit(level, cart, column, bottomEntrance.facing());
      beginFromBottom(level, cart, data, bottomEntrance, column, topExit, horizontalSpeed);
      return;
    }

    MagneticLiftGeometry.TopEntrance topEntrance = MagneticLiftGeometry.findTopEntrance(level, cart, movement);
    if (topEntrance == null) {
      return;
    }

    if (MagneticLiftGeometry.hasAnyMinecartInShaft(level, cart, topEntrance.column(), topEntrance.facing())) {
      MagneticLiftExit.bounce(level, cart, data, topEntrance.facing().getOpposite());
      return;
    }

    beginFromTop(level, cart, data, topEntrance, horizontalSpeed);
  }

  static void beginFromBottom(
    ServerLevel level,
    AbstractMinecart cart,
    CompoundTag data,
    MagneticLiftGeometry.LiftEntrance entrance,
    MagneticLiftGeometry.LiftColumn column,
    MagneticLiftGeometry.TopExit topExit,
    double incomingSpeed
  ) {
    Direction facing = entrance.facing();
    BlockPos bottomRail = entrance.liftPos().relative(facing);
    // The rail resting height is the rail block's floor plus 0.0625, the same offset that every
    // release in MagneticLiftExit uses.
    double bottomCartY = bottomRail.getY() + 0.0625D;
    // Gravity, rail use and yaw are read here, before the lines below overwrite them, so
    // releaseToRail can restore the cart's original values.
    MagneticLiftState.storeCommonState(cart, data, facing, column, bottomCartY, incomingSpeed, topExit, MagneticLiftState.DIR_UP, cart.isNoGravity(), cart.canUseRail(), cart.getYRot());
    data.putInt(MagneticLiftState.MODE, MagneticLiftState.MODE_VERTICAL);
    data.putInt(MagneticLiftState.CROSS_DIRECTION, 0);

    // The cart sits at the bottom lift's center, shifted outward along facing, at the bottom
    // rail's height. Its motion is cleared so that only the lift moves it.
    Vec3 center = MagneticLiftGeometry.getCartCenter(entrance.liftPos(), facing);
    cart.setCanUseRail(false);
    cart.setNoGravity(true);
    cart.setXRot(0.0F);
    cart.setDeltaMovement(Vec3.ZERO);
    cart.setPos(center.x, bottomCartY, center.z);
    level.playSound(null, entrance.liftPos(), SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 0.72F, 0.82F);
  }

  static void beginFromTop(
    ServerLevel level,
    AbstractMinecart cart,
    CompoundTag data,
    MagneticLiftGeometry.TopEntrance entrance,
    double incomingSpeed
  ) {
    Direction facing = entrance.facing();
    // The cart enters at the top, but the bottom rail height is still stored alongside the rest of
    // the shared ride state.
    BlockPos bottomLift = new BlockPos(entrance.column().x(), entrance.column().bottomY(), entrance.column().z());
    BlockPos bottomRail = bottomLift.relative(facing);
    double bottomCartY = bottomRail.getY() + 0.0625D;
    MagneticLiftState.storeCommonState(cart, data, facing, entrance.column(), bottomCartY, incomingSpeed, entrance.topExit(), MagneticLiftState.DIR_DOWN, cart.isNoGravity(), cart.canUseRail(), cart.getYRot());
    data.putInt(MagneticLiftState.MODE, MagneticLiftState.MODE_TOP_CROSS);
    // The top start sets MODE_TOP_CROSS and a cross direction of -1, where beginFromBottom sets
    // MODE_VERTICAL and 0, so the tag records which kind of ride is starting.
    data.putInt(MagneticLiftState.CROSS_DIRECTION, -1);

    BlockPos exitRail = entrance.topExit().railPos();
    double topY = exitRail.getY() + 0.0625D;
    cart.setCanUseRail(false);
    cart.setNoGravity(true);
    cart.setXRot(0.0F);
    cart.setDeltaMovement(Vec3.ZERO);
    // X and Z stay where the cart was; only its height snaps to the exit rail's resting height.
    cart.setPos(cart.getX(), topY, cart.getZ());
    level.playSound(null, entrance.topExit().railPos(), SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 0.72F, 0.90F);
  }
}
