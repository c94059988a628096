/*
 * A single-stack item whose use passes the level, the player's position, the player and the held
 * stack to GeodeSensorActiveProcedure. It then reports the use as handled on both sides.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.mellanex.dwarfstyranny.procedures.GeodeSensorActiveProcedure;

/**
 * Geode sensor. Using it starts a search for geode ores around the player; the procedure does the
 * search, the beeping and the cooldown on the server.
 */
public class GeodeSensorItem extends Item {
	public GeodeSensorItem() {
		super(new Item.Properties().stacksTo(1));
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// The procedure is called on both client and server, so any split between the sides
		// happens inside it.
		GeodeSensorActiveProcedure.execute(level, player.getX(), player.getY(), player.getZ(), player, stack);
		// On the client this gives SUCCESS, which swings the arm, and on the server it gives
		// CONSUME.
		return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
	}
}
