// Stand-in for JEI's API: only what this mod calls.
package mezz.jei.api.runtime;

import mezz.jei.api.recipe.IRecipeManager;

public interface IJeiRuntime {
	IRecipeManager getRecipeManager();

	IIngredientManager getIngredientManager();
}
