// Stand-in for the game's class: only what this mod calls. It keeps the pose and the gui size; drawing does nothing.
package net.minecraft.client.gui;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.ItemDecoratorHandler;

public class GuiGraphics {
	private final PoseStack pose = new PoseStack();
	private final int guiWidth;
	private final int guiHeight;

	/** The host gives the size of the gui, in scaled pixels. */
	public GuiGraphics(int guiWidth, int guiHeight) {
		this.guiWidth = guiWidth;
		this.guiHeight = guiHeight;
	}

	public int guiWidth() {
		return guiWidth;
	}

	public int guiHeight() {
		return guiHeight;
	}

	public PoseStack pose() {
		return pose;
	}

	public void flush() {
	}

	public void setColor(float red, float green, float blue, float alpha) {
	}

	public void enableScissor(int minX, int minY, int maxX, int maxY) {
	}

	/**
	 * No scissor stack is kept, so disabling without a matching enable passes here, unlike the
	 * game, which throws on underflow.
	 */
	public void disableScissor() {
	}

	public void fill(int minX, int minY, int maxX, int maxY, int color) {
	}

	public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
	}

	public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight,
		int textureWidth, int textureHeight) {
	}

	public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
		return x + font.width(text);
	}

	public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
		return x + font.width(text);
	}

	public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
		return x + font.width(text);
	}

	public void drawCenteredString(Font font, Component text, int x, int y, int color) {
	}

	public void renderItem(ItemStack stack, int x, int y) {
	}

	/** The count and bars are not drawn; the registered item decorators run, as NeoForge does. */
	public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String text) {
		if (!stack.isEmpty()) ItemDecoratorHandler.render(this, font, stack, x, y);
	}

	public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
	}

	public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
	}

	public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
	}
}
