/*
 * A container screen that lists up to three quest offers from QuestGuiMenu and lets the player
 * open one to see its description, reward and progress. Accept, claim and abandon requests go to
 * the server as inventory button clicks. init builds the buttons, and refreshLayout recomputes
 * their position, visibility and enabled state from selectedQuest and the menu's active-quest
 * state; it runs again after every toggle. render lets the widgets draw and then shows at most one
 * tooltip. renderBg paints the panels and reputation bar in absolute coordinates, while
 * renderLabels paints text and the reward item relative to the panel origin.
 */
package net.mellanex.dwarfstyranny.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.components.WidgetSprites;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModScreens;
import net.mellanex.dwarfstyranny.procedures.GetInventoryLocalizationProcedure;
import net.mellanex.dwarfstyranny.procedures.GetReputationProcedure;
import net.mellanex.dwarfstyranny.procedures.GetTextReputationProcedure;
import net.mellanex.dwarfstyranny.quest.QuestOffer;
import net.mellanex.dwarfstyranny.world.inventory.QuestGuiMenu;

public class QuestGuiScreen extends AbstractContainerScreen<QuestGuiMenu> implements DwarfsTyrannyModScreens.ScreenAccessor {
   /**
    * init creates exactly this many buttons and activeQuestIndex scans the same range, so the
    * menu's getOffer is queried with indices 0 to 2.
    */
   private static final int OFFER_COUNT = 3;
   private static final int QUEST_X = 28;
   private static final int QUEST_Y = 5;
   private static final int QUEST_WIDTH = 120;
   private static final int QUEST_HEIGHT = 19;
   /**
    * Spacing equals the button height so the rows touch: row i sits at QUEST_Y + i * 19, giving
    * rows at y 5, 24 and 43.
    */
   private static final int QUEST_SPACING = QUEST_HEIGHT;
   private final Level world;
   private final int x;
   private final int y;
   private final int z;
   /**
    * The player handed to the reputation procedures for the bar frame and its hover text.
    */
   private final Player entity;
   private static final ResourceLocation BACKGROUND = ResourceLocation.parse("dwarfs_tyranny:textures/screens/quest_gui.png");
   private static final ResourceLocation REPUTATION_BAR = ResourceLocation.parse("dwarfs_tyranny:textures/screens/reputation_bar.png");
   private static final ResourceLocation QUEST_BUTTON_OFF = ResourceLocation.parse("dwarfs_tyranny:textures/screens/quest_button_off.png");
   private static final ResourceLocation QUEST_BUTTON_ON = ResourceLocation.parse("dwarfs_tyranny:textures/screens/quest_button_on.png");
   private static final ResourceLocation QUEST_OPEN = ResourceLocation.parse("dwarfs_tyranny:textures/screens/quest_open.png");
   private static final ResourceLocation REWARD_CASE = ResourceLocation.parse("dwarfs_tyranny:textures/screens/reward_case.png");
   private static final ResourceLocation ACCEPT_BUTTON_OFF = ResourceLocation.parse("dwarfs_tyranny:textures/screens/accept_button_off.png");
   private static final ResourceLocation ACCEPT_BUTTON_ON = ResourceLocation.parse("dwarfs_tyranny:textures/screens/accept_button_on.png");
   private static final ResourceLocation DIFFICULTY_EASY = ResourceLocation.parse("dwarfs_tyranny:textures/screens/difficulty_easy.png");
   private static final ResourceLocation DIFFICULTY_NORMAL = ResourceLocation.parse("dwarfs_tyranny:textures/screens/difficulty_normal.png");
   private static final ResourceLocation DIFFICULTY_HARD = ResourceLocation.parse("dwarfs_tyranny:textures/screens/difficulty_hard.png");
   private static final ResourceLocation DIFFICULTY_EPIC = ResourceLocation.parse("dwarfs_tyranny:textures/screens/difficulty_epic.png");
   private static final ResourceLocation REWARD_REPUTATION_1 = ResourceLocation.parse("dwarfs_tyranny:textures/screens/reward_reputation_1.png");
   private static final ResourceLocation REWARD_REPUTATION_2 = ResourceLocation.parse("dwarfs_tyranny:textures/screens/reward_reputation_2.png");
   private static final ResourceLocation REWARD_REPUTATION_3 = ResourceLocation.parse("dwarfs_tyranny:textures/screens/reward_reputation_3.png");
   private static final ResourceLocation REWARD_REPUTATION_5 = ResourceLocation.parse("dwarfs_tyranny:textures/screens/reward_reputation_5.png");
   /**
    * The accept button's renderWidget picks between these two textures through sprites.get(active,
    * hovered-or-focused); the quest buttons pick their texture themselves.
    */
   private static final WidgetSprites QUEST_BUTTON_SPRITES = new WidgetSprites(QUEST_BUTTON_OFF, QUEST_BUTTON_ON);
   private static final WidgetSprites ACCEPT_BUTTON_SPRITES = new WidgetSprites(ACCEPT_BUTTON_OFF, ACCEPT_BUTTON_ON);
   private final List<QuestGuiScreen.QuestImageButton> questButtons = new ArrayList<>();
   private ImageButton acceptButton;
   /**
    * -1 means the list view, where all rows show; 0 to 2 means the detail view of that offer, with
    * only its row visible.
    */
   private int selectedQuest = -1;
   private boolean menuStateUpdateActive;

