// Stand-in for JEI's API: only what this mod calls.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.level.ItemLike;

public interface IRecipeCatalystRegistration {
	void addRecipeCatalyst(ItemLike catalyst, RecipeType<?>... recipeTypes);
}
