package net.mellanex.dwarfstyranny.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModScreens;
import net.mellanex.dwarfstyranny.world.inventory.GolemMoleGuiMenu;

/**
 * Golem mole inventory: the rune slot that picks its work, its twelve storage slots and the
 * player's inventory, on a plain panel with a frame behind each slot.
 */
public class GolemMoleGuiScreen extends AbstractContainerScreen<GolemMoleGuiMenu> implements DwarfsTyrannyModScreens.ScreenAccessor {
	public GolemMoleGuiScreen(GolemMoleGuiMenu container, Inventory inventory, Component text) {
		super(container, inventory, text);
		this.imageWidth = 176;
		this.imageHeight = 166;
	}

	@Override
	public void updateMenuState(int elementType, String name, Object elementState) {
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
		super.render(guiGraphics, mouseX, mouseY, partialTicks);
		this.renderTooltip(guiGraphics, mouseX, mouseY);
	}

	@Override
	protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
		guiGraphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth, this.topPos + this.imageHeight, 0xFFC6C6C6);
		for (Slot slot : this.menu.slots) {
			// The game's slot look: dark top-left edge, light bottom-right edge, grey inside.
			int x = this.leftPos + slot.x;
			int y = this.topPos + slot.y;
			guiGraphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF373737);
			guiGraphics.fill(x, y, x + 17, y + 17, 0xFFFFFFFF);
			guiGraphics.fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
		}
	}
}
