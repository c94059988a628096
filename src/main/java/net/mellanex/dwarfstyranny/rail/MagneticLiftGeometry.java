/*
 * Answers the spatial questions of the magnetic lift: where entrances, columns and exit rails are,
 * whether the path over the top is open, and whether a shaft or rail already holds a cart. A
 * column is a vertical run of MagneticRailBlock sharing one FACING. The loading rail sits one
 * block out along facing from the bottom block, while the top exit rail sits one to four blocks
 * the other way and one to three blocks above the top. Every method is a static query on the
 * level, and the records carry results to the capture and exit code.
 */
package net.mellanex.dwarfstyranny.rail;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.mellanex.dwarfstyranny.block.MagneticRailBlock;

final class MagneticLiftGeometry {

  private MagneticLiftGeometry() {
  }

  /**
   * Scans the 5x3x5 block box around the cart for a lift block with a straight rail on its facing
   * side running along facing, and keeps the candidate nearest the cart. For example, with facing
   * east and the rail center at x+0.5, a cart at x+0.7 moving with x motion -0.3 has towardWall
   * 0.3, along 0.2 and side equal to its z offset.
   */
  static LiftEntrance findBottomEntrance(ServerLevel level, AbstractMinecart cart, Vec3 movement) {
    BlockPos center = cart.blockPosition();
    LiftEntrance best = null;
    double bestDistance = Double.MAX_VALUE;

    for (int dy = -1; dy <= 1; dy++) {
      for (int dx = -2; dx <= 2; dx++) {
        for (int dz = -2; dz <= 2; dz++) {
          BlockPos liftPos = center.offset(dx, dy, dz);
          if (!level.hasChunkAt(liftPos)) {
            continue;
          }

          BlockState liftState = level.getBlockState(liftPos);
          if (!(liftState.getBlock() instanceof MagneticRailBlock)) {
            continue;
          }

          Direction facing = liftState.getValue(MagneticRailBlock.FACING);
          BlockPos railPos = liftPos.relative(facing);
          if (!level.hasChunkAt(railPos)) {
            continue;
          }

          BlockState railState = level.getBlockState(railPos);
          if (!(railState.getBlock() instanceof BaseRailBlock rail)) {
            continue;
          }

          if (!isFlatRailAligned(rail, railState, level, railPos, cart, facing)) {
            continue;
          }

          // This is the dot product of the motion with the direction into the lift block; the cart
          // must be heading at the wall by more than 0.005.
          double towardWall = movement.x * -facing.getStepX() + movement.z * -facing.getStepZ();
          if (towardWall <= 0.005D) {
            continue;
          }

          double railCenterX = railPos.getX() + 0.5D;
          double railCenterZ = railPos.getZ() + 0.5D;
          double relX = cart.getX() - railCenterX;
          double relZ = cart.getZ() - railCenterZ;
          // along is the distance from the rail center out along facing, where a negative value
          // means past the center toward the wall. side is the perpendicular offset.
          double along = relX * facing.getStepX() + relZ * facing.getStepZ();
          double side = relX * -facing.getStepZ() + relZ * facing.getStepX();
          double yDiff = Math.abs(cart.getY() - (railPos.getY() + 0.0625D));

          if (along < -MagneticLiftState.APPROACH_OVERSHOOT || along > MagneticLiftState.APPROACH_FORWARD) {
            continue;
          }

          if (Math.abs(side) > MagneticLiftState.APPROACH_SIDE || yDiff > MagneticLiftState.APPROACH_Y) {
            continue;
          }

          // The distance is the squared horizontal distance plus a quarter of the squared height
          // difference, so height counts less. The strict less-than keeps the first candidate
          // found when there is a tie.
          double distance = relX * relX + relZ * relZ + yDiff * yDiff * 0.25D;
          if (distance < bestDistance) {
            bestDistance = distance;
            best = new LiftEntrance(liftPos, facing);
          }
        }
      }
    }

    return best;
  }

  /**
   * Unlike the bottom search, this scans a larger 11x7x11 box, reaching mostly below the cart,
   * with no chunk checks, and it returns the first match in scan order rather than the nearest. A
   * lift block qualifies only if it tops a column whose first exit is exactly the rail under the
   * cart, and the cart is moving along facing, back toward the shaft.
   */
  static TopEntrance findTopEntrance(ServerLevel level, AbstractMinecart cart, Vec3 movement) {
    BlockPos railPos = findCurrentFlatRail(level, cart);
    if (railPos == null) {
      return null;
    }

    BlockPos center = cart.blockPosition();
    for (int dy = -5; dy <= 1; dy++) {
      for (int dx = -5; dx <= 5; dx++) {
        for (int dz = -5; dz <= 5; dz++) {
          BlockPos candidate = center.offset(dx, dy, dz);
          BlockState state = level.getBlockState(candidate);
          if (!(state.getBlock() instanceof MagneticRailBlock)) {
            continue;
          }

          Direction facing = state.getValue(MagneticRailBlock.FACING);
          LiftColumn column = findColumn(level, candidate, facing);
          if (column == null || candidate.getY() != column.topY()) {
            continue;
          }

          TopExit topExit = findTopExit(level, cart, column, facing);
          if (topExit == null || !topExit.railPos().equals(railPos)) {
            continue;
          }

          double towardWall = movement.x * facing.getStepX() + movement.z * facing.getStepZ();
          if (towardWall <= 0.005D) {
            continue;
          }

          return new TopEntrance(column, facing, topExit);
        }
      }
    }

    return null;
  }

