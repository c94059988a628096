/*
 * Draws a shop container screen with four priced offer buttons, the seller's model, a reputation
 * bar and animated purchase feedback. Clicking an offer sends its index to the server as a
 * container button click. The menu reports the result as a sequence number, a result code and a
 * slot. containerTick polls these and turns each new result into a tick counter.
 * getPurchaseFeedbackAge reads that counter to drive each button's pop, shake and tint and the
 * gold border from renderPurchaseEffects, and all of these stop once the counter is back at -1.
 */
package net.mellanex.dwarfstyranny.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Arrays;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.components.WidgetSprites;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModScreens;
import net.mellanex.dwarfstyranny.procedures.GetInventoryLocalizationProcedure;
import net.mellanex.dwarfstyranny.procedures.GetReputationProcedure;
import net.mellanex.dwarfstyranny.procedures.GetTextReputationProcedure;
import net.mellanex.dwarfstyranny.world.inventory.ShopGuiMenu;

public class ShopGuiScreen extends AbstractContainerScreen<ShopGuiMenu> implements DwarfsTyrannyModScreens.ScreenAccessor {
	private static final ResourceLocation TRADE_GUI_TEXTURE = ResourceLocation.parse("dwarfs_tyranny:textures/screens/trade_gui.png");
	private static final ResourceLocation REPUTATION_BAR_TEXTURE = ResourceLocation.parse("dwarfs_tyranny:textures/screens/reputation_bar.png");
	private static final ResourceLocation[] PRICE_OFF = createPriceTextures("off");
	private static final ResourceLocation[] PRICE_ON = createPriceTextures("on");
	/**
	 * Top-left corners of the four offers relative to the GUI origin, forming a two-by-two grid;
	 * index i of both arrays belongs to offer i.
	 */
	private static final int[] OFFER_X = {97, 123, 97, 123};
	private static final int[] OFFER_Y = {9, 9, 37, 37};
	/**
	 * FEEDBACK_DURATION bounds the whole feedback counter and the colour tint, while the shorter
	 * FLASH_DURATION bounds the failure shake and the gold border.
	 */
	private static final int FEEDBACK_DURATION = 16;
	private static final int FLASH_DURATION = 12;

	private final Level world;
	private final int x, y, z;
	private final Player entity;
	private final ImageButton[] offerButtons = new ImageButton[4];
	private boolean menuStateUpdateActive;
	/**
	 * Last purchase sequence seen from the menu; any change means a new purchase result has
	 * arrived.
	 */
	private int lastPurchaseFeedbackSequence;
	private int purchaseFeedbackCode = ShopGuiMenu.FEEDBACK_NONE;
	private int purchaseFeedbackSlot = -1;
	/**
	 * -1 while no feedback animation runs, otherwise the whole ticks since the current result
	 * arrived.
	 */
	private int purchaseFeedbackTick = -1;

	public ShopGuiScreen(ShopGuiMenu container, Inventory inventory, Component text) {
		super(container, inventory, text);
		this.world = container.world;
		this.x = container.x;
		this.y = container.y;
		this.z = container.z;
		this.entity = container.entity;
		// The base class centres leftPos and topPos from this 176 by 166 size; textures drawn
		// above topPos fall outside it.
		this.imageWidth = 176;
		this.imageHeight = 166;
	}

	/**
	 * Index 0 holds the texture for price 1 and index 4 the one for price 5, so a price maps to
	 * price - 1.
	 */
	private static ResourceLocation[] createPriceTextures(String state) {
		ResourceLocation[] textures = new ResourceLocation[5];
		for (int i = 0; i < textures.length; i++) {
			textures[i] = ResourceLocation.parse("dwarfs_tyranny:textures/screens/reputation_" + (i + 1) + "_" + state + ".png");
		}
		return textures;
	}

	@Override
	public void updateMenuState(int elementType, String name, Object elementState) {
		this.menuStateUpdateActive = true;
		this.menuStateUpdateActive = false;
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
		super.render(guiGraphics, mouseX, mouseY, partialTicks);
		Entity seller = this.menu.getSeller();
		// The seller turns toward the cursor with angles of atan(offset / 40); a cursor 40 px left
		// of the model's reference point gives atan(1), about 0.785 rad.
		if (seller instanceof LivingEntity livingEntity) {
			DwarfsTyrannyModScreens.renderEntityInInventoryFollowsAngle(guiGraphics, this.leftPos + 57, this.topPos + 55, 25,
					(float) Math.atan((this.leftPos + 57 - mouseX) / 40.0), (float) Math.atan((this.topPos + 20 - mouseY) / 40.0),
					livingEntity);
		}
		// Drawn after super.render so the gold border lies over the offer buttons.
		renderPurchaseEffects(guiGraphics, partialTicks);
		boolean customTooltipShown = false;
		// Hovering the reputation bar shows the reputation text instead of the slot tooltip
		if (mouseX > this.leftPos + 27 && mouseX < this.leftPos + 149 && mouseY > this.topPos - 2 && mouseY < this.topPos + 4) {
			String hoverText = GetTextReputationProcedure.execute(entity);
			// customTooltipShown is set even when the text is null, so that strip never shows a
			// slot tooltip.
			if (hoverText != null) {
				guiGraphics.renderComponentTooltip(this.font,
						java.util.Arrays.stream(hoverText.split("\n")).map(Component::literal).collect(Collectors.toList()), mouseX,
						mouseY);
			}
			customTooltipShown = true;
		}
		if (!customTooltipShown)
			this.renderTooltip(guiGraphics, mouseX, mouseY);
	}