   public QuestGuiScreen(QuestGuiMenu container, Inventory inventory, Component text) {
      super(container, inventory, text);
      this.world = container.world;
      this.x = container.x;
      this.y = container.y;
      this.z = container.z;
      this.entity = container.entity;
      // These sizes drive the centring of leftPos and topPos in super.init; the background itself
      // extends 40 px above topPos, and the reputation bar starts 63 px above it.
      this.imageWidth = 176;
      this.imageHeight = 166;
   }

   public void updateMenuState(int elementType, String name, Object elementState) {
      this.menuStateUpdateActive = true;
      this.menuStateUpdateActive = false;
   }

   public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
      super.render(guiGraphics, mouseX, mouseY, partialTicks);

      // Tooltips are tried in priority order: quest row, accept button, reward slot, reputation
      // strip, then the default slot tooltip. Each branch returns after drawing, so only one
      // tooltip appears. Button i pairs with offer i because init adds the buttons in index order.
      for(int i = 0; i < this.questButtons.size(); ++i) {
         QuestGuiScreen.QuestImageButton button = this.questButtons.get(i);
         if (button.visible && button.isMouseOver(mouseX, mouseY)) {
            QuestOffer offer = this.menu.getOffer(i);
            if (offer != null) {
               guiGraphics.renderComponentTooltip(this.font, this.tooltipFor(offer, i), mouseX, mouseY);
               return;
            }
         }
      }

      if (this.acceptButton != null && this.acceptButton.visible && this.acceptButton.isMouseOver(mouseX, mouseY)) {
         QuestOffer offer = this.selectedOffer();
         if (offer != null) {
            // The accept button is only visible on an active offer once it is complete, so an
            // active offer here means claiming.
            Component action = offer.active() ? translated("gui.dwarfs_tyranny.quest.claim", "Claim reward") : translated("gui.dwarfs_tyranny.quest.accept", "Accept quest");
            guiGraphics.renderComponentTooltip(this.font, List.of(action), mouseX, mouseY);
            return;
         }
      }

      QuestOffer selectedOffer = this.selectedOffer();
      // The hit box is the 18x18 square where renderBg draws REWARD_CASE at (64, 41).
      if (selectedOffer != null && selectedOffer.hasItemReward() && mouseX >= this.leftPos + 64 && mouseX < this.leftPos + 82 && mouseY >= this.topPos + 41 && mouseY < this.topPos + 59) {
         ItemStack itemReward = selectedOffer.itemRewardStack();
         if (!itemReward.isEmpty()) {
            guiGraphics.renderTooltip(this.font, itemReward, mouseX, mouseY);
            return;
         }
      }

      // The bounds are exclusive, so the strip covers x from leftPos+28 to leftPos+148. Each
      // newline in the procedure's text becomes its own tooltip line.
      if (mouseX > this.leftPos + 27 && mouseX < this.leftPos + 149 && mouseY > this.topPos - 2 && mouseY < this.topPos + 4) {
         String hoverText = GetTextReputationProcedure.execute(this.entity);
         if (hoverText != null) {
            guiGraphics.renderComponentTooltip(this.font, Arrays.stream(hoverText.split("\n")).map(Component::literal).collect(Collectors.toList()), mouseX, mouseY);
            return;
         }
      }

