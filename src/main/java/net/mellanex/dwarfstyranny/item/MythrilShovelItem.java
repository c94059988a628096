/*
 * Builds the mythril shovel on the shared mythril tier, with 2.5 base attack damage added to the
 * tier bonus and an attack speed modifier of -3.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ShovelItem;

/**
 * Mythril shovel, on the mythril tier of MythrilPickaxeItem. MythrilToolBalance weakens it once
 * it is corroded.
 */
public class MythrilShovelItem extends ShovelItem {
	public MythrilShovelItem() {
		super(MythrilPickaxeItem.TIER, new Item.Properties().attributes(ShovelItem.createAttributes(MythrilPickaxeItem.TIER, 2.5F, -3.0F)));
	}
}
