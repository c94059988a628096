package net.mellanex.dwarfstyranny.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModScreens;
import net.mellanex.dwarfstyranny.procedures.FusionGetSpriteProcedure;
import net.mellanex.dwarfstyranny.procedures.PowerGetSpriteProcedure;
import net.mellanex.dwarfstyranny.world.inventory.EngravingTableGuiMenu;

/**
 * Engraving table: the four gem slots around the blank rune, the player's inventory, a power gauge
 * showing how many gems are in place and the fusion progress. The panel and the slot frames are
 * drawn plainly; the two gauges are vertical sprite sheets picked by their procedures.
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
	private final Player entity;

	public EngravingTableGuiScreen(EngravingTableGuiMenu container, Inventory inventory, Component text) {
		super(container, inventory, text);
		this.entity = container.entity;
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
		RenderSystem.setShaderColor(1, 1, 1, 1);
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		guiGraphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth, this.topPos + this.imageHeight, 0xFFC6C6C6);
		for (Slot slot : this.menu.slots) {
			renderSlotFrame(guiGraphics, this.leftPos + slot.x, this.topPos + slot.y);
		}
		// The gauge left of the gems and the fusion right of them; each frame sits below the last in its sheet.
		int power = Mth.clamp((int) PowerGetSpriteProcedure.execute(this.entity), 0, POWER_FRAMES - 1);
		guiGraphics.blit(POWER_SPRITES, this.leftPos + 20, this.topPos + 19, 0, power * POWER_HEIGHT, POWER_WIDTH, POWER_HEIGHT, POWER_WIDTH, POWER_HEIGHT * POWER_FRAMES);
		int fusion = Mth.clamp((int) FusionGetSpriteProcedure.execute(this.entity), 0, EngravingTableGuiMenu.FUSION_FRAMES - 1);
		guiGraphics.blit(FUSION_SPRITES, this.leftPos + 136, this.topPos + 31, 0, fusion * FUSION_SIZE, FUSION_SIZE, FUSION_SIZE, FUSION_SIZE, FUSION_SIZE * EngravingTableGuiMenu.FUSION_FRAMES);
		RenderSystem.disableBlend();
	}

	/**
	 * The game's slot look: dark top-left edge, light bottom-right edge, grey inside.
	 */
	private static void renderSlotFrame(GuiGraphics guiGraphics, int x, int y) {
		guiGraphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF373737);
		guiGraphics.fill(x, y, x + 17, y + 17, 0xFFFFFFFF);
		guiGraphics.fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
	}

	@Override
	protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		// Only the inventory label: the top gem slot sits where the title would go.
		guiGraphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0x404040, false);
	}
}
