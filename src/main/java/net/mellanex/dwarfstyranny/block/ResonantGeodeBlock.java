/*
 * Block side of a geode that opens over several strikes: both use paths forward to
 * ResonantGeodeBlockEntity.strike, which handles the cracks, the opening and the gem. A closed
 * geode reacts only to an opening tool, an open one to any use, with or without an item. The
 * constructor is protected, so instances come from subclasses or this package, which supply the
 * properties.
 */
package net.mellanex.dwarfstyranny.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.mellanex.dwarfstyranny.block.entity.ResonantGeodeBlockEntity;

/**
 * A geode struck open with a pickaxe. The block entity tracks the cracks and the gem; OPEN is set
 * by it on the final strike. Once open, any use collects the gem.
 */
public class ResonantGeodeBlock extends Block implements EntityBlock {
	/**
	 * A mod-defined boolean property named open, not one of the vanilla ones.
	 */
	public static final BooleanProperty OPEN = BooleanProperty.create("open");

	protected ResonantGeodeBlock(BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(stateDefinition.any().setValue(OPEN, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(OPEN);
	}

	@Override
	protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
		// Passes when there is no block entity, or when the geode is still closed and the held
		// item is not an opening tool. Example: any item used on an open geode goes on to strike.
		if (!(level.getBlockEntity(pos) instanceof ResonantGeodeBlockEntity geode)
				|| !geode.isOpen() && !ResonantGeodeBlockEntity.isOpeningTool(stack)) {
			return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		}
		// strike itself works only on the server.
		geode.strike(player, hand, hitResult);
		// Success on the client as well, so the hand swings and the interaction reaches the
		// server.
		return ItemInteractionResult.sidedSuccess(level.isClientSide);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
		// Empty-handed use does nothing on a closed geode, so bare hands can never open it.
		if (!(level.getBlockEntity(pos) instanceof ResonantGeodeBlockEntity geode) || !geode.isOpen()) {
			return InteractionResult.PASS;
		}
		// This path has no hand parameter, so strike is given the main hand.
		geode.strike(player, InteractionHand.MAIN_HAND, hitResult);
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new ResonantGeodeBlockEntity(pos, state);
	}
}
