/*
 * Draws nothing of its own beyond the shared panel. Slot placement comes entirely from the menu,
 * so moving a slot there also moves its frame.
 */
package net.mellanex.dwarfstyranny.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModScreens;
import net.mellanex.dwarfstyranny.world.inventory.GolemMoleGuiMenu;

/**
 * Golem mole inventory: the rune slot that picks its work, its twelve storage slots and the
 * player's inventory, on a plain panel with a frame behind each slot.
 */
public class GolemMoleGuiScreen extends AbstractContainerScreen<GolemMoleGuiMenu> implements DwarfsTyrannyModScreens.ScreenAccessor {
	public GolemMoleGuiScreen(GolemMoleGuiMenu container, Inventory inventory, Component text) {
		super(container, inventory, text);
		// The standard container screen size, and the panel is drawn at exactly this size.
		this.imageWidth = 176;
		this.imageHeight = 166;
	}

	@Override
	public void updateMenuState(int elementType, String name, Object elementState) {
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
		super.render(guiGraphics, mouseX, mouseY, partialTicks);
		// Tooltips are drawn last so that they cover the slots.
		this.renderTooltip(guiGraphics, mouseX, mouseY);
	}

	@Override
	protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
		DwarfsTyrannyModScreens.renderPlainPanel(guiGraphics, this.leftPos, this.topPos, this.imageWidth, this.imageHeight, this.menu.slots);
	}
}
