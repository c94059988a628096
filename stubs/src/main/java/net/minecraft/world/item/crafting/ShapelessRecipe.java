// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Ingredients in any order: each filled slot must take one ingredient, and all must be used. */
public class ShapelessRecipe implements CraftingRecipe {
	private final String group;
	private final ItemStack result;
	private final NonNullList<Ingredient> ingredients;

	public ShapelessRecipe(String group, ItemStack result, NonNullList<Ingredient> ingredients) {
		this.group = group;
		this.result = result;
		this.ingredients = ingredients;
	}

	@Override
	public NonNullList<Ingredient> getIngredients() {
		return ingredients;
	}

	@Override
	public String getGroup() {
		return group;
	}

	@Override
	public boolean matches(CraftingInput input, Level level) {
		if (input.ingredientCount() != ingredients.size()) return false;
		List<ItemStack> stacks = new ArrayList<>();
		for (ItemStack stack : input.items())
			if (!stack.isEmpty()) stacks.add(stack);
		return assign(stacks, 0, new boolean[ingredients.size()]);
	}

	// Tries each free ingredient for the stack at index, backtracking when a later stack finds none.
	private boolean assign(List<ItemStack> stacks, int index, boolean[] used) {
		if (index == stacks.size()) return true;
		for (int i = 0; i < ingredients.size(); i++) {
			if (used[i] || !ingredients.get(i).test(stacks.get(index))) continue;
			used[i] = true;
			if (assign(stacks, index + 1, used)) return true;
			used[i] = false;
		}
		return false;
	}

	@Override
	public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
		return result.copy();
	}

	@Override
	public boolean canCraftInDimensions(int width, int height) {
		return width * height >= ingredients.size();
	}

	@Override
	public ItemStack getResultItem(HolderLookup.Provider registries) {
		return result;
	}
}