  /**
   * Any rail block counts, either at the cart's own block or the one below; its shape is not
   * checked here.
   */
  static BlockPos findCurrentFlatRail(ServerLevel level, AbstractMinecart cart) {
    BlockPos pos = cart.blockPosition();
    if (level.getBlockState(pos).getBlock() instanceof BaseRailBlock) {
      return pos;
    }

    BlockPos below = pos.below();
    if (level.getBlockState(below).getBlock() instanceof BaseRailBlock) {
      return below;
    }

    return null;
  }

  /**
   * Grows from start down and up over adjacent lift blocks with the same facing, stopping at the
   * build limits. For example, lift blocks at y 64, 65 and 66 with start at 65 give bottom 64 and
   * top 66. A lone block gives bottom equal to top, which returns null.
   */
  static LiftColumn findColumn(ServerLevel level, BlockPos start, Direction facing) {
    if (!isMagneticRail(level, start, facing)) {
      return null;
    }

    int bottomY = start.getY();
    int topY = start.getY();
    int minY = level.getMinBuildHeight();
    int maxY = level.getMaxBuildHeight() - 1;

    while (bottomY > minY && isMagneticRail(level, new BlockPos(start.getX(), bottomY - 1, start.getZ()), facing)) {
      bottomY--;
    }

    while (topY < maxY && isMagneticRail(level, new BlockPos(start.getX(), topY + 1, start.getZ()), facing)) {
      topY++;
    }

    if (topY <= bottomY) {
      return null;
    }

    return new LiftColumn(start.getX(), start.getZ(), bottomY, topY);
  }

  static TopExit findTopExit(ServerLevel level, AbstractMinecart cart, LiftColumn column, Direction facing) {
    Direction throughWall = facing.getOpposite();
    BlockPos topLift = new BlockPos(column.x(), column.topY(), column.z());

    // The lowest height is tried first and, within it, the nearest distance, so the exit returned
    // is the lowest and then the closest one.
    for (int dy = 1; dy <= 3; dy++) {
      for (int distance = 1; distance <= 4; distance++) {
        BlockPos candidate = topLift.relative(throughWall, distance).above(dy);
        if (!level.hasChunkAt(candidate)) {
          continue;
        }

        if (!isValidFlatRail(level, cart, candidate, facing)) {
          continue;
        }

        if (!isCrossPathClear(level, topLift, candidate, facing)) {
          continue;
        }

        return new TopExit(candidate);
      }
    }

    return null;
  }

  /**
   * Runs the same checks as findTopExit for one known rail, and also requires the rail to be
   * loaded and free of other carts.
   */
  static boolean isTopExitUsable(ServerLevel level, AbstractMinecart cart, BlockPos exitRail, Direction facing, BlockPos topLift) {
    return level.hasChunkAt(exitRail)
      && isValidFlatRail(level, cart, exitRail, facing)
      && isCrossPathClear(level, topLift, exitRail, facing)
      && !isRailOccupied(level, cart, exitRail);
  }

  /**
   * Walks one block at a time from the cell directly over the top lift, at the exit rail's height,
   * toward the exit, stopping short of the exit cell. For example, an exit two blocks out checks
   * steps 0 and 1, then the two cells above the exit rail.
   */
  static boolean isCrossPathClear(ServerLevel level, BlockPos topLift, BlockPos exitRail, Direction facing) {
    Direction throughWall = facing.getOpposite();
    // For exits found by findTopExit, which lie straight along throughWall, this sum equals the
    // number of blocks to the exit.
    int distance = Math.abs(exitRail.getX() - topLift.getX()) + Math.abs(exitRail.getZ() - topLift.getZ());
    int travelY = exitRail.getY();

    for (int step = 0; step < distance; step++) {
      BlockPos floorPos = new BlockPos(topLift.getX(), travelY, topLift.getZ()).relative(throughWall, step);

      // Required for the cart itself.
      if (!isPassableForCart(level, floorPos)) {
        return false;
      }

      // Required for the passenger's body.
      if (!isPassableForPassenger(level, floorPos.above())) {
        return false;
      }

      // Required for the passenger's head clearance.
      if (!isPassableForPassenger(level, floorPos.above(2))) {
        return false;
      }
    }

    // The two cells above the exit rail must be clear for the passenger.
    if (!isPassableForPassenger(level, exitRail.above())) {
      return false;
    }
    return isPassableForPassenger(level, exitRail.above(2));
  }

