// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public interface RecipeType<T extends Recipe<?>> {
	RecipeType<CraftingRecipe> CRAFTING = register("crafting");
	RecipeType<SmeltingRecipe> SMELTING = register("smelting");
	RecipeType<BlastingRecipe> BLASTING = register("blasting");

	static <T extends Recipe<?>> RecipeType<T> register(String id) {
		return Registry.register(BuiltInRegistries.RECIPE_TYPE, "minecraft:" + id, new RecipeType<T>() {
			@Override
			public String toString() {
				return id;
			}
		});
	}
}