      this.renderTooltip(guiGraphics, mouseX, mouseY);
   }

   protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
      RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
      RenderSystem.enableBlend();
      RenderSystem.defaultBlendFunc();
      // The 176x206 background is drawn from topPos - 40, so it covers the name banner above the
      // usual 166 px frame.
      guiGraphics.blit(BACKGROUND, this.leftPos, this.topPos - 40, 0.0F, 0.0F, 176, 206, 176, 206);
      if (this.selectedQuest >= 0) {
         QuestOffer offer = this.selectedOffer();
         if (offer != null) {
            guiGraphics.blit(QUEST_OPEN, this.leftPos + QUEST_X, this.topPos + QUEST_Y, 0.0F, 0.0F, 120, 55, 120, 55);
            this.renderReward(guiGraphics, offer.reward());
            if (offer.hasItemReward()) {
               guiGraphics.blit(REWARD_CASE, this.leftPos + 64, this.topPos + 41, 0.0F, 0.0F, 18, 18, 18, 18);
            }
         }
      }

      // The 128x1408 texture holds 11 stacked 128 px frames. The reputation value is truncated to
      // int, times 128 and clamped to 0..1280 as the v offset. For example, reputation 3 gives v
      // 384 (the fourth frame), -2 gives frame 0, and 12 gives 1280, the last frame.
      guiGraphics.blit(REPUTATION_BAR, this.leftPos + 24, this.topPos - 63, 0.0F, (float)Mth.clamp((int)GetReputationProcedure.execute(this.entity) * 128, 0, 1280), 128, 128, 128, 1408);
      RenderSystem.disableBlend();
   }

   public boolean keyPressed(int key, int scanCode, int modifiers) {
      // 256 is the GLFW escape key. Closing through the player's container lets the server close
      // the menu too.
      if (key == 256) {
         this.minecraft.player.closeContainer();
         return true;
      } else {
         return super.keyPressed(key, scanCode, modifiers);
      }
   }

   public boolean mouseClicked(double mouseX, double mouseY, int button) {
      // Button 1 is the right mouse button. Only a visible row whose offer is active consumes the
      // click; anything else falls through to normal handling.
      if (button == 1 && this.minecraft.gameMode != null) {
         for(int i = 0; i < this.questButtons.size(); ++i) {
            QuestOffer offer = this.menu.getOffer(i);
            QuestGuiScreen.QuestImageButton questButton = this.questButtons.get(i);
            if (offer != null && offer.active() && questButton.visible && questButton.isMouseOver(mouseX, mouseY)) {
               // Button ids from 100 upwards abandon the active quest at that index
               this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, QuestGuiMenu.ABANDON_BUTTON_OFFSET + i);
               return true;
            }
         }
      }

      return super.mouseClicked(mouseX, mouseY, button);
   }

   protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
      // Coordinates here are relative to leftPos/topPos; the negative y puts the name on the
      // banner above the frame.
      guiGraphics.drawString(this.font, GetInventoryLocalizationProcedure.execute(), 8, 73, -12829636, false);
      Entity menuEntity = this.menu.getBoundEntity();
      Component name = menuEntity == null ? this.title : menuEntity.getDisplayName();
      // Long entity names are cut to 140 px so they stay on the banner.
      String shortenedName = this.font.plainSubstrByWidth(name.getString(), 140);
      guiGraphics.drawString(this.font, shortenedName, 15, -17, -3750202, false);
      QuestOffer offer = this.selectedOffer();
      if (offer != null) {
         this.renderQuestDetails(guiGraphics, offer);
         if (offer.hasItemReward()) {
            ItemStack itemReward = offer.itemRewardStack();
            if (!itemReward.isEmpty()) {
               guiGraphics.renderItem(itemReward, 65, 42);
               // A count is only overlaid above 1. Passing null leaves the decoration to the
               // stack's own count.
               guiGraphics.renderItemDecorations(this.font, itemReward, 65, 42, offer.itemRewardCount() > 1 ? Integer.toString(offer.itemRewardCount()) : null);
            }
         }
      }

   }

   protected void init() {
      super.init();
      this.questButtons.clear();
      // If an offer is already active, the screen opens straight on its detail view.
      this.selectedQuest = this.activeQuestIndex();

      for(int i = 0; i < OFFER_COUNT; ++i) {
         // Copied into an effectively final local so each lambda captures its own index rather
         // than the loop variable.
         int questIndex = i;
         QuestOffer offer = this.menu.getOffer(i);
         // A button is created even for a null offer; refreshLayout then disables it, and its
         // renderWidget draws only the empty frame.
         QuestGuiScreen.QuestImageButton button = new QuestGuiScreen.QuestImageButton(this.leftPos + QUEST_X, this.topPos + QUEST_Y + i * QUEST_SPACING, offer, () -> {
            this.toggleQuest(questIndex);
         });
         this.questButtons.add(button);
         this.addRenderableWidget(button);
      }

      // The accept/claim button sits at (130, 43). Its renderWidget draws the chosen location as a
      // whole 14x14 texture.
      this.acceptButton = new ImageButton(this.leftPos + 130, this.topPos + 43, 14, 14, ACCEPT_BUTTON_SPRITES, (button) -> {
         this.acceptSelected();
      }) {
         public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
            guiGraphics.blit(this.sprites.get(this.isActive(), this.isHoveredOrFocused()), this.getX(), this.getY(), 0.0F, 0.0F, this.width, this.height, this.width, this.height);
         }
      };
      this.addRenderableWidget(this.acceptButton);
      // Applies the restored selection to the freshly created buttons; without it every row would
      // show even when a quest is open.
      this.refreshLayout();
   }

   private void toggleQuest(int questIndex) {
      if (this.menu.getOffer(questIndex) != null) {
         // Clicking the open row again returns to the list. Clicks on rows with no offer change
         // nothing.
         this.selectedQuest = this.selectedQuest == questIndex ? -1 : questIndex;
         this.refreshLayout();
      }
   }

   private void acceptSelected() {
      QuestOffer offer = this.selectedOffer();
      if (offer != null && this.minecraft.gameMode != null) {
         // This sends accept for an inactive offer and claim for an active one whose progress
         // reached amount; an unfinished active quest sends nothing. The button id is the offer
         // index 0 to 2, below the abandon ids.
         if (!offer.active() || offer.progress() >= offer.amount()) {
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, this.selectedQuest);
         }

      }
   }

   private void refreshLayout() {
      boolean hasActiveQuest = this.menu.hasActiveQuest();

      for(int i = 0; i < this.questButtons.size(); ++i) {
         QuestGuiScreen.QuestImageButton button = this.questButtons.get(i);
         QuestOffer offer = this.menu.getOffer(i);
         button.setX(this.leftPos + QUEST_X);
         button.setY(this.topPos + QUEST_Y + i * QUEST_SPACING);
         // In list view every row is visible; in detail view only the selected one is.
         button.visible = this.selectedQuest < 0 || this.selectedQuest == i;
         // While any quest is active, only that quest's row stays clickable, so the player cannot
         // open another offer.
         button.active = offer != null && (!hasActiveQuest || offer.active());
         // The selected button jumps to the top row, after the normal position was set above, so
         // it sits on the QUEST_OPEN panel drawn at the same QUEST_X, QUEST_Y.
         if (this.selectedQuest == i) {
            button.setY(this.topPos + QUEST_Y);
         }
      }

      QuestOffer offer = this.selectedOffer();
      // Since && binds tighter than ||, this reads: no active quest (accept) or the selected offer
      // is active and complete (claim). For example, progress 4 of 5 on the active quest hides the
      // button.
      this.acceptButton.visible = offer != null && (!hasActiveQuest || offer.active() && offer.progress() >= offer.amount());
      this.acceptButton.active = this.acceptButton.visible;
   }

   /**
    * Returns the first offer marked active, or -1 if none is, which selects the list view.
    */
   private int activeQuestIndex() {
      for(int i = 0; i < OFFER_COUNT; ++i) {
         QuestOffer offer = this.menu.getOffer(i);
         if (offer != null && offer.active()) {
            return i;
         }
      }

      return -1;
   }

   private QuestOffer selectedOffer() {
      // Also null when the menu has no offer at that index, so every caller checks for null.
      return this.selectedQuest < 0 ? null : this.menu.getOffer(this.selectedQuest);
   }

   private void renderQuestDetails(GuiGraphics guiGraphics, QuestOffer offer) {
      float scale = 0.55F;
      // 111 / 0.55 gives about 201 unscaled pixels, which shrinks back to 111 px on screen after
      // scaling.
      int wrapWidth = (int)(111.0F / scale);
      // An active quest shows one line less so the progress line at y 38 has room.
      int maximumLines = offer.active() ? 2 : 3;
      List<FormattedCharSequence> lines = this.font.split(offer.descriptionComponent(), wrapWidth);
      guiGraphics.pose().pushPose();
      guiGraphics.pose().translate(33.0F, 27.0F, 2.0F);
      guiGraphics.pose().scale(scale, scale, 1.0F);

      for(int i = 0; i < Math.min(lines.size(), maximumLines); ++i) {
         guiGraphics.drawString(this.font, lines.get(i), 0, i * 10, -11914456, false);
      }

      guiGraphics.pose().popPose();
      if (offer.active()) {
         Component progress = Component.translatableWithFallback("gui.dwarfs_tyranny.quest.progress", "Progress: %s/%s", new Object[]{offer.progress(), offer.amount()});
         // The progress line changes colour once progress reaches amount.
         int color = offer.progress() >= offer.amount() ? -13726923 : -11914456;
         this.drawScaledText(guiGraphics, progress, 33.0F, 38.0F, 0.55F, color);
      }

   }

   private void renderReward(GuiGraphics guiGraphics, int reward) {
      // Only rewards 1, 2, 3 and 5 have textures; any other value is drawn as text, for example
      // reward 4 as "+4". Because this runs from renderBg, leftPos and topPos are added here.
      ResourceLocation texture = switch(reward) {
         case 1 -> REWARD_REPUTATION_1;
         case 2 -> REWARD_REPUTATION_2;
         case 3 -> REWARD_REPUTATION_3;
         case 5 -> REWARD_REPUTATION_5;
         default -> null;
      };
      if (texture != null) {
         guiGraphics.blit(texture, this.leftPos + 33, this.topPos + 44, 0.0F, 0.0F, 30, 12, 30, 12);
      } else {
         this.drawScaledText(guiGraphics, Component.literal("+" + reward), (float)(this.leftPos + 34), (float)(this.topPos + 47), 0.65F, -12990374);
      }

   }

   /**
    * x and y are in the caller's coordinate space: renderQuestDetails passes panel-relative
    * values, renderReward absolute ones.
    */
   private void drawScaledText(GuiGraphics guiGraphics, Component text, float x, float y, float scale, int color) {
      guiGraphics.pose().pushPose();
      guiGraphics.pose().translate(x, y, 2.0F);
      guiGraphics.pose().scale(scale, scale, 1.0F);
      guiGraphics.drawString(this.font, text, 0, 0, color, false);
      guiGraphics.pose().popPose();
   }

   /**
    * Every value other than 2, 3 and 4, including 0, 1 and negatives, maps to the easy texture.
    */
   private ResourceLocation difficultyTexture(int difficulty) {
      ResourceLocation location;
      switch(difficulty) {
      case 2:
         location = DIFFICULTY_NORMAL;
         break;
      case 3:
         location = DIFFICULTY_HARD;
         break;
      case 4:
         location = DIFFICULTY_EPIC;
         break;
      default:
         location = DIFFICULTY_EASY;
      }

      return location;
   }

   private List<Component> tooltipFor(QuestOffer offer, int index) {
      List<Component> lines = new ArrayList<>();
      lines.add(offer.titleComponent().copy().withStyle(ChatFormatting.WHITE));
      MutableComponent component;
      // Clamping to 1..4 keeps the text in step with difficultyTexture: 0 shows as easy and 7 as
      // epic.
      switch(Mth.clamp(offer.difficulty(), 1, 4)) {
         case 2 -> component = Component.translatable("options.difficulty.normal").withStyle(ChatFormatting.YELLOW);
         case 3 -> component = Component.translatable("options.difficulty.hard").withStyle(ChatFormatting.RED);
         case 4 -> component = Component.translatableWithFallback("gui.dwarfs_tyranny.quest.difficulty.epic", "Epic").withStyle(ChatFormatting.LIGHT_PURPLE);
         default -> component = Component.translatable("options.difficulty.easy").withStyle(ChatFormatting.GREEN);
      }

      lines.add(component);
      // The last line explains what a click would do: progress and how to abandon for the active
      // quest, a block while another is active, or how to close or open the details.
      if (offer.active()) {
         lines.add(Component.translatableWithFallback("gui.dwarfs_tyranny.quest.progress", "Progress: %s/%s", new Object[]{offer.progress(), offer.amount()}).withStyle(ChatFormatting.GRAY));
         lines.add(Component.translatableWithFallback("gui.dwarfs_tyranny.quest.right_click_abandon", "Right-click to abandon").withStyle(ChatFormatting.RED));
      } else if (this.menu.hasActiveQuest()) {
         lines.add(Component.translatableWithFallback("gui.dwarfs_tyranny.quest.finish_active_first", "Finish your active quest first").withStyle(ChatFormatting.YELLOW));
      } else if (this.selectedQuest == index) {
         lines.add(Component.translatableWithFallback("gui.dwarfs_tyranny.quest.click_close", "Click again to return to the quest list").withStyle(ChatFormatting.GRAY));
      } else {
         lines.add(Component.translatableWithFallback("gui.dwarfs_tyranny.quest.click_details", "Click to view details").withStyle(ChatFormatting.GRAY));
      }

      return lines;
   }

   private static Component translated(String key, String fallback) {
      return Component.translatableWithFallback(key, fallback);
   }

   /**
    * Keeps the offer read when init built it and renders from that value, while the screen's own
    * methods ask the menu for the offer each time.
    */
   private final class QuestImageButton extends ImageButton {
      private final QuestOffer offer;

      private QuestImageButton(int x, int y, QuestOffer offer, Runnable action) {
         super(x, y, QUEST_WIDTH, QUEST_HEIGHT, QuestGuiScreen.QUEST_BUTTON_SPRITES, (button) -> {
            action.run();
         });
         this.offer = offer;
      }

      public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
         // The hover texture is only used on an enabled button, so disabled rows never light up.
         ResourceLocation texture = this.isHoveredOrFocused() && this.active ? QuestGuiScreen.QUEST_BUTTON_ON : QuestGuiScreen.QUEST_BUTTON_OFF;
         guiGraphics.blit(texture, this.getX(), this.getY(), 0.0F, 0.0F, this.width, this.height, this.width, this.height);
         if (this.offer != null) {
            guiGraphics.blit(QuestGuiScreen.this.difficultyTexture(this.offer.difficulty()), this.getX() + 3, this.getY() + 6, 0.0F, 0.0F, 4, 5, 4, 5);
            float scale = 0.65F;
            int textAreaX = this.getX() + 10;
            int textAreaWidth = this.width - 14;
            // The title is measured in unscaled pixels: with width 120 the area is 106 px,
            // allowing about 163 px before scaling.
            int maximumTextWidth = (int)((float)textAreaWidth / scale);
            String text = QuestGuiScreen.this.font.plainSubstrByWidth(this.offer.titleComponent().getString(), maximumTextWidth);
            int textWidth = QuestGuiScreen.this.font.width(text);
            // Center the scaled title inside the text area
            float textX = (float)textAreaX + ((float)textAreaWidth - (float)textWidth * scale) / 2.0F;
            // 9 is the font line height. With height 19 and scale 0.65, the title starts about 7
            // px below the button top.
            float textY = (float)this.getY() + ((float)this.height - 9.0F * scale) / 2.0F;
            // The title colour marks three states: the active quest, a selectable offer, and a
            // disabled one.
            int color = this.offer.active() ? -11172 : (this.active ? -728625 : -7440528);
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(textX, textY, 2.0F);
            guiGraphics.pose().scale(scale, scale, 1.0F);
            guiGraphics.drawString(QuestGuiScreen.this.font, text, 0, 0, color, false);
            guiGraphics.pose().popPose();
         }
      }
   }
}
