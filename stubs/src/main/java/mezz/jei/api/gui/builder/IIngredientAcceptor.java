// Stand-in for JEI's API: only what this mod calls.
package mezz.jei.api.gui.builder;

import net.minecraft.world.item.ItemStack;

public interface IIngredientAcceptor<THIS extends IIngredientAcceptor<THIS>> {
	THIS addItemStack(ItemStack stack);
}
