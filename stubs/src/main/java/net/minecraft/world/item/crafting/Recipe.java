// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
	boolean matches(T input, Level level);

	ItemStack assemble(T input, HolderLookup.Provider registries);

	boolean canCraftInDimensions(int width, int height);

	ItemStack getResultItem(HolderLookup.Provider registries);

	/** What stays in each slot after crafting: the items' crafting remainders. */
	default NonNullList<ItemStack> getRemainingItems(T input) {
		NonNullList<ItemStack> remainders = NonNullList.withSize(input.size(), ItemStack.EMPTY);
		for (int i = 0; i < remainders.size(); i++) {
			Item item = input.getItem(i).getItem();
			if (item.hasCraftingRemainingItem()) remainders.set(i, new ItemStack(item.getCraftingRemainingItem()));
		}
		return remainders;
	}

	default NonNullList<Ingredient> getIngredients() {
		return NonNullList.create();
	}

	default boolean isSpecial() {
		return false;
	}

	default String getGroup() {
		return "";
	}

	RecipeType<?> getType();
}
