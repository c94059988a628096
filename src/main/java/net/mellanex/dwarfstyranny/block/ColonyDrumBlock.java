/*
 * Facing, non-occluding wooden drum with a block entity. On the server an empty-hand use asks the
 * block entity to strike. The block entity answers block event 1 through triggerEvent, which is
 * how clients learn of a strike. The block has no ticker, so all its timing lives in the block
 * entity.
 */
package net.mellanex.dwarfstyranny.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.mellanex.dwarfstyranny.block.entity.ColonyDrumBlockEntity;

/**
 * The colony's drum. Striking it gathers the dwarves bound to it. The renderer draws both drum
 * halves, so the block itself has no chunk model.
 */
public class ColonyDrumBlock extends Block implements EntityBlock {
	public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

	/**
	 * It uses no occlusion, so neighbours still render faces behind the drum.
	 */
	public ColonyDrumBlock() {
		super(BlockBehaviour.Properties.of()
				.sound(SoundType.WOOD)
				.strength(2.0F)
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

	@Override
	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.ENTITYBLOCK_ANIMATED;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
		// The block entity keeps the cooldown and plays the sound.
		if (!level.isClientSide && level.getBlockEntity(pos) instanceof ColonyDrumBlockEntity drum) drum.strike();
		// The client gets SUCCESS to swing the arm without striking, and the server gets CONSUME.
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	/**
	 * Hands block event 1 (a strike) to the block entity. Returning true on the server is what
	 * sends the event on to clients.
	 */
	@Override
	protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) {
		super.triggerEvent(state, level, pos, id, param);
		BlockEntity blockEntity = level.getBlockEntity(pos);
		// The result of the base method is ignored; a missing block entity gives false, so nothing
		// is sent on.
		return blockEntity != null && blockEntity.triggerEvent(id, param);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new ColonyDrumBlockEntity(pos, state);
	}
}
