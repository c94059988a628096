/*
 * Client screen for the engraving table menu. Each frame it draws the shared plain panel and then
 * two gauges. The frame index of each gauge comes from a procedure queried with the viewing
 * player. A frame is selected by moving the texture's V coordinate down the sheet by the frame
 * index times the frame height.
 */
package net.mellanex.dwarfstyranny.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModScreens;
import net.mellanex.dwarfstyranny.procedures.FusionGetSpriteProcedure;
import net.mellanex.dwarfstyranny.procedures.PowerGetSpriteProcedure;
import net.mellanex.dwarfstyranny.world.inventory.EngravingTableGuiMenu;

/**
 * Engraving table: the four gem slots around the blank rune, the player's inventory, a power gauge
 * showing how many gems are in place and the fusion progress. The panel is drawn plainly; the two
 * gauges are vertical sprite sheets picked by their procedures.
 */
public class EngravingTableGuiScreen extends AbstractContainerScreen<EngravingTableGuiMenu> implements DwarfsTyrannyModScreens.ScreenAccessor {
	private static final ResourceLocation POWER_SPRITES = ResourceLocation.parse("dwarfs_tyranny:textures/screens/engraving_power.png");
	private static final ResourceLocation FUSION_SPRITES = ResourceLocation.parse("dwarfs_tyranny:textures/screens/engraving_fusion.png");
	/**
	 * One power frame per gem count, 0 to 4, each 10 by 48.
	 */
	private static final int POWER_FRAMES = 5;
	private static final int POWER_WIDTH = 10;
	private static final int POWER_HEIGHT = 48;
	/**
	 * One fusion frame per 10 of the table's 160 fusion ticks (EngravingTableGuiMenu.FUSION_FRAMES),
	 * each 24 by 24.
	 */
	private static final int FUSION_SIZE = 24;
	/**
	 * The viewing player, taken from the menu and passed to both sprite procedures on every frame.
	 */
	private final Player entity;

	public EngravingTableGuiScreen(EngravingTableGuiMenu container, Inventory inventory, Component text) {
		super(container, inventory, text);
		this.entity = container.entity;
		// The standard container screen size; the base class centres leftPos and topPos from these
		// values.
		this.imageWidth = 176;
		this.imageHeight = 166;
	}

	@Override
	public void updateMenuState(int elementType, String name, Object elementState) {
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
		super.render(guiGraphics, mouseX, mouseY, partialTicks);
		// Drawn after the base render so that item tooltips sit above the slots and gauges.
		this.renderTooltip(guiGraphics, mouseX, mouseY);
	}

	@Override
	protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
		// Clears any tint and turns on blending so that transparent pixels in the sprite sheets
		// let the panel show through.
		RenderSystem.setShaderColor(1, 1, 1, 1);
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		DwarfsTyrannyModScreens.renderPlainPanel(guiGraphics, this.leftPos, this.topPos, this.imageWidth, this.imageHeight, this.menu.slots);
		// The gauge left of the gems and the fusion right of them; each frame sits below the last in its sheet.
		int power = (int) PowerGetSpriteProcedure.execute(this.entity);
		// A result of 3 samples from V = 3 * 48 = 144 in the 10 by 240 sheet.
		guiGraphics.blit(POWER_SPRITES, this.leftPos + 20, this.topPos + 19, 0, power * POWER_HEIGHT, POWER_WIDTH, POWER_HEIGHT, POWER_WIDTH, POWER_HEIGHT * POWER_FRAMES);
		int fusion = (int) FusionGetSpriteProcedure.execute(this.entity);
		// Frame n starts at V = n * 24 in a sheet 24 wide and 24 * FUSION_FRAMES tall; frame 5,
		// for example, samples from V = 120.
		guiGraphics.blit(FUSION_SPRITES, this.leftPos + 136, this.topPos + 31, 0, fusion * FUSION_SIZE, FUSION_SIZE, FUSION_SIZE, FUSION_SIZE, FUSION_SIZE * EngravingTableGuiMenu.FUSION_FRAMES);
		// Blending is switched off again so that later GUI drawing is not affected.
		RenderSystem.disableBlend();
	}

	@Override
	protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		// Only the inventory label: the top gem slot sits where the title would go.
		guiGraphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0x404040, false);
	}
}
