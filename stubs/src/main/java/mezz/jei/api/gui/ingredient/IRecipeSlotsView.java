// Stand-in for JEI's API: only what this mod calls.
package mezz.jei.api.gui.ingredient;

import java.util.List;

public interface IRecipeSlotsView {
	List<? extends IRecipeSlotView> getSlotViews();
}
