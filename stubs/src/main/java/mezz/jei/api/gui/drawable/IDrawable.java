// Stand-in for JEI's API: only what this mod calls.
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphics;

public interface IDrawable {
	void draw(GuiGraphics graphics, int xOffset, int yOffset);
}
