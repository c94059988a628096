/*
 * Egg block that replaces itself with a dwarf entity. It has two ways in, a one-tick scheduled
 * tick from onPlace and random ticks, and both call the same hatch. The hatch checks that the egg
 * is still there, removes it, then spawns the type from the supplier given at construction.
 */
package net.mellanex.dwarfstyranny.block;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModEntities;

/**
 * Marker block that turns into a resident dwarf: placed by hand it hatches on the next tick; placed
 * by a structure template (where onPlace does not run) it hatches on its first random tick. This
 * one hatches a dwarf villager; each subclass names its own dwarf.
 */
public class DwarfEggBlock extends Block {
	/**
	 * Centred, eight pixels wide and ten tall.
	 */
	private static final VoxelShape SHAPE = box(4, 0, 4, 12, 10, 12);
	/**
	 * A supplier, so the entity type is looked up only at hatch time, after registration.
	 */
	private final Supplier<? extends EntityType<?>> dwarf;

	public DwarfEggBlock() {
		this(DwarfsTyrannyModEntities.DWARF_VILLAGER);
	}

	/**
	 * Random ticks are enabled here so that eggs placed without onPlace still hatch.
	 */
	protected DwarfEggBlock(Supplier<? extends EntityType<?>> dwarf) {
		super(BlockBehaviour.Properties.of()
				.sound(SoundType.CALCITE)
				.strength(0.5F)
				.noOcclusion()
				.randomTicks());
		this.dwarf = dwarf;
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return SHAPE;
	}

	@Override
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
		super.onPlace(state, level, pos, oldState, movedByPiston);
		// Only the server schedules, and only when the egg is new at this spot, so a state change
		// of an existing egg does not schedule again.
		if (!level.isClientSide && oldState.getBlock() != this) level.scheduleTick(pos, this, 1);
	}

	@Override
	protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		hatch(level, pos);
	}

	@Override
	protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		hatch(level, pos);
	}

	/**
	 * The egg is removed first, so the dwarf stands in free space. Spawning runs finalizeSpawn,
	 * which rolls the dwarf's variant.
	 */
	private void hatch(ServerLevel level, BlockPos pos) {
		// The scheduled tick and a random tick can both reach this; whichever runs second finds
		// another block and stops.
		if (level.getBlockState(pos).getBlock() != this) return;
		// The false argument marks the removal as not caused by a move.
		level.removeBlock(pos, false);
		dwarf.get().spawn(level, pos, MobSpawnType.STRUCTURE);
	}
}
