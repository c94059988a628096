/*
 * Builds the mythril sword on the shared mythril tier, with 4 base attack damage added to the tier
 * bonus and an attack speed modifier of -2.4.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;

/**
 * Mythril sword, on the mythril tier of MythrilPickaxeItem. MythrilToolBalance weakens it once
 * it is corroded.
 */
public class MythrilSwordItem extends SwordItem {
	public MythrilSwordItem() {
		super(MythrilPickaxeItem.TIER, new Item.Properties().attributes(SwordItem.createAttributes(MythrilPickaxeItem.TIER, 4, -2.4F)));
	}
}
