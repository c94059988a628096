// Stand-in for JEI's API: only what this mod calls.
package mezz.jei.api.recipe;

import net.minecraft.resources.ResourceLocation;

public record RecipeType<T>(ResourceLocation uid) {
	public static <T> RecipeType<T> create(String namespace, String path, Class<? extends T> recipeClass) {
		return new RecipeType<>(ResourceLocation.fromNamespaceAndPath(namespace, path));
	}
}
