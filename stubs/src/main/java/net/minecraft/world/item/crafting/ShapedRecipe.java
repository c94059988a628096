// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A grid of ingredients (row by row, Ingredient.EMPTY for gaps) that matches as laid out or mirrored. */
public class ShapedRecipe implements CraftingRecipe {
	private final String group;
	private final int width;
	private final int height;
	private final NonNullList<Ingredient> ingredients;
	private final ItemStack result;

	public ShapedRecipe(String group, int width, int height, NonNullList<Ingredient> ingredients, ItemStack result) {
		this.group = group;
		this.width = width;
		this.height = height;
		this.ingredients = ingredients;
		this.result = result;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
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
		if (input.width() != width || input.height() != height) return false;
		return matches(input, false) || matches(input, true);
	}

	private boolean matches(CraftingInput input, boolean mirrored) {
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				Ingredient ingredient = ingredients.get((mirrored ? width - 1 - x : x) + y * width);
				if (!ingredient.test(input.getItem(x, y))) return false;
			}
		return true;
	}

	@Override
	public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
		return result.copy();
	}

	@Override
	public boolean canCraftInDimensions(int width, int height) {
		return width >= this.width && height >= this.height;
	}

	@Override
	public ItemStack getResultItem(HolderLookup.Provider registries) {
		return result;
	}
}
