/*
 * Splits the mod's own creative tab into sections whenever it is selected or its contents are
 * refreshed. The item list is reordered into general items, then a header row and the gems, then a
 * second header row and the deepbrew bottles. Header rows are blank slots whose list indices go
 * into a bitset, and their row numbers are kept so that hover, click and background rendering can
 * find them. The scroll position is turned into a first visible row to map the five-row grid onto
 * list rows, and each visible header is drawn as a textured strip with a blurred title panel.
 */
package net.mellanex.dwarfstyranny.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.mellanex.dwarfstyranny.init.CreativeSections;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModTabs;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CreativeModeInventoryScreen.class)
public abstract class CreativeSectionsScreenMixin extends EffectRenderingInventoryScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
	@Shadow
	private static CreativeModeTab selectedTab;

	@Shadow
	private float scrollOffs;

	/**
	 * List indices of header rows; cleared at every layout so other tabs never see stale gaps.
	 */
	@Unique
	private final BitSet dwarfsTyranny$gaps = new BitSet();
	/**
	 * Absolute list rows of the gems and deepbrew headers; meaningful only after
	 * dwarfsTyranny$layout has run for this tab.
	 */
	@Unique
	private int dwarfsTyranny$gemsRow;
	@Unique
	private int dwarfsTyranny$deepbrewRow;
	@Unique
	private static final ResourceLocation GEMS_BACKGROUND = ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "textures/gui/creative_gems.png");
	@Unique
	private static final ResourceLocation DEEPBREW_BACKGROUND = ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "textures/gui/creative_deepbrew.png");
	@Unique
	private static final Component GEMS_TITLE = Component.translatable("creativetab.dwarfs_tyranny.section.gems");
	@Unique
	private static final Component DEEPBREW_TITLE = Component.translatable("creativetab.dwarfs_tyranny.section.deepbrew");
	@Unique
	private static final float[] BLUR_WEIGHTS = {0.324652f, 0.606531f, 0.882497f, 1f, 0.882497f, 0.606531f, 0.324652f};

	protected CreativeSectionsScreenMixin(CreativeModeInventoryScreen.ItemPickerMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
	}

	/**
	 * Runs just before the vanilla scroll call, so the rearranged list with its padding rows is
	 * already in place when scrolling is applied.
	 */
	@Inject(method = "selectTab", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/screens/inventory/CreativeModeInventoryScreen$ItemPickerMenu;scrollTo(F)V"))
	private void dwarfsTyranny$select(CallbackInfo info) {
		dwarfsTyranny$layout();
	}

	@Inject(method = "refreshCurrentTabContents", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/screens/inventory/CreativeModeInventoryScreen$ItemPickerMenu;getScrollForRowIndex(I)F"))
	private void dwarfsTyranny$refresh(CallbackInfo info) {
		dwarfsTyranny$layout();
	}

	@Unique
	private boolean dwarfsTyranny$selected() {
		return selectedTab == DwarfsTyrannyModTabs.DWARFS_TYRANNY.get();
	}

	@Unique
	private void dwarfsTyranny$layout() {
		dwarfsTyranny$gaps.clear();
		if (!dwarfsTyranny$selected())
			return;
		List<ItemStack> main = new ArrayList<>();
		List<ItemStack> gems = new ArrayList<>();
		List<ItemStack> deepbrew = new ArrayList<>();
		// Each stack goes into exactly one section; the gem test comes first, so a stack matching
		// both tests lands among the gems.
		for (ItemStack stack : menu.items) {
			if (CreativeSections.isGem(stack))
				gems.add(stack);
			else if (stack.is(DwarfsTyrannyModItems.DEEPBREW_BOTTLE.get()))
				deepbrew.add(stack);
			else
				main.add(stack);
		}
		menu.items.clear();
		menu.items.addAll(main);
		dwarfsTyranny$gemsRow = dwarfsTyranny$addHeader();
		menu.items.addAll(gems);
		dwarfsTyranny$deepbrewRow = dwarfsTyranny$addHeader();
		menu.items.addAll(deepbrew);
	}

	@Unique
	private int dwarfsTyranny$addHeader() {
		int start = menu.items.size();
		// Rounds up to the next full row. With 20 items, row = 28 / 9 = 3 and end = 36, so indices
		// 27 to 35 become the header, and 20 to 26 are padded with empty stacks that are not
		// marked as gaps. With 18 items the header is row 2 and no padding precedes it.
		int row = (start + 8) / 9;
		int end = (row + 1) * 9;
		dwarfsTyranny$gaps.set(row * 9, end);
		while (menu.items.size() < end)
			menu.items.add(ItemStack.EMPTY);
		return row;
	}

	@Unique
	private int dwarfsTyranny$firstRow() {
		// Counts the rows past the five visible ones; with fewer than six rows this is zero or
		// negative, and the result clamps to 0. Example: 90 items give 10 rows and 5 scroll rows,
		// and scrollOffs 0.5 maps to row 3.
		int scrollRows = (menu.items.size() + 8) / 9 - 5;
		return Math.max((int) (scrollOffs * scrollRows + 0.5), 0);
	}

	@Override
	protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
		int row = dwarfsTyranny$firstRow() + (y - 18) / 18;
		// The coordinate tests match only the 9 by 5 grid of 16-pixel slots spaced 18 apart (x 9
		// to 153, y 18 to 90), so other hover checks pass through; slots in a header row are
		// reported as not under the mouse.
		if (dwarfsTyranny$selected() && width == 16 && height == 16 && x >= 9 && x <= 153 && y >= 18 && y <= 90 && (x - 9) % 18 == 0 && (y - 18) % 18 == 0 && (row == dwarfsTyranny$gemsRow || row == dwarfsTyranny$deepbrewRow))
			return false;
		return super.isHovering(x, y, width, height, mouseX, mouseY);
	}

	@Inject(method = "slotClicked", at = @At("HEAD"), cancellable = true)
	private void dwarfsTyranny$ignoreHeader(Slot slot, int slotId, int button, ClickType action, CallbackInfo info) {
		// Indices below 45 are the visible grid slots; adding firstRow * 9 turns a slot into its
		// list index, and a click on a header cell is dropped before vanilla handles it.
		if (dwarfsTyranny$selected() && slot != null && slot.index < 45 && dwarfsTyranny$gaps.get(dwarfsTyranny$firstRow() * 9 + slot.index))
			info.cancel();
	}

	@Inject(method = "renderBg", at = @At("TAIL"))
	private void dwarfsTyranny$renderHeaders(GuiGraphics graphics, float partialTick, int mouseX, int mouseY, CallbackInfo info) {
		if (!dwarfsTyranny$selected())
			return;
		int firstRow = dwarfsTyranny$firstRow();
		dwarfsTyranny$renderHeader(graphics, dwarfsTyranny$gemsRow - firstRow, GEMS_BACKGROUND, GEMS_TITLE);
		dwarfsTyranny$renderHeader(graphics, dwarfsTyranny$deepbrewRow - firstRow, DEEPBREW_BACKGROUND, DEEPBREW_TITLE);
	}

	@Unique
	private void dwarfsTyranny$renderHeader(GuiGraphics graphics, int row, ResourceLocation texture, Component title) {
		// row is relative to the first visible row, so headers scrolled outside the five-row grid
		// are not drawn.
		if (row < 0 || row >= 5)
			return;
		int x = leftPos + 8;
		int y = topPos + 17 + row * 18;
		graphics.blit(texture, x, y, 0, 0, 162, 18, 162, 18);
		int textWidth = font.width(title);
		int textX = x + 8;
		int textY = y + (18 - font.lineHeight) / 2;
		int panelX = textX - 3;
		int panelY = textY - 1;
		// Caps the panel so it ends at least 2 pixels before the strip's right edge: panelX - x is
		// 5, so the width is at most 155.
		int panelWidth = Math.min(textWidth + 6, 162 - (panelX - x) - 2);
		int panelHeight = font.lineHeight + 2;
		// Pending draws are flushed first so the blend state set next does not apply to them.
		graphics.flush();
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		AbstractTexture background = minecraft.getTextureManager().getTexture(texture);
		// Turns on filtered sampling so the fractional 0.8-pixel UV offsets below read blended
		// texels; the finally block restores the previous setting.
		background.setBlurMipmap(true, false);
		try {
			// Gaussian blur behind the title: each offset sample is blended in as a running weighted average
			float totalWeight = 0;
			for (int dy = -3; dy <= 3; dy++) {
				for (int dx = -3; dx <= 3; dx++) {
					float weight = BLUR_WEIGHTS[dx + 3] * BLUR_WEIGHTS[dy + 3];
					totalWeight += weight;
					// The first sample gets alpha 1 and fully covers the panel. Each later
					// sample's alpha shrinks as totalWeight grows, so all 49 samples end up
					// weighted by their BLUR_WEIGHTS product.
					graphics.setColor(1, 1, 1, weight / totalWeight);
					graphics.blit(texture, panelX, panelY,
							panelX - x + dx * 0.8f, panelY - y + dy * 0.8f,
							panelWidth, panelHeight, 162, 18);
				}
			}
		} finally {
			graphics.setColor(1, 1, 1, 1);
			background.restoreLastBlurMipmap();
			RenderSystem.disableBlend();
		}
		// A faint black tint (alpha 0x20) goes over the blurred patch, then the title is drawn in
		// white with a shadow.
		graphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0x20000000);
		graphics.drawString(font, title, textX, textY, 0xFFFFFF, true);
	}
}
