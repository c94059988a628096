// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level;

import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
	private final Vec3 from;
	private final Vec3 to;
	private final Block block;
	private final Fluid fluid;
	private final CollisionContext collisionContext;

	/** No shape here depends on the entity that looks. */
	public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
		// The entity is dropped here; the game builds the context with CollisionContext.of(entity)
		// when one is given, so shapes that vary with the looking entity, such as scaffolding's,
		// can differ from the game's.
		this(from, to, block, fluid, CollisionContext.empty());
	}

	public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collisionContext) {
		this.from = from;
		this.to = to;
		this.block = block;
		this.fluid = fluid;
		this.collisionContext = collisionContext;
	}

	public Vec3 getTo() {
		return to;
	}

	public Vec3 getFrom() {
		return from;
	}

	public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
		return block.get(state, level, pos, collisionContext);
	}

	public VoxelShape getFluidShape(FluidState state, BlockGetter level, BlockPos pos) {
		return fluid.canPick(state) ? state.getShape(level, pos) : Shapes.empty();
	}

	public enum Block {
		COLLIDER(BlockState::getCollisionShape),
		OUTLINE(BlockState::getShape);

		private final ShapeGetter shapeGetter;

		Block(ShapeGetter shapeGetter) {
			this.shapeGetter = shapeGetter;
		}

		public VoxelShape get(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
			return shapeGetter.get(state, level, pos, context);
		}
	}

	public enum Fluid {
		NONE(state -> false),
		ANY(state -> !state.isEmpty());

		private final Predicate<FluidState> canPick;

		Fluid(Predicate<FluidState> canPick) {
			this.canPick = canPick;
		}

		public boolean canPick(FluidState state) {
			return canPick.test(state);
		}
	}

	public interface ShapeGetter {
		VoxelShape get(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context);
	}
}
