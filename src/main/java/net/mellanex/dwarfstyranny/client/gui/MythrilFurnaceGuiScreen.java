/*
 * Draws the mythril furnace screen. The background, a gas column, a level marker and a progress
 * arrow come from the menu's gas and progress ratios, and a tooltip shows whole gas against
 * capacity when the column is hovered. The gas column is a scissored, tinted and scrolling copy of
 * the shared gas texture.
 */
package net.mellanex.dwarfstyranny.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.mellanex.dwarfstyranny.client.GasClientEffects;
import net.mellanex.dwarfstyranny.gas.GasSettings;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModScreens;
import net.mellanex.dwarfstyranny.world.inventory.MythrilFurnaceGuiMenu;

public final class MythrilFurnaceGuiScreen extends AbstractContainerScreen<MythrilFurnaceGuiMenu>
		implements DwarfsTyrannyModScreens.ScreenAccessor {

	private static final ResourceLocation BACKGROUND = ResourceLocation
			.parse("dwarfs_tyranny:textures/screens/mythril_furnace_template.png");
	private static final ResourceLocation GAUGE_ARROW = ResourceLocation
			.parse("dwarfs_tyranny:textures/screens/mythril_furnace_arrow.png");
	private static final ResourceLocation PROGRESS = ResourceLocation
			.parse("dwarfs_tyranny:textures/screens/mythril_furnace_arrow_result.png");
	/**
	 * The progress texture is a vertical strip of 23 frames, each 15 pixels tall.
	 */
	private static final int ARROW_FRAMES = 23;

	public MythrilFurnaceGuiScreen(MythrilFurnaceGuiMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		this.imageWidth = 176;
		this.imageHeight = 190;
	}

	@Override
	public void updateMenuState(int elementType, String name, Object elementState) {
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
		super.render(graphics, mouseX, mouseY, partialTicks);
		this.renderTooltip(graphics, mouseX, mouseY);
		// The hover box covers 24 by 50 pixels starting at (32, 24) relative to the screen, which
		// contains the gas column.
		if (this.isHovering(32, 24, 24, 50, mouseX, mouseY)) {
			// 40 gas units per whole gas, so 2000 units shows 50.
			int gas = this.menu.gasUnits() / GasSettings.UNITS_PER_GAS;
			graphics.renderTooltip(this.font,
					Component.translatable("gui.dwarfs_tyranny.mythril_furnace.gas", gas, GasSettings.FURNACE_CAPACITY), mouseX, mouseY);
		}
	}

	@Override
	protected void renderBg(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
		RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		// The background is 206 pixels tall and starts 16 pixels above topPos, giving the title a
		// strip above the 190-pixel image box.
		graphics.blit(BACKGROUND, this.leftPos, this.topPos - 16, 0.0F, 0.0F, 176, 206, 176, 206);

		// The column is 47 pixels tall with its bottom at topPos + 72; a ratio of 0.5 gives
		// round(23.5) = 24, so the top is topPos + 48.
		int gasHeight = Math.round(47.0F * this.menu.gasRatio());
		int gasTop = this.topPos + 72 - gasHeight;
		if (gasHeight > 0) {
			this.renderGas(graphics, gasTop, partialTicks);
		}
		// The marker is drawn even when the tank is empty, where it sits at the column's bottom.
		graphics.blit(GAUGE_ARROW, this.leftPos + 46, gasTop - 2, 0.0F, 0.0F, 9, 5, 9, 5);

		// A ratio of 1.0 gives frame 23, which is clamped to the last frame, 22; a ratio of 0.5
		// gives frame 11, sampled from v = 165.
		int frame = Math.min(ARROW_FRAMES - 1, (int) (this.menu.progressRatio() * ARROW_FRAMES));
		graphics.blit(PROGRESS, this.leftPos + 77, this.topPos + 40, 0.0F, frame * 15.0F, 22, 15, 22, (int) (15.0F * ARROW_FRAMES));
		RenderSystem.disableBlend();
	}

	private void renderGas(GuiGraphics graphics, int top, float partialTicks) {
		int left = this.leftPos + 33;
		int right = this.leftPos + 50;
		int bottom = this.topPos + 72;
		// Game time is taken modulo 24000 plus the partial tick, so the scroll moves smoothly;
		// without a level it stays at 0.
		float time = this.minecraft.level == null
				? 0.0F
				: this.minecraft.level.getGameTime() % 24000L + partialTicks;
		ResourceLocation gas = GasClientEffects.gasTexture();
		graphics.fill(left, top, right, bottom, 0xFF25212C);
		graphics.enableScissor(left, top, right, bottom);
		// Flushing submits the fill before the shader color changes, so the dark backdrop is not
		// tinted.
		graphics.flush();
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.setShaderColor(0.75F, 0.45F, 0.9F, 0.35F);
		// For example, time 100 gives 1.2 mod 1 = 0.2, which is a scroll of 12.8 texels within the
		// 64-pixel texture.
		float scroll = time * 0.012F % 1.0F * 64.0F;
		for (int face = 0; face < 2; face++) {
			// The negative vHeight samples the texture upward from vOffset, and drawing twice
			// stacks two 0.35-alpha layers.
			graphics.blit(gas, left, bottom - 47, 17, 47, 2.24F, 61.76F - scroll, 60, -60, 64, 64);
		}
		RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
		graphics.disableScissor();
	}

	@Override
	protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
		// Label positions are relative to leftPos and topPos, so y = -5 puts the title in the
		// background strip above the image box.
		graphics.drawString(this.font, this.title, 15, -5, 0xC6C6C6, false);
		graphics.drawString(this.font, this.playerInventoryTitle, 8, 97, 0x3C3C3C, false);
	}
}
