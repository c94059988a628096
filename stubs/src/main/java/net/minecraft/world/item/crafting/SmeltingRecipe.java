// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public class SmeltingRecipe extends AbstractCookingRecipe {
	public SmeltingRecipe(String group, Ingredient ingredient, ItemStack result, float experience, int cookingTime) {
		super(RecipeType.SMELTING, group, ingredient, result, experience, cookingTime);
	}
}
