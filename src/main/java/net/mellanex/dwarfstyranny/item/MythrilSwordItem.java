package net.mellanex.dwarfstyranny.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.SimpleTier;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;

/**
 * Mythril sword. Its tier comes from MythrilToolBalance, which also weakens the tool once it is
 * corroded.
 */
public class MythrilSwordItem extends SwordItem {
	/**
	 * Mines what diamond mines, and is repaired with mythril ingots.
	 */
	private static final Tier TIER = new SimpleTier(BlockTags.INCORRECT_FOR_DIAMOND_TOOL, MythrilToolBalance.DURABILITY, MythrilToolBalance.MINING_SPEED,
			MythrilToolBalance.ATTACK_BONUS, MythrilToolBalance.ENCHANTMENT_VALUE, () -> Ingredient.of(DwarfsTyrannyModItems.MYTHRIL_INGOT.get()));

	/**
	 * ATTACK_DAMAGE is the base before the tier bonus; corrosion takes one point off the sum.
	 */
	private static final int ATTACK_DAMAGE = 4;
	private static final float ATTACK_SPEED = -2.4F;

	public MythrilSwordItem() {
		super(TIER, new Item.Properties().attributes(SwordItem.createAttributes(TIER, ATTACK_DAMAGE, ATTACK_SPEED)));
	}
}
