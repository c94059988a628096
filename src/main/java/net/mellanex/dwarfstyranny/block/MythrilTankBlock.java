/*
 * Block side of stackable gas tanks. PART is recomputed from the tanks directly above and below
 * whenever they change, and each block entity keeps its own units while GasColumn handles the
 * shared column. Gas survives breaking in two steps: onRemove first spills what the neighbouring
 * tanks can take, then getDrops writes the remainder into the dropped item, and setPlacedBy puts
 * an item's units back into the new tank. Every server tick calls syncGas on each tank, and
 * comparators read the fill of the whole column.
 */
package net.mellanex.dwarfstyranny.block;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.mellanex.dwarfstyranny.block.entity.MythrilTankBlockEntity;
import net.mellanex.dwarfstyranny.gas.GasColumn;
import net.mellanex.dwarfstyranny.gas.GasSettings;
import net.mellanex.dwarfstyranny.gas.MythrilTankItemGas;

/**
 * Gas storage. Tanks stacked vertically form one column (GasColumn) and connect only through
 * their top and bottom faces.
 */
public class MythrilTankBlock extends GasBlock implements EntityBlock {
	public static final EnumProperty<Part> PART = EnumProperty.create("part", Part.class);

	/**
	 * Where a tank sits in its column. DOWN is the bottom end and UP the top end; a lone tank is
	 * both, an interior one neither.
	 */
	public enum Part implements StringRepresentable {
		SINGLE,
		DOWN,
		MIDDLE,
		UP;

		@Override
		public String getSerializedName() {
			// The lower-case enum name is the blockstate value, so MIDDLE is stored as middle.
			return name().toLowerCase(Locale.ROOT);
		}
	}

	public MythrilTankBlock() {
		// See-through, so the gas drawn inside stays visible.
		super(machineProperties().noOcclusion());
		// SINGLE is only a default; placement and shape updates set the real part.
		registerDefaultState(stateDefinition.any().setValue(PART, Part.SINGLE));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(PART);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// The new tank computes its part from tanks already above and below; those tanks update
		// their own part through updateShape.
		return defaultBlockState().setValue(PART, partAt(context.getLevel(), context.getClickedPos()));
	}

	@Override
	protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
		// Only the tanks above and below decide the part.
		return direction.getAxis() == Direction.Axis.Y ? state.setValue(PART, partAt(level, pos)) : state;
	}

	private static Part partAt(BlockGetter level, BlockPos pos) {
		boolean below = level.getBlockState(pos.below()).getBlock() instanceof MythrilTankBlock;
		boolean above = level.getBlockState(pos.above()).getBlock() instanceof MythrilTankBlock;
		// Example: tanks below and above give MIDDLE, only below gives UP (the top end), only
		// above gives DOWN (the bottom end), neither gives SINGLE.
		if (below) return above ? Part.MIDDLE : Part.UP;
		return above ? Part.DOWN : Part.SINGLE;
	}

	/**
	 * A tank item carries the gas of the tank it was broken from.
	 */
	@Override
	public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
		super.setPlacedBy(level, pos, state, placer, stack);
		// Server only; the units read from the item are added to this tank through insertLocal.
		if (!level.isClientSide && level.getBlockEntity(pos) instanceof MythrilTankBlockEntity tank) {
			tank.insertLocal(MythrilTankItemGas.units(stack));
		}
	}

	/**
	 * The gas moves into the tanks touching this one from below and above. What they cannot take
	 * stays in the block entity, so the dropped tank item carries it (getDrops).
	 */
	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		// A same-block state change, such as a PART update, keeps the block entity, so gas is
		// moved only when the tank really goes away.
		if (!level.isClientSide && newState.getBlock() != state.getBlock()
				&& level.getBlockEntity(pos) instanceof MythrilTankBlockEntity tank) {
			// leftover is computed before preserveOnRemoval moves any gas. Example: 1000 local
			// units with 600 free units around leave 400; with 1200 free units around, the max
			// clamps it to 0.
			int leftover = (int) Math.max(0L, tank.getLocalGasUnits() - roomAround(level, pos));
			// Runs before super removes the block entity; the tank cannot be drained afterwards.
			GasColumn.preserveOnRemoval(level, pos, tank);
			// The leftover computed beforehand is inserted back, so the block entity holds it when
			// getDrops runs.
			tank.insertLocal(leftover);
		}
		super.onRemove(state, level, pos, newState, movedByPiston);
	}

	/**
	 * Free units in the contiguous tanks directly below and above, the same tanks that
	 * GasColumn.preserveOnRemoval fills.
	 */
	private static long roomAround(Level level, BlockPos removed) {
		long room = 0L;
		// Each direction walks outward until it meets an unloaded chunk, a block that is not a
		// tank or a tank without its block entity; hasChunkAt is checked first so the walk never
		// reaches into unloaded chunks.
		for (Direction direction : new Direction[] { Direction.DOWN, Direction.UP }) {
			for (BlockPos pos = removed.relative(direction);
					level.hasChunkAt(pos) && level.getBlockState(pos).getBlock() instanceof MythrilTankBlock
							&& level.getBlockEntity(pos) instanceof MythrilTankBlockEntity neighbor;
					pos = pos.relative(direction)) {
				// Free room of one tank is TANK_CAPACITY times UNITS_PER_GAS minus its current
				// units. Example: with a full tank worth 1000 units, two tanks holding 0 and 250
				// add 1750.
				room += GasSettings.TANK_CAPACITY * GasSettings.UNITS_PER_GAS - neighbor.getLocalGasUnits();
			}
		}
		return room;
	}

	@Override
	protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
		List<ItemStack> drops = super.getDrops(state, params);
		// Without a block entity in the loot parameters, the drops are returned as they are.
		if (params.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof MythrilTankBlockEntity tank) {
			for (ItemStack drop : drops) {
				// Only the first drop that is this block's item receives the units, so the gas
				// lands in one item even if several drop.
				if (drop.is(asItem())) {
					MythrilTankItemGas.storeUnits(drop, tank.getLocalGasUnits());
					break;
				}
			}
		}
		return drops;
	}

	@Override
	protected boolean hasAnalogOutputSignal(BlockState state) {
		return true;
	}

	/**
	 * Fill of the whole column, 0 to 15, rounded down.
	 */
	@Override
	protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
		if (!(level.getBlockEntity(pos) instanceof MythrilTankBlockEntity tank)) return 0;
		long capacity = tank.getColumnCapacity();
		// Multiplying before dividing in long arithmetic keeps small fills exact until the final
		// rounding, and a capacity of 0 gives 0 instead of a division by zero. Example: a column
		// holding 400 of 1000 units gives 15 × 400 / 1000 = 6.
		return capacity <= 0L ? 0 : (int) (15L * tank.getColumnGasAmount() / capacity);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new MythrilTankBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// No ticker on the client; on the server every tick calls syncGas.
		return level.isClientSide ? null : (tickLevel, pos, tickState, blockEntity) -> {
			if (blockEntity instanceof MythrilTankBlockEntity tank) tank.syncGas();
		};
	}
}
