/*
 * Facing table whose block entity holds the slots and is ticked on the server only. On the server
 * an empty-hand use opens EngravingTableGuiMenu. The server builds the menu from a fresh buffer
 * holding the table's position, and NeoForge's openMenu with a BlockPos sends the same position to
 * the client. Replacing the block asks the block entity to drop what it holds.
 */
package net.mellanex.dwarfstyranny.block;

import io.netty.buffer.Unpooled;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.mellanex.dwarfstyranny.block.entity.EngravingDisplayBlockEntity;
import net.mellanex.dwarfstyranny.world.inventory.EngravingTableGuiMenu;

/**
 * Rune engraving table. Its block entity (EngravingDisplayBlockEntity) holds the gems and the
 * blank rune and runs the fusion; the menu only shows and fills those slots.
 */
public class EngravingTableBlock extends Block implements EntityBlock {
	public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

	/**
	 * requiresCorrectToolForDrops means breaking it without the right tool drops nothing.
	 */
	public EngravingTableBlock() {
		super(BlockBehaviour.Properties.of()
				.sound(SoundType.STONE)
				.strength(2.5F, 6.0F)
				.requiresCorrectToolForDrops()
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
		// Mirroring becomes a half turn only when it flips the facing axis.
		return state.rotate(mirror.getRotation(state.getValue(FACING)));
	}

	/**
	 * The menu reads the table's position from its buffer, on the server as on the client.
	 */
	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
		// The menu opens only for a server player and only while the table's block entity is
		// present.
		if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof EngravingDisplayBlockEntity) {
			// The block's name becomes the screen title. Passing pos writes it into the data sent
			// to the client, which builds its own menu from that.
			serverPlayer.openMenu(new SimpleMenuProvider(
					(id, inventory, menuPlayer) -> new EngravingTableGuiMenu(id, inventory, new FriendlyByteBuf(Unpooled.buffer()).writeBlockPos(pos)),
					getName()), pos);
		}
		// This returns success even when no menu opened, such as when the block entity is missing.
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		// Only a real block change drops the contents, not a rotation.
		if (newState.getBlock() != state.getBlock() && level.getBlockEntity(pos) instanceof EngravingDisplayBlockEntity table) {
			table.dropContents();
		}
		super.onRemove(state, level, pos, newState, movedByPiston);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new EngravingDisplayBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// The fusion ticks only on the server, so clients just see the results that are synced to
		// them.
		return level.isClientSide ? null : (tickLevel, pos, tickState, blockEntity) -> {
			if (blockEntity instanceof EngravingDisplayBlockEntity table) EngravingDisplayBlockEntity.serverTick(tickLevel, pos, tickState, table);
		};
	}
}
