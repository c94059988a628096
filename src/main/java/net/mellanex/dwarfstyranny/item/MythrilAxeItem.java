/*
 * Builds the mythril axe on the shared mythril tier, with 6 base attack damage added to the tier
 * bonus and an attack speed modifier of -3.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;

/**
 * Mythril axe, on the mythril tier of MythrilPickaxeItem. MythrilToolBalance weakens it once
 * it is corroded.
 */
public class MythrilAxeItem extends AxeItem {
	public MythrilAxeItem() {
		super(MythrilPickaxeItem.TIER, new Item.Properties().attributes(AxeItem.createAttributes(MythrilPickaxeItem.TIER, 6.0F, -3.0F)));
	}
}
