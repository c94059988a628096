/*
 * Shows a mythril tank's gas fill as a bar under its inventory icon and adds the stored amount and
 * capacity, plus advanced lines, to its tooltip.
 */
package net.mellanex.dwarfstyranny.client;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.mellanex.dwarfstyranny.gas.GasSettings;
import net.mellanex.dwarfstyranny.gas.MythrilTankItemGas;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class MythrilTankItemDisplay {
	@SubscribeEvent
	public static void decorations(RegisterItemDecorationsEvent event) {
		event.register(DwarfsTyrannyModItems.MYTHRIL_TANK.get(), (graphics, font, stack, x, y) -> {
			int amount = MythrilTankItemGas.amount(stack);
			// Bar width scales to 13 pixels: empty gives 0, full gives 13, half full gives 6.5,
			// which rounds to 7.
			int width = Math.round(13.0F * amount / GasSettings.TANK_CAPACITY);
			graphics.pose().pushPose();
			// Raising z by 200 draws the bar above the item model.
			graphics.pose().translate(0.0F, 0.0F, 200.0F);
			// Black 13×2 backdrop; the coloured fill below covers only its top row.
			graphics.fill(x + 2, y + 13, x + 15, y + 15, 0xFF000000);
			if (width > 0)
				graphics.fill(x + 2, y + 13, x + 2 + width, y + 14, 0xFFC480FF);
			graphics.pose().popPose();
			// Returning true reports that the decoration was drawn.
			return true;
		});
	}

	@SubscribeEvent
	public static void tooltip(ItemTooltipEvent event) {
		if (event.getItemStack().is(DwarfsTyrannyModItems.MYTHRIL_TANK.get())) {
			event.getToolTip()
					.add(Component.translatable("tooltip.dwarfs_tyranny.flamethrower.fuel",
							MythrilTankItemGas.amount(event.getItemStack()), GasSettings.TANK_CAPACITY).withStyle(ChatFormatting.LIGHT_PURPLE));
			AdvancedTooltips.append(event.getToolTip(), "tooltip.dwarfs_tyranny.mythril_tank.1",
					"tooltip.dwarfs_tyranny.mythril_tank.2", "tooltip.dwarfs_tyranny.mythril_tank.3");
		}
	}

}
