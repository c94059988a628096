// Stand-in for JEI's API: only what this mod calls.
package mezz.jei.api.gui.ingredient;

import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeSlotView {
	RecipeIngredientRole getRole();
}
