/*
 * Handles a right-click on a mythril tank block with an empty portable tank in hand. If the
 * block's gas column holds at least FILL_COST gas, the server drains that much and swaps one empty
 * tank for a filled one, then awards an advancement.
 */
package net.mellanex.dwarfstyranny.gas;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.block.entity.MythrilTankBlockEntity;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;

/** Fills an empty portable tank from a mythril tank column. */
@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class GasTankInteractions {
	public static final int FILL_COST = 300;

	@SubscribeEvent
	public static void fill(PlayerInteractEvent.RightClickBlock event) {
		ItemStack held = event.getItemStack();
		Level level = event.getLevel();
		if (!held.is(DwarfsTyrannyModItems.EMPTY_TANK.get()))
			return;
		if (!(level.getBlockEntity(event.getPos()) instanceof MythrilTankBlockEntity))
			return;
		// Once both the item and the block match, the click is cancelled on both sides, even when
		// the fill then fails.
		event.setCanceled(true);

		GasColumn column = GasColumn.at(level, event.getPos());
		if (column.amount(level) < FILL_COST) {
			event.setCancellationResult(InteractionResult.FAIL);
			return;
		}
		event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
		// The client only reports success; only the server moves gas and edits the inventory.
		if (level.isClientSide)
			return;

		// The column is drained in units, 300 × 40 = 12000, and the filled tank is handed out only
		// when exactly that many came back.
		int extracted = column.extract(level, FILL_COST * GasSettings.UNITS_PER_GAS);
		if (extracted != FILL_COST * GasSettings.UNITS_PER_GAS)
			return;
		ItemStack filled = new ItemStack(DwarfsTyrannyModItems.GAS_TANK.get());
		held.shrink(1);
		Player player = event.getEntity();
		// A stack of one is replaced in the hand. Otherwise the filled tank goes into the
		// inventory, or drops at the player when the inventory is full.
		if (held.isEmpty())
			player.setItemInHand(event.getHand(), filled);
		else if (!player.getInventory().add(filled))
			player.drop(filled, false);
		player.getInventory().setChanged();
		ModAdvancements.award(player, "portable_pressure");
	}

}
