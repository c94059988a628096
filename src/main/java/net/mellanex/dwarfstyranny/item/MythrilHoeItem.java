/*
 * Builds the mythril hoe on the shared mythril tier, with a base attack damage of -2 added to the
 * tier bonus and an attack speed modifier of 0.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;

/**
 * Mythril hoe, on the mythril tier of MythrilPickaxeItem. MythrilToolBalance weakens it once
 * it is corroded.
 */
public class MythrilHoeItem extends HoeItem {
	public MythrilHoeItem() {
		super(MythrilPickaxeItem.TIER, new Item.Properties().attributes(HoeItem.createAttributes(MythrilPickaxeItem.TIER, -2.0F, 0.0F)));
	}
}