  static boolean isPassableForCart(ServerLevel level, BlockPos pos) {
    BlockState state = level.getBlockState(pos);
    // A rail block is accepted as passable for the cart whatever its collision shape.
    if (state.getBlock() instanceof BaseRailBlock) {
      return true;
    }
    return state.getCollisionShape(level, pos).isEmpty();
  }

  static boolean isPassableForPassenger(ServerLevel level, BlockPos pos) {
    BlockState state = level.getBlockState(pos);
    return state.getCollisionShape(level, pos).isEmpty();
  }

  static boolean isValidFlatRail(ServerLevel level, AbstractMinecart cart, BlockPos railPos, Direction facing) {
    BlockState state = level.getBlockState(railPos);
    if (!(state.getBlock() instanceof BaseRailBlock rail)) {
      return false;
    }

    return isFlatRailAligned(rail, state, level, railPos, cart, facing);
  }

  static boolean isFlatRailAligned(BaseRailBlock rail, BlockState state, ServerLevel level, BlockPos pos, AbstractMinecart cart, Direction facing) {
    // The shape comes from getRailDirection with the cart as context. Only the straight, flat
    // shape on facing's horizontal axis passes, so slopes and curves are rejected.
    RailShape shape = rail.getRailDirection(state, level, pos, cart);
    if (facing.getAxis() == Direction.Axis.X) {
      return shape == RailShape.EAST_WEST;
    }
    return shape == RailShape.NORTH_SOUTH;
  }

  static boolean isMagneticRail(ServerLevel level, BlockPos pos, Direction facing) {
    BlockState state = level.getBlockState(pos);
    return state.getBlock() instanceof MagneticRailBlock && state.getValue(MagneticRailBlock.FACING) == facing;
  }

  static AbstractMinecart findAnyMinecartInShaft(ServerLevel level, AbstractMinecart ignored, LiftColumn column, Direction facing) {
    Vec3 bottomCenter = getCartCenter(new BlockPos(column.x(), column.bottomY(), column.z()), facing);
    // The box is just under one block wide around the cart center. It runs from 0.35 below the
    // bottom block to 1.35 above the top block, so it covers a cart anywhere in the column.
    AABB box = new AABB(
      bottomCenter.x - 0.49D,
      column.bottomY() - 0.35D,
      bottomCenter.z - 0.49D,
      bottomCenter.x + 0.49D,
      column.topY() + 1.35D,
      bottomCenter.z + 0.49D
    );
    return findMinecart(level, ignored, box);
  }

  static AbstractMinecart findMinecart(ServerLevel level, AbstractMinecart ignored, AABB box) {
    List<AbstractMinecart> found = new ArrayList<>(1);
    // At most one entity is collected, and the ignored cart and dead carts are filtered out.
    level.getEntities(EntityTypeTest.forClass(AbstractMinecart.class), box, other -> other != ignored && other.isAlive(), found, 1);
    return found.isEmpty() ? null : found.getFirst();
  }

  static boolean hasAnyMinecartInShaft(ServerLevel level, AbstractMinecart ignored, LiftColumn column, Direction facing) {
    return findAnyMinecartInShaft(level, ignored, column, facing) != null;
  }

  static boolean isRailOccupied(ServerLevel level, AbstractMinecart cart, BlockPos railPos) {
    // The rail's block box is grown by 0.42 sideways and 0.65 up and down, so another cart counts
    // as on the rail while its bounding box overlaps that area.
    AABB box = new AABB(railPos).inflate(0.42D, 0.65D, 0.42D);
    return findMinecart(level, cart, box) != null;
  }

  /**
   * The point is the block center pushed out along facing by CART_OUTWARD_OFFSET, and its Y is the
   * lift block's floor, not the rail resting height.
   */
  static Vec3 getCartCenter(BlockPos liftPos, Direction facing) {
    return new Vec3(
      liftPos.getX() + 0.5D + facing.getStepX() * MagneticLiftState.CART_OUTWARD_OFFSET,
      liftPos.getY(),
      liftPos.getZ() + 0.5D + facing.getStepZ() * MagneticLiftState.CART_OUTWARD_OFFSET
    );
  }

  record LiftEntrance(BlockPos liftPos, Direction facing) {
  }

  record TopEntrance(LiftColumn column, Direction facing, TopExit topExit) {
  }

  record TopExit(BlockPos railPos) {
  }

  /**
   * Columns built by findColumn always have bottomY below topY, both inclusive; the exit code also
   * builds columns from stored tag values.
   */
  record LiftColumn(int x, int z, int bottomY, int topY) {
  }
}
