package net.mellanex.dwarfstyranny.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.SimpleTier;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;

/**
 * Mythril hoe. Its tier comes from MythrilToolBalance, which also weakens the tool once it is
 * corroded.
 */
public class MythrilHoeItem extends HoeItem {
	/**
	 * Mines what diamond mines, and is repaired with mythril ingots.
	 */
	private static final Tier TIER = new SimpleTier(BlockTags.INCORRECT_FOR_DIAMOND_TOOL, MythrilToolBalance.DURABILITY, MythrilToolBalance.MINING_SPEED,
			MythrilToolBalance.ATTACK_BONUS, MythrilToolBalance.ENCHANTMENT_VALUE, () -> Ingredient.of(DwarfsTyrannyModItems.MYTHRIL_INGOT.get()));

	/**
	 * ATTACK_DAMAGE is the base before the tier bonus; corrosion takes one point off the sum.
	 */
	private static final float ATTACK_DAMAGE = -2.0F;
	private static final float ATTACK_SPEED = 0.0F;

	public MythrilHoeItem() {
		super(TIER, new Item.Properties().attributes(HoeItem.createAttributes(TIER, ATTACK_DAMAGE, ATTACK_SPEED)));
	}
}
