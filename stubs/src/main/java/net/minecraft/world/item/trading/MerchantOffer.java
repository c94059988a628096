// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.item.trading;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
	private final ItemCost baseCostA;
	private final Optional<ItemCost> costB;
	private final ItemStack result;
	private final int maxUses;
	private final int xp;
	private final float priceMultiplier;
	private int uses;

	public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
		this.baseCostA = baseCostA;
		this.costB = costB;
		this.result = result;
		this.maxUses = maxUses;
		this.xp = xp;
		this.priceMultiplier = priceMultiplier;
	}

	public ItemCost getItemCostA() {
		return this.baseCostA;
	}

	public Optional<ItemCost> getItemCostB() {
		return this.costB;
	}

	public ItemStack getResult() {
		return this.result;
	}

	/**
	 * This is always 0 here, since nothing in this stub changes uses; the game's offer raises it
	 * through increaseUses.
	 */
	public int getUses() {
		return this.uses;
	}
}
