/*
 * Handles an item being used on a block. If the clicked block holds a ResonantGeodeBlockEntity,
 * the click goes to the geode's strike with the player, the hand and a hit result rebuilt from the
 * context.
 */
package net.mellanex.dwarfstyranny.procedures;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.mellanex.dwarfstyranny.block.entity.ResonantGeodeBlockEntity;

public class GeodeOpeningProcedure {

	public static InteractionResult use(
			UseOnContext context) {

		if (context.getLevel().getBlockEntity(
				context.getClickedPos()) instanceof ResonantGeodeBlockEntity geode) {

			geode.strike(
					context.getPlayer(),
					context.getHand(),
					new BlockHitResult(
							context.getClickLocation(),
							context.getClickedFace(),
							context.getClickedPos(),
							context.isInside()
					)
			);

			// sidedSuccess gives SUCCESS on the client and CONSUME on the server; PASS below
			// leaves clicks on any other block to other handlers.
			return InteractionResult.sidedSuccess(
					context.getLevel().isClientSide
			);
		}

		return InteractionResult.PASS;
	}

	public static void execute(LevelAccessor world, double x, double y, double z, BlockState state, ItemStack heldItem) {
	}
}
