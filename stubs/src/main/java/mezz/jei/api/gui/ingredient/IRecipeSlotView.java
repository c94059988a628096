// Stand-in for JEI's API: only what this mod calls.
package mezz.jei.api.gui.ingredient;

import java.util.List;

import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotView {
	RecipeIngredientRole getRole();

	List<ItemStack> getItemStacks();
}
