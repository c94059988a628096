// Stand-in for JEI's API: only what this mod calls.
package mezz.jei.api.runtime;

import java.util.Collection;

import mezz.jei.api.ingredients.IIngredientType;
import net.minecraft.world.item.ItemStack;

public interface IIngredientManager {
	Collection<ItemStack> getAllItemStacks();

	<V> void addIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients);

	<V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients);
}