	@Override
	protected void containerTick() {
		super.containerTick();
		// The counter runs through ticks 0 to 16 and then drops to -1, which ends every feedback
		// effect.
		if (this.purchaseFeedbackTick >= 0) {
			this.purchaseFeedbackTick++;
			if (this.purchaseFeedbackTick > FEEDBACK_DURATION)
				this.purchaseFeedbackTick = -1;
		}
		int sequence = this.menu.getPurchaseFeedbackSequence();
		// A changed sequence number is the only signal of a new result; reading the code and slot
		// here and restarting at tick 0 replays the animation even when the same offer fails twice
		// in a row.
		if (sequence != this.lastPurchaseFeedbackSequence) {
			this.lastPurchaseFeedbackSequence = sequence;
			this.purchaseFeedbackCode = this.menu.getPurchaseFeedbackCode();
			this.purchaseFeedbackSlot = this.menu.getPurchaseFeedbackSlot();
			this.purchaseFeedbackTick = 0;
		}
	}

	@Override
	protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
		RenderSystem.setShaderColor(1, 1, 1, 1);
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		// The background is 206 px tall and drawn 40 px above topPos, so it extends above the
		// nominal 166 px image.
		guiGraphics.blit(TRADE_GUI_TEXTURE, this.leftPos, this.topPos - 40, 0, 0, 176, 206, 176, 206);
		// The reputation bar texture is a vertical strip of 128px frames, picked by reputation level
		guiGraphics.blit(REPUTATION_BAR_TEXTURE, this.leftPos + 24, this.topPos - 63, 0,
				Mth.clamp((int) GetReputationProcedure.execute(entity) * 128, 0, 1280), 128, 128, 128, 1408);
		RenderSystem.disableBlend();
	}

	@Override
	public boolean keyPressed(int key, int scanCode, int modifiers) {
		// 256 is the GLFW escape key; closing through the player notifies the server, and
		// returning true stops further handling.
		if (key == 256) {
			this.minecraft.player.closeContainer();
			return true;
		}
		return super.keyPressed(key, scanCode, modifiers);
	}

	@Override
	protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		// These positions are relative to the GUI origin; the seller name at y -17 lands on the
		// part of the background drawn above topPos.
		guiGraphics.drawString(this.font, GetInventoryLocalizationProcedure.execute(), 8, 73, -12829636, false);
		guiGraphics.drawString(this.font, this.menu.getSellerName(), 15, -17, -3750202, false);
	}

	@Override
	protected void init() {
		super.init();
		// Treating the current sequence as already seen stops a result recorded before this screen
		// was built from replaying as a new animation.
		this.lastPurchaseFeedbackSequence = this.menu.getPurchaseFeedbackSequence();
		for (int i = 0; i < this.offerButtons.length; i++) {
			final int offerIndex = i;
			this.offerButtons[i] = createOfferButton(offerIndex, this.leftPos + OFFER_X[offerIndex], this.topPos + OFFER_Y[offerIndex]);
			this.addRenderableWidget(this.offerButtons[i]);
		}
	}

	private ImageButton createOfferButton(int offerIndex, int x, int y) {
		ResourceLocation fallback = PRICE_OFF[0];
		// The sprites passed here are never drawn, because renderWidget below draws its own
		// textures without calling super; a click sends offerIndex to the server's menu as a
		// button id.
		return new ImageButton(x, y, 18, 25, new WidgetSprites(fallback, fallback), button -> {
			if (this.minecraft != null && this.minecraft.gameMode != null) {
				this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, offerIndex);
			}
		}) {
			@Override
			public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
				int price = ShopGuiScreen.this.menu.getOfferPrice(offerIndex);
				// The active flag is recomputed every frame, and an inactive button ignores
				// clicks; requiring a price of 1 to 5 also keeps textureIndex inside the texture
				// arrays.
				this.active = !ShopGuiScreen.this.menu.getOfferStack(offerIndex).isEmpty() && price >= 1 && price <= 5;
				if (!this.active) {
					guiGraphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, 0x99000000);
					ShopGuiScreen.this.renderLock(guiGraphics, this.getX() + 6, this.getY() + 10);
					return;
				}
				int textureIndex = price - 1;
				ResourceLocation texture = this.isHoveredOrFocused() ? PRICE_ON[textureIndex] : PRICE_OFF[textureIndex];
				float age = ShopGuiScreen.this.getPurchaseFeedbackAge(partialTicks);
				// Only the button whose index matches the result slot animates, and only while the
				// counter runs.
				boolean matchingFeedback = ShopGuiScreen.this.purchaseFeedbackSlot == offerIndex && age >= 0;
				boolean success = ShopGuiScreen.this.isSuccessfulFeedback();
				int drawX = this.getX();
				int drawY = this.getY();
				float scale = 1;
				// Successful purchases pop the button, failed ones shake it
				if (matchingFeedback && success) {
					if (matchingFeedback && success && age >= 2 && age < 10) {
						// The pop grows from scale 1 at age 2 to a peak of 1.28 at age 6 and is
						// back at 1 by age 10.
						scale += (float) Math.sin(((age - 2) * Math.PI) / 8) * 0.28f;
					}
				} else if (matchingFeedback && age < FLASH_DURATION) {
					// Failed results shake the button by round(sin(age * 3.4) * 2) pixels, which
					// stays between -2 and 2; age 1 gives -1.
					drawX += Math.round((float) Math.sin(age * 3.4f) * 2);
				}
				// Not enough reputation tints the button red, and an occupied cursor tints it
				// orange, for the full 16-tick feedback window.
				if (matchingFeedback && ShopGuiScreen.this.purchaseFeedbackCode == ShopGuiMenu.FEEDBACK_NOT_ENOUGH_REPUTATION
						&& age < FEEDBACK_DURATION) {
					RenderSystem.setShaderColor(1, 0.35f, 0.35f, 1);
				} else if (matchingFeedback && ShopGuiScreen.this.purchaseFeedbackCode == ShopGuiMenu.FEEDBACK_CURSOR_OCCUPIED
						&& age < FEEDBACK_DURATION) {
					RenderSystem.setShaderColor(1, 0.65f, 0.2f, 1);
				}
				// Translating to the centre, scaling, then translating back makes the pop grow
				// around the middle of the button, not its corner.
				guiGraphics.pose().pushPose();
				float centerX = drawX + this.width / 2f;
				float centerY = drawY + this.height / 2f;
				guiGraphics.pose().translate(centerX, centerY, 0);
				guiGraphics.pose().scale(scale, scale, 1);
				guiGraphics.pose().translate(-centerX, -centerY, 0);
				guiGraphics.blit(texture, drawX, drawY, 0, 0, this.width, this.height, this.width, this.height);
				guiGraphics.pose().popPose();
				// The shader colour is global render state, so it is reset here to keep the tint
				// off later draws.
				RenderSystem.setShaderColor(1, 1, 1, 1);
			}
		};
	}

	private float getPurchaseFeedbackAge(float partialTicks) {
		// Adding partialTicks lets the animations move between ticks, for example 3 + 0.5 gives
		// age 3.5; -1 marks that no feedback is running.
		return this.purchaseFeedbackTick < 0 ? -1 : this.purchaseFeedbackTick + partialTicks;
	}

	private boolean isSuccessfulFeedback() {
		return this.purchaseFeedbackCode == ShopGuiMenu.FEEDBACK_SUCCESS_INVENTORY
				|| this.purchaseFeedbackCode == ShopGuiMenu.FEEDBACK_SUCCESS_CURSOR;
	}

	private void renderPurchaseEffects(GuiGraphics guiGraphics, float partialTicks) {
		float age = this.getPurchaseFeedbackAge(partialTicks);
		// The slot range check stops a bad slot from indexing past OFFER_X and OFFER_Y, and only
		// successful results flash.
		if (age < 0 || this.purchaseFeedbackSlot < 0 || this.purchaseFeedbackSlot >= this.offerButtons.length
				|| !this.isSuccessfulFeedback())
			return;
		if (age < FLASH_DURATION) {
			// Alpha follows half a sine wave over 12 ticks and peaks at 180 at age 6; at age 3,
			// sin(π/4) ≈ 0.707 gives alpha 127, which is shifted into the top byte over a gold
			// RGB.
			float pulse = (float) Math.sin((age * Math.PI) / FLASH_DURATION);
			int alpha = Mth.clamp((int) (180 * pulse), 0, 180);
			int color = (alpha << 24) | 0x00FFD34E;
			int x = this.leftPos + OFFER_X[this.purchaseFeedbackSlot];
			int y = this.topPos + OFFER_Y[this.purchaseFeedbackSlot];
			// The four one-pixel edges of an 18 by 18 square at the offer's corner.
			guiGraphics.fill(x, y, x + 18, y + 1, color);
			guiGraphics.fill(x, y + 17, x + 18, y + 18, color);
			guiGraphics.fill(x, y + 1, x + 1, y + 17, color);
			guiGraphics.fill(x + 17, y + 1, x + 18, y + 17, color);
		}
	}

	private void renderLock(GuiGraphics guiGraphics, int x, int y) {
		// A padlock built from rectangles: the top bar and two sides of the shackle, a 6 by 6
		// body, and a darker keyhole.
		int color = 0xFFB8B8B8;
		guiGraphics.fill(x + 1, y - 3, x + 5, y - 2, color);
		guiGraphics.fill(x, y - 2, x + 1, y + 1, color);
		guiGraphics.fill(x + 5, y - 2, x + 6, y + 1, color);
		guiGraphics.fill(x, y, x + 6, y + 6, color);
		guiGraphics.fill(x + 2, y + 2, x + 4, y + 5, 0xFF555555);
	}
}
