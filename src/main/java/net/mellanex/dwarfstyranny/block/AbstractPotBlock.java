/*
 * Base for the storage pots: a breakable, non-occluding block that sends every use to
 * PlaceInPotProcedure on the server. Uses with an item and with an empty hand both reach the same
 * procedure, and the empty stack is what marks a take-out. When the block is replaced, the stored
 * items drop through the vanilla container helper.
 */
package net.mellanex.dwarfstyranny.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.mellanex.dwarfstyranny.procedures.PlaceInPotProcedure;

/**
 * Storage pot without a screen: a held item goes in one at a time, an empty hand takes everything
 * out. Each size passes its own shape and creates its own block entity.
 */
public abstract class AbstractPotBlock extends Block implements EntityBlock {
	/**
	 * One shape serves as both outline and collision, since the default collision shape of a
	 * colliding block is its outline shape.
	 */
	private final VoxelShape shape;

	protected AbstractPotBlock(VoxelShape shape) {
		super(BlockBehaviour.Properties.of()
				.sound(SoundType.DECORATED_POT)
				.strength(0.5F)
				.noOcclusion());
		this.shape = shape;
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return shape;
	}

	@Override
	protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
		// An empty hand passes to the default interaction, so the empty-hand case is handled only
		// in useWithoutItem.
		if (stack.isEmpty()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		if (level instanceof ServerLevel serverLevel) PlaceInPotProcedure.interact(serverLevel, pos, player, stack);
		// The client gets SUCCESS and swings the arm; the server gets CONSUME once the procedure
		// has run.
		return ItemInteractionResult.sidedSuccess(level.isClientSide);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
		if (level instanceof ServerLevel serverLevel) PlaceInPotProcedure.interact(serverLevel, pos, player, ItemStack.EMPTY);
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		// This must run before super.onRemove removes the block entity. It only drops when the
		// block itself changes and the block entity is a Container.
		Containers.dropContentsOnDestroy(state, newState, level, pos);
		super.onRemove(state, level, pos, newState, movedByPiston);
	}
}
