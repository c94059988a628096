/*
 * Block side of the separator: useItemOn loads an ingredient into an empty wheel, useWithoutItem
 * either spins the wheel or, when sneaking, takes the ingredient back, and onRemove drops what is
 * stored. The block entity owns the ingredient, the rhythm logic and LIT; block events pass
 * through triggerEvent to it. Unlike the other machines it ticks on both sides, through separate
 * client and server tick methods.
 */
package net.mellanex.dwarfstyranny.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.mellanex.dwarfstyranny.block.entity.SeparatorBlockEntity;

/**
 * Reverse-crafting wheel. Using it with an item loads an ingredient, empty-handed use spins the
 * wheel in rhythm, and sneaking with an empty hand takes the ingredient back. LIT marks the
 * rhythm window.
 */
public class SeparatorBlock extends Block implements EntityBlock {
	public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
	public static final BooleanProperty LIT = BlockStateProperties.LIT;

	/**
	 * noOcclusion keeps neighbouring faces from being culled against this block.
	 */
	public SeparatorBlock() {
		super(BlockBehaviour.Properties.of()
				.sound(SoundType.METAL)
				.strength(3.0F, 6.0F)
				.requiresCorrectToolForDrops()
				.noOcclusion());
		registerDefaultState(stateDefinition.any()
				.setValue(FACING, Direction.NORTH)
				.setValue(LIT, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING, LIT);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// The front faces the placer: the player's horizontal facing, reversed.
		return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		return state.rotate(mirror.getRotation(state.getValue(FACING)));
	}

	@Override
	protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
		// Passes on an empty hand, a missing block entity or a wheel that already holds an
		// ingredient, so only one ingredient is loaded at a time.
		if (stack.isEmpty() || !(level.getBlockEntity(pos) instanceof SeparatorBlockEntity separator)
				|| !separator.getIngredient().isEmpty()) {
			return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		}
		// The client answers success without touching the block entity; the server makes the
		// decision.
		if (level.isClientSide) return ItemInteractionResult.SUCCESS;
		// Creative players keep their stack, and the flag is also handed to the block entity.
		boolean creative = player.getAbilities().instabuild;
		// If the block entity refuses the item, the held stack is left untouched and other
		// handling runs.
		if (!separator.insertIngredient(stack, creative)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		// The block entity stores a copy of the recipe's input count and leaves the held stack
		// alone, so that many are taken here.
		if (!creative) stack.shrink(separator.getIngredient().getCount());
		return ItemInteractionResult.CONSUME;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
		// Empty-handed use does nothing on an empty wheel.
		if (!(level.getBlockEntity(pos) instanceof SeparatorBlockEntity separator) || separator.getIngredient().isEmpty()) {
			return InteractionResult.PASS;
		}
		if (level.isClientSide) return InteractionResult.SUCCESS;
		// Sneaking takes priority over spinning.
		if (player.isShiftKeyDown()) {
			// CONSUME when the ingredient went back, PASS if the block entity refused.
			return separator.returnIngredientToWorld() ? InteractionResult.CONSUME : InteractionResult.PASS;
		}
		// Each empty-handed use is one spin; the block entity decides whether it counts.
		return separator.interactSpin(player) ? InteractionResult.CONSUME : InteractionResult.PASS;
	}

	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		// Only a real block change drops the stored item; a LIT or FACING change keeps the block
		// entity and its contents.
		if (newState.getBlock() != state.getBlock() && level.getBlockEntity(pos) instanceof SeparatorBlockEntity separator) {
			separator.dropStoredItem();
		}
		super.onRemove(state, level, pos, newState, movedByPiston);
	}

	/**
	 * Hands the feedback events (1 early click, 2 hit) to the block entity. Returning true on the
	 * server is what sends them on to clients.
	 */
	@Override
	protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) {
		// super runs its own handling, but its result is ignored; the block entity's answer
		// decides.
		super.triggerEvent(state, level, pos, id, param);
		BlockEntity blockEntity = level.getBlockEntity(pos);
		// With no block entity the method returns false, so the event is not sent on.
		return blockEntity != null && blockEntity.triggerEvent(id, param);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new SeparatorBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// The client gets its own ticker, unlike the other machines in this package.
		if (level.isClientSide) {
			return (tickLevel, pos, tickState, blockEntity) -> {
				// Both tickers check the block entity's type themselves and call static tick
				// methods with the level, position and state passed in.
				if (blockEntity instanceof SeparatorBlockEntity separator) SeparatorBlockEntity.clientTick(tickLevel, pos, tickState, separator);
			};
		}
		return (tickLevel, pos, tickState, blockEntity) -> {
			if (blockEntity instanceof SeparatorBlockEntity separator) SeparatorBlockEntity.serverTick(tickLevel, pos, tickState, separator);
		};
	}
}
