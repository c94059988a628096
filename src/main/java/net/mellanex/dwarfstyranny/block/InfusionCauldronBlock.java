/*
 * Cauldron block with a STAGE property, driven by item use and by a block entity ticked on the
 * server. Use picks an action by stage and held item. A water bucket fills it when empty. A glass
 * bottle takes a brew when ready, tagging the bottle with the stored ingredient id. Any other item
 * at stage 1 starts an infusion if the server's infusion data gives it a colour. The ingredient id
 * is kept as a string in the block entity's persistent data, written when the infusion starts and
 * read at each bottling.
 */
package net.mellanex.dwarfstyranny.block;

import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.block.entity.InfusionCauldronBlockEntity;
import net.mellanex.dwarfstyranny.deepbrew.DeepbrewInfusionManager;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.mellanex.dwarfstyranny.item.DeepbrewBottleItem;

/**
 * Deepbrew cauldron. A water bucket fills it (stage 1), an ingredient starts the infusion (2),
 * the block entity finishes it (3), and each glass bottle takes one brew (4, 5, then empty).
 */
public class InfusionCauldronBlock extends Block implements EntityBlock {
	/**
	 * 0 empty, 1 water, 2 infusing, 3 ready and full, 4 and 5 ready after one and two bottles.
	 */
	public static final IntegerProperty STAGE = IntegerProperty.create("stage", 0, 5);
	/**
	 * Key in the block entity's persistent data under which the ingredient's item id is kept as a
	 * string.
	 */
	private static final String INGREDIENT = "DwarfsTyrannyDeepbrewIngredient";
	/**
	 * A full block hollowed out above 4 pixels, with 2-pixel walls.
	 */
	private static final VoxelShape SHAPE = Shapes.join(Shapes.block(), box(2, 4, 2, 14, 16, 14), BooleanOp.ONLY_FIRST);

	/**
	 * requiresCorrectToolForDrops means breaking it without the right tool drops nothing.
	 */
	public InfusionCauldronBlock() {
		super(BlockBehaviour.Properties.of()
				.sound(SoundType.METAL)
				.strength(2.0F)
				.requiresCorrectToolForDrops()
				.noOcclusion());
		registerDefaultState(stateDefinition.any().setValue(STAGE, 0));
	}

	/**
	 * All three ready stages can be bottled; stage 5 is the last bottle before the cauldron
	 * empties.
	 */
	public static boolean isReadyStage(int stage) {
		return stage >= 3 && stage <= 5;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(STAGE);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return SHAPE;
	}

	@Override
	protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
		// Without its block entity the cauldron does nothing and passes.
		if (!(level.getBlockEntity(pos) instanceof InfusionCauldronBlockEntity cauldron)) {
			return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		}
		int stage = state.getValue(STAGE);
		// Water only goes into an empty cauldron, so a bucket used at any other stage falls
		// through.
		if (stage == 0 && stack.is(Items.WATER_BUCKET)) {
			if (!level.isClientSide) {
				// createFilledResult turns one bucket into an empty one in survival, and in
				// creative keeps the full bucket.
				player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player, new ItemStack(Items.BUCKET)));
				cauldron.fillWithWater();
				level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1.0F, 1.0F);
			}
			return ItemInteractionResult.sidedSuccess(level.isClientSide);
		}
		// Bottling needs a ready stage; a bottle at stages 0 to 2 falls through to the pass at the
		// end.
		if (isReadyStage(stage) && stack.is(Items.GLASS_BOTTLE)) {
			if (!level.isClientSide) {
				ItemStack bottle = new ItemStack(DwarfsTyrannyModItems.DEEPBREW_BOTTLE.get());
				// Read before takeBottle, which may empty the cauldron.
				ResourceLocation ingredient = ResourceLocation.tryParse(cauldron.getPersistentData().getString(INGREDIENT));
				// A stored string that fails to parse leaves the bottle with no ingredient.
				if (ingredient != null) DeepbrewBottleItem.setIngredient(bottle, ingredient);
				cauldron.takeBottle();
				// The held stack is swapped for the filled bottle, or the bottle is added beside
				// it when the stack had more than one.
				player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player, bottle));
				level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 1.0F, 1.0F);
			}
			return ItemInteractionResult.sidedSuccess(level.isClientSide);
		}
		// Any non-empty item at stage 1 is tried as an ingredient. The same item at stages 0 or 2
		// passes.
		if (stage == 1 && !stack.isEmpty()) {
			// Only the server knows the infusion data, so the client just swings.
			if (!(level instanceof ServerLevel serverLevel)) return ItemInteractionResult.SUCCESS;
			OptionalInt color = DeepbrewInfusionManager.getInfusionColor(serverLevel, stack);
			// An item without an infusion colour passes, so the cauldron stays at stage 1.
			if (color.isEmpty()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
			// The owner and ingredient are read when the infusion finishes, for master_brewer.
			ModAdvancements.own(cauldron, player);
			// The ingredient id is written before the infusion starts, so the finished brew and
			// every bottle read this id.
			cauldron.getPersistentData().putString(INGREDIENT, BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
			cauldron.startInfusion(level, color.getAsInt());
			// One item is used up after the infusion starts, except for a player with infinite
			// materials.
			stack.consume(1, player);
			level.playSound(null, pos, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 1.0F, 1.0F);
			// CONSUME is returned directly, since this branch only runs on the server.
			return ItemInteractionResult.CONSUME;
		}
		// Every other pairing of stage and item leaves the use to the default interaction.
		return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new InfusionCauldronBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// Only the server ticks, so the stage moves forward there and reaches clients through the
		// block state.
		return level.isClientSide ? null : (tickLevel, pos, tickState, blockEntity) -> {
			if (blockEntity instanceof InfusionCauldronBlockEntity cauldron) InfusionCauldronBlockEntity.serverTick(tickLevel, pos, tickState, cauldron);
		};
	}
}
