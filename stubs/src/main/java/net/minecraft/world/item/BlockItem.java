// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BlockItem extends Item {
	private final Block block;

	public BlockItem(Block block, Properties properties) {
		super(properties);
		this.block = block;
		// Stand-in: every block item maps its block to itself here (the game does it at registration).
		registerBlocks(BY_BLOCK, this);
	}

	public Block getBlock() {
		return block;
	}

	public void registerBlocks(Map<Block, Item> map, Item item) {
		map.put(block, item);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		// A failed placement never falls back to use() for items with a food component, as the
		// game's BlockItem does.
		return place(new BlockPlaceContext(context));
	}

	/** Places the block: state for placement, setBlock, setPlacedBy, then the placement event; one item is used. */
	public InteractionResult place(BlockPlaceContext context) {
		if (!context.canPlace()) return InteractionResult.FAIL;
		BlockPlaceContext placeContext = updatePlacementContext(context);
		if (placeContext == null) return InteractionResult.FAIL;
		BlockState state = getPlacementState(placeContext);
		if (state == null) return InteractionResult.FAIL;
		Level level = placeContext.getLevel();
		BlockPos pos = placeContext.getClickedPos();
		Player player = placeContext.getPlayer();
		ItemStack stack = placeContext.getItemInHand();
		BlockState old = level.getBlockState(pos);
		BlockState against = level.getBlockState(placeContext.replacingClickedOnBlock() ? pos : pos.relative(placeContext.getClickedFace().getOpposite()));
		if (!level.setBlock(pos, state, Block.UPDATE_ALL_IMMEDIATE)) return InteractionResult.FAIL;
		BlockState placed = level.getBlockState(pos);
		if (placed.is(state.getBlock())) {
			BlockEntity blockEntity = level.getBlockEntity(pos);
			if (blockEntity != null) {
				blockEntity.applyComponentsFromItemStack(stack);
				blockEntity.setChanged();
			}
			placed.getBlock().setPlacedBy(level, pos, placed, player, stack);
		}
		// No place sound or game event here; NeoForge posts this event from ItemStack.useOn with
		// block snapshots, not from place.
		if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, placed, against, player)).isCanceled()) {
			level.setBlock(pos, old, Block.UPDATE_ALL_IMMEDIATE);
			return InteractionResult.FAIL;
		}
		stack.consume(1, player);
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	public BlockPlaceContext updatePlacementContext(BlockPlaceContext context) {
		return context;
	}

	protected BlockState getPlacementState(BlockPlaceContext context) {
		BlockState state = block.getStateForPlacement(context);
		// Only survival is checked; the game also rejects states that would collide with entities.
		return state != null && state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
	}

	@Override
	public String getDescriptionId() {
		return block.getDescriptionId();
	}
}
