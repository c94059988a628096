/*
 * Defines the pet rock: a small block that does not block light, whose horizontal FACING picks its
 * hit box and follows rotation and mirroring. Its block entity holds the painting and the waxed
 * flag. Using the rock on the server opens the block entity's menu and sends the position and
 * painting to the client. A honeycomb sets the waxed flag, after which both interactions pass.
 * Both handlers read the block entity at the clicked position, so a rock without one does nothing.
 */
package net.mellanex.dwarfstyranny.petrock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A small rock made of a base block, with a face that can be painted. FACING is the direction the
 * painted face looks; using the rock opens the paint editor, and a honeycomb waxes it for good.
 */
public class PetRockBlock extends Block implements EntityBlock {
	/**
	 * Only the four horizontal directions are allowed, so getShape only has to tell the Z axis
	 * from the X axis.
	 */
	public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
	/**
	 * 8 pixels wide, 6 high and 6 deep. The face looking north lies at z = 5/16, where the renderer
	 * draws the painting.
	 */
	private static final VoxelShape SHAPE_NORTH_SOUTH = box(4, 0, 5, 12, 6, 11);
	/**
	 * The same box turned a quarter: 6 wide in x and 8 in z, for rocks facing east or west.
	 */
	private static final VoxelShape SHAPE_EAST_WEST = box(5, 0, 4, 11, 6, 12);

	/**
	 * The value is stored as given; only getFallbackName reads it.
	 */
	private final String fallbackName;

	public PetRockBlock(String fallbackName, Block baseBlock) {
		// Looks and sounds like its base block, but breaks as easily as a flower pot.
		super(BlockBehaviour.Properties.of()
				.mapColor(baseBlock.defaultMapColor())
				.sound(baseBlock.defaultBlockState().getSoundType())
				.strength(0.5F)
				.noOcclusion());
		this.fallbackName = fallbackName;
		// North is the facing until getStateForPlacement picks one, for example in a state created
		// without a placer.
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	/**
	 * Shown when no translation exists for the rock's name.
	 */
	public String getFallbackName() {
		return fallbackName;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	/**
	 * For example, a player looking north places a rock whose face points south, toward them.
	 */
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// The painted face looks back at the placer.
		return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		// The rotation turns FACING; CLOCKWISE_90 takes north to east, which also switches
		// getShape to the east-west box.
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		// Mirror.getRotation gives a half turn when the mirror crosses the facing's axis and no
		// turn otherwise, so the face either flips to its opposite or stays as it is.
		return state.rotate(mirror.getRotation(state.getValue(FACING)));
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// North and south use the box that is 8 wide in x, and east and west use the turned one,
		// so the painted face always lies on the long side.
		return state.getValue(FACING).getAxis() == Direction.Axis.Z ? SHAPE_NORTH_SOUTH : SHAPE_EAST_WEST;
	}

	@Override
	protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
		// Anything but a honeycomb, a missing block entity or a rock already waxed passes, which
		// lets the block's default use run and open the editor for an unwaxed rock.
		if (!stack.is(Items.HONEYCOMB) || !(level.getBlockEntity(pos) instanceof PetRockBlockEntity petRock) || petRock.isWaxed()) {
			return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		}
		// Only the server changes state and plays the sound. The client still returns success, so
		// the hand swings at once.
		if (!level.isClientSide) {
			petRock.setWaxed(true);
			// consume removes one honeycomb but leaves a creative player's stack unchanged.
			stack.consume(1, player);
			// With a null player the sound goes to everyone nearby, the player who waxed included.
			level.playSound(null, pos, SoundEvents.HONEYCOMB_WAX_ON, SoundSource.BLOCKS, 1.0F, 1.0F);
		}
		return ItemInteractionResult.sidedSuccess(level.isClientSide);
	}

	/**
	 * Opens the paint editor. The buffer holds the position, then the painting, in the order
	 * PetRockGuiMenu reads them. A waxed rock opens nothing.
	 */
	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
		// Waxed rocks pass here as well, so their painting can no longer be edited.
		if (!(level.getBlockEntity(pos) instanceof PetRockBlockEntity petRock) || petRock.isWaxed()) {
			return InteractionResult.PASS;
		}
		// openMenu runs only on the server; the client only reports success.
		if (player instanceof ServerPlayer serverPlayer) {
			serverPlayer.openMenu(petRock, buffer -> {
				buffer.writeBlockPos(pos);
				// writeByteArray writes the length first, so the menu reads back exactly this
				// painting whatever its size.
				buffer.writeByteArray(petRock.getPainting());
			});
		}
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// Every pet rock gets a block entity; both interactions above depend on it being present.
		return new PetRockBlockEntity(pos, state);
	}
}
