package net.mellanex.dwarfstyranny.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.SimpleTier;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;

/**
 * Mythril shovel. Its tier comes from MythrilToolBalance, which also weakens the tool once it is
 * corroded.
 */
public class MythrilShovelItem extends ShovelItem {
	/**
	 * Mines what diamond mines, and is repaired with mythril ingots.
	 */
	private static final Tier TIER = new SimpleTier(BlockTags.INCORRECT_FOR_DIAMOND_TOOL, MythrilToolBalance.DURABILITY, MythrilToolBalance.MINING_SPEED,
			MythrilToolBalance.ATTACK_BONUS, MythrilToolBalance.ENCHANTMENT_VALUE, () -> Ingredient.of(DwarfsTyrannyModItems.MYTHRIL_INGOT.get()));

	/**
	 * ATTACK_DAMAGE is the base before the tier bonus; corrosion takes one point off the sum.
	 */
	private static final float ATTACK_DAMAGE = 2.5F;
	private static final float ATTACK_SPEED = -3.0F;

	public MythrilShovelItem() {
		super(TIER, new Item.Properties().attributes(ShovelItem.createAttributes(TIER, ATTACK_DAMAGE, ATTACK_SPEED)));
	}
}
