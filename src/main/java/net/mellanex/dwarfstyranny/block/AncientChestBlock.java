/*
 * Facing chest whose block entity holds the items and an optional rune, and which is drawn
 * entirely by a block entity renderer. Use with a rune fills the empty rune slot. Every other use
 * falls through to the empty-hand path, which either pops the rune back to a sneaking player or
 * opens the menu. Block events carry the lid state to clients, and the lid only ticks on the
 * client. Breaking it drops both the items and the rune.
 */
package net.mellanex.dwarfstyranny.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.block.entity.AncientChestBlockEntity;

/**
 * Rune chest. Using it with a chest rune sets the rune, sneaking with an empty hand takes the rune
 * back, and any other use opens the chest. The renderer draws the whole chest.
 */
public class AncientChestBlock extends Block implements EntityBlock {
	public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
	/**
	 * Inset one pixel on each side and 14 pixels tall.
	 */
	private static final VoxelShape SHAPE = box(1, 0, 1, 15, 14, 15);

	/**
	 * Hardness 2.5 with blast resistance 6, on a par with stone blocks.
	 */
	public AncientChestBlock() {
		super(BlockBehaviour.Properties.of()
				.sound(SoundType.STONE)
				.strength(2.5F, 6.0F)
				.noOcclusion());
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// The front faces the placer.
		return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		// Mirroring becomes a half turn only when it flips the facing axis, as with the other
		// facing blocks.
		return state.rotate(mirror.getRotation(state.getValue(FACING)));
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return SHAPE;
	}

	@Override
	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.ENTITYBLOCK_ANIMATED;
	}

	@Override
	protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
		// Passing to the default interaction makes useWithoutItem run. So a non-rune item, or a
		// rune when one is already set, opens the chest instead.
		if (!AncientChestBlockEntity.isRune(stack) || !(level.getBlockEntity(pos) instanceof AncientChestBlockEntity chest)
				|| !chest.getRuneStack().isEmpty()) {
			return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		}
		// When insertRune refuses, nothing is consumed, but the client still reports success.
		if (!level.isClientSide && chest.insertRune(stack)) {
			// Awarded before the stack shrinks, while it still names the rune.
			ModAdvancements.rune(player, stack, "chest");
			// consume leaves the stack alone for a player with infinite materials, such as one in
			// creative mode.
			stack.consume(1, player);
		}
		return ItemInteractionResult.sidedSuccess(level.isClientSide);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
		// Without this block entity the use passes, so nothing opens.
		if (!(level.getBlockEntity(pos) instanceof AncientChestBlockEntity chest)) return InteractionResult.PASS;
		// The client only reports success; the server alone changes the rune or opens the menu.
		if (level.isClientSide) return InteractionResult.SUCCESS;
		// Sneaking with no rune set still opens the chest.
		if (player.isShiftKeyDown() && !chest.getRuneStack().isEmpty()) {
			// Whatever does not fit in the inventory is dropped at the player.
			player.getInventory().placeItemBackInInventory(chest.takeRune());
		} else {
			// The chest block entity is its own MenuProvider.
			player.openMenu(chest);
		}
		return InteractionResult.CONSUME;
	}

	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		// Only a real block change drops anything, so a state-only change such as a rotation keeps
		// the contents.
		if (newState.getBlock() != state.getBlock() && level.getBlockEntity(pos) instanceof AncientChestBlockEntity chest) {
			Containers.dropContents(level, pos, chest);
			// The rune drops on its own, and an empty rune stack drops nothing.
			Block.popResource(level, pos, chest.getRuneStack());
		}
		super.onRemove(state, level, pos, newState, movedByPiston);
	}

	/**
	 * Hands the opener count (event 1) to the block entity. Returning true on the server is what
	 * sends it on to clients.
	 */
	@Override
	protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) {
		super.triggerEvent(state, level, pos, id, param);
		BlockEntity blockEntity = level.getBlockEntity(pos);
		// The base Block implementation returns false, so only the block entity's answer counts.
		return blockEntity != null && blockEntity.triggerEvent(id, param);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new AncientChestBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// Only the lid animation ticks, on the client.
		return !level.isClientSide ? null : (tickLevel, pos, tickState, blockEntity) -> {
			// Ticks only on the client, with the static tick taking the level and state from the
			// ticker call.
			if (blockEntity instanceof AncientChestBlockEntity chest) AncientChestBlockEntity.clientTick(tickLevel, pos, tickState, chest);
		};
	}
}
