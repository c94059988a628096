// Stand-in for the game's class: only what this mod calls. A screen holds its widgets and passes clicks and keys to them; drawing does nothing.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen implements Renderable, GuiEventListener {
	protected final Component title;
	private final List<GuiEventListener> children = new ArrayList<>();
	private final List<Renderable> renderables = new ArrayList<>();
	protected Minecraft minecraft;
	protected Font font;
	public int width;
	public int height;
	private GuiEventListener focused;
	private boolean dragging;

	protected Screen(Component title) {
		this.title = title;
	}

	public final void init(Minecraft minecraft, int width, int height) {
		this.minecraft = minecraft;
		this.font = minecraft.font;
		this.width = width;
		this.height = height;
		clearWidgets();
		init();
	}

	protected void init() {
	}

	protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
		renderables.add(widget);
		children.add(widget);
		return widget;
	}

	protected void clearWidgets() {
		renderables.clear();
		children.clear();
		focused = null;
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		renderBackground(graphics, mouseX, mouseY, partialTick);
		for (Renderable renderable : List.copyOf(renderables)) {
			renderable.render(graphics, mouseX, mouseY, partialTick);
		}
	}

	public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
	}

	public void tick() {
	}

	public void removed() {
	}

	public boolean isPauseScreen() {
		return true;
	}

	public boolean shouldCloseOnEsc() {
		return true;
	}

	public void onClose() {
		minecraft.setScreen(null);
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// Tab and arrow keys do not move focus here as they do in the game's screen.
		if (keyCode == 256 && shouldCloseOnEsc()) {
			onClose();
			return true;
		}
		return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		for (GuiEventListener child : List.copyOf(children)) {
			if (child.mouseClicked(mouseX, mouseY, button)) {
				setFocused(child);
				if (button == 0) dragging = true;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean mouseReleased(double mouseX, double mouseY, int button) {
		dragging = false;
		return focused != null && focused.mouseReleased(mouseX, mouseY, button);
	}

	@Override
	public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
		return focused != null && dragging && button == 0 && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
	}

	public void setFocused(GuiEventListener listener) {
		if (focused != null) focused.setFocused(false);
		focused = listener;
		if (listener != null) listener.setFocused(true);
	}

	@Override
	public void setFocused(boolean focused) {
	}

	/** The sneak key stands for the keyboard's shift keys. */
	public static boolean hasShiftDown() {
		return Minecraft.getInstance().options.keyShift.isDown();
	}
}
