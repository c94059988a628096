/*
 * Defines the mythril pickaxe and holds TIER, which every mythril tool passes both to its
 * superclass and to createAttributes. The tier's numbers come from MythrilToolBalance, so a change
 * there reaches all five tools at once. The repair ingredient is a supplier, so the ingot item is
 * only looked up when a repair needs it.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.SimpleTier;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;

/**
 * Mythril pickaxe. Its tier, shared by the five mythril tools, comes from MythrilToolBalance, which
 * also weakens a tool once it is corroded.
 */
public class MythrilPickaxeItem extends PickaxeItem {
	/**
	 * Mines what diamond mines, and is repaired with mythril ingots. Each tool's attack damage is
	 * the base before the tier bonus; corrosion takes one point off the sum.
	 */
	static final Tier TIER = new SimpleTier(BlockTags.INCORRECT_FOR_DIAMOND_TOOL, MythrilToolBalance.DURABILITY, MythrilToolBalance.MINING_SPEED,
			MythrilToolBalance.ATTACK_BONUS, MythrilToolBalance.ENCHANTMENT_VALUE, () -> Ingredient.of(DwarfsTyrannyModItems.MYTHRIL_INGOT.get()));

	public MythrilPickaxeItem() {
		// Attack damage is 2 plus the tier's attack bonus, and -2.8 is added to the holder's
		// attack speed.
		super(TIER, new Item.Properties().attributes(PickaxeItem.createAttributes(TIER, 2.0F, -2.8F)));
	}
}
