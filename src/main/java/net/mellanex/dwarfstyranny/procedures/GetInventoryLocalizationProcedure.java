/*
 * Returns the vanilla inventory title, translated, as a plain string.
 */
package net.mellanex.dwarfstyranny.procedures;

import net.minecraft.network.chat.Component;

public class GetInventoryLocalizationProcedure {
	public static String execute() {
		return Component.translatable("container.inventory").getString();
	}
}
