// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<CraftingInput> {
	@Override
	default RecipeType<?> getType() {
		return RecipeType.CRAFTING;
	}
}
