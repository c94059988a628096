/*
 * Painting editor for a pet rock menu. It takes the painting bytes from the menu, lets the player
 * edit them with a brush or an eraser, and sends a copy to the server on Save. Left-click and drag
 * turn mouse positions into canvas cells and join consecutive cells with paintLine, while
 * lastPaintColumn and lastPaintRow carry the stroke between events. Tool and color buttons built
 * in init read and change selectedTool and selectedColor, which paintPixel applies to each cell.
 * renderBg draws the background and then the cells, and render overlays the SAVE or SAVED label.
 */
package net.mellanex.dwarfstyranny.petrock.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.components.WidgetSprites;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;
import net.mellanex.dwarfstyranny.petrock.PetRockBlockEntity;
import net.mellanex.dwarfstyranny.petrock.PetRockGuiMenu;
import net.mellanex.dwarfstyranny.petrock.PetRockPaintingPayload;

public class PetRockGuiScreen extends AbstractContainerScreen<PetRockGuiMenu> {
    private static final ResourceLocation BACKGROUND =
            ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "textures/screens/pet_rock_gui.png");
    /**
     * Canvas origin inside the GUI texture; each cell fills a square GUI_PIXEL_SIZE pixels wide.
     */
    private static final int CANVAS_X = 48;
    private static final int CANVAS_Y = 35;
    private static final int GUI_PIXEL_SIZE = 10;
    /**
     * Rectangle shared by the save button and its centered label.
     */
    private static final int SAVE_X = 73;
    private static final int SAVE_Y = 24;
    private static final int SAVE_WIDTH = 52;
    private static final int SAVE_HEIGHT = 10;

    private enum Tool {
        BRUSH,
        ERASER
    }

    /**
     * paintPixel edits this array in place and renderPainting reads it every frame; saving sends a
     * clone of it.
     */
    private final byte[] painting;
    private Tool selectedTool = Tool.BRUSH;
    private int selectedColor = 0;
    /**
     * A value of -1 marks that no stroke is in progress, so the next drag paints a single cell
     * instead of a line.
     */
    private int lastPaintColumn = -1;
    private int lastPaintRow = -1;
    /**
     * Wall-clock time until which the label reads SAVED. While it is 0, and after any edit, the
     * label reads SAVE.
     */
    private long savedUntilMillis = 0L;

    public PetRockGuiScreen(PetRockGuiMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 176;
        imageHeight = 117;
        painting = menu.getInitialPainting();
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps a singleplayer world running while the screen is open.
        return false;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        String saveText = System.currentTimeMillis() < savedUntilMillis ? "SAVED" : "SAVE";
        // Centers the label in the button: a label w pixels wide starts (52 - w) / 2 pixels in.
        int textX = leftPos + SAVE_X + (SAVE_WIDTH - font.width(saveText)) / 2;
        int textY = topPos + SAVE_Y + 1;
        guiGraphics.drawString(font, saveText, textX, textY, 0xFFE6E6E6, false);
        // Tooltips come last so they draw over the label.
        renderTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Resets the tint so an earlier shader color cannot tint the background.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        guiGraphics.blit(BACKGROUND, leftPos, topPos, 0.0F, 0.0F, 176, 117, 176, 117);
        RenderSystem.disableBlend();
        // Cells are drawn after the background so they cover its canvas area.
        renderPainting(guiGraphics);
    }

    private void renderPainting(GuiGraphics guiGraphics) {
        int[] colors = PetRockBlockEntityRenderer.COLORS;
        for (int row = 0; row < PetRockBlockEntity.PAINT_HEIGHT; row++) {
            for (int column = 0; column < PetRockBlockEntity.PAINT_WIDTH; column++) {
                int index = row * PetRockBlockEntity.PAINT_WIDTH + column;
                int colorIndex = painting[index];
                // A byte outside the palette leaves the background showing in that cell.
                if (colorIndex < 0 || colorIndex >= colors.length) {
                    continue;
                }
                // For example, cell (2, 1) becomes a 10-pixel square at leftPos + 68, topPos + 45.
                int x0 = leftPos + CANVAS_X + column * GUI_PIXEL_SIZE;
                int y0 = topPos + CANVAS_Y + row * GUI_PIXEL_SIZE;
                // COLORS hold no alpha and fill takes ARGB, so full opacity is forced. Otherwise
                // the cell would be fully transparent.
                int color = 0xFF000000 | colors[colorIndex];
                guiGraphics.fill(x0, y0, x0 + GUI_PIXEL_SIZE, y0 + GUI_PIXEL_SIZE, color);
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks inside the canvas paint. They start a stroke at the clicked cell and
        // consume the event.
        if (button == 0 && isInsideCanvas(mouseX, mouseY)) {
            int column = canvasColumn(mouseX);
            int row = canvasRow(mouseY);
            paintLine(column, row, column, row);
            lastPaintColumn = column;
            lastPaintRow = row;
            return true;
        }
        // Any other click ends the stroke before the buttons receive the event.
        lastPaintColumn = -1;
        lastPaintRow = -1;
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && isInsideCanvas(mouseX, mouseY)) {
            int column = canvasColumn(mouseX);
            int row = canvasRow(mouseY);
            // A drag that began outside the canvas has no last cell, so it paints just the current
            // one.
            if (lastPaintColumn >= 0 && lastPaintRow >= 0) {
                paintLine(lastPaintColumn, lastPaintRow, column, row);
            } else {
                paintLine(column, row, column, row);
            }
            // Leaving the canvas mid-drag keeps these values, so re-entering draws a line from the
            // last painted cell.
            lastPaintColumn = column;
            lastPaintRow = row;
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Ends the stroke whichever button was released.
        lastPaintColumn = -1;
        lastPaintRow = -1;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    // Bresenham line, so fast drags leave no gaps between canvas cells.
    private void paintLine(int x0, int y0, int x1, int y1) {
        // Example from (0,0) to (3,1): dx is 3, dy is -1 and error starts at 2, so the loop paints
        // (0,0), (1,0), (2,1) and (3,1).
        int dx = Math.abs(x1 - x0);
        int sx = x0 < x1 ? 1 : -1;
        int dy = -Math.abs(y1 - y0);
        int sy = y0 < y1 ? 1 : -1;
        int error = dx + dy;

        while (true) {
            paintPixel(x0, y0);
            // The loop stops only after painting the end cell.
            if (x0 == x1 && y0 == y1) {
                break;
            }
            int twiceError = 2 * error;
            // x steps when twice the error is not below dy, and y steps when it is not above dx.
            // Both step on a diagonal move.
            if (twiceError >= dy) {
                error += dy;
                x0 += sx;
            }
            if (twiceError <= dx) {
                error += dx;
                y0 += sy;
            }
        }
    }

    private void paintPixel(int column, int row) {
        // Silently drops cells outside the grid, so paintLine needs no bounds checks.
        if (column < 0 || column >= PetRockBlockEntity.PAINT_WIDTH || row < 0 || row >= PetRockBlockEntity.PAINT_HEIGHT) {
            return;
        }
        int index = row * PetRockBlockEntity.PAINT_WIDTH + column;
        // The eraser writes TRANSPARENT, and the brush writes the selected palette index as a
        // byte.
        painting[index] = (byte) (selectedTool == Tool.ERASER ? PetRockBlockEntity.TRANSPARENT : selectedColor);
        // Any edit switches the label back to SAVE.
        savedUntilMillis = 0L;
    }

    private boolean isInsideCanvas(double mouseX, double mouseY) {
        double relativeX = mouseX - leftPos;
        double relativeY = mouseY - topPos;
        // Half-open bounds keep canvasColumn and canvasRow below PAINT_WIDTH and PAINT_HEIGHT.
        return relativeX >= CANVAS_X && relativeX < CANVAS_X + PetRockBlockEntity.PAINT_WIDTH * GUI_PIXEL_SIZE
                && relativeY >= CANVAS_Y && relativeY < CANVAS_Y + PetRockBlockEntity.PAINT_HEIGHT * GUI_PIXEL_SIZE;
    }

    private int canvasColumn(double mouseX) {
        // Inside the canvas the offset is non-negative, so the cast floors. For example, 25 pixels
        // in gives column 2.
        return (int) ((mouseX - leftPos - CANVAS_X) / GUI_PIXEL_SIZE);
    }

    private int canvasRow(double mouseY) {
        return (int) ((mouseY - topPos - CANVAS_Y) / GUI_PIXEL_SIZE);
    }

    private void selectColor(int colorIndex) {
        // Picking a color also leaves eraser mode.
        selectedColor = colorIndex;
        selectedTool = Tool.BRUSH;
    }

    private void savePainting() {
        // Cloning keeps later edits from changing the array handed to the payload.
        PacketDistributor.sendToServer(new PetRockPaintingPayload(menu.getBlockPos(), painting.clone()));
        // Shows SAVED for one second.
        savedUntilMillis = System.currentTimeMillis() + 1000L;
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Draws only the title, at GUI-relative position (14, 12).
        guiGraphics.drawString(font, title, 14, 12, 0xFFC6C6C6, false);
    }

    @Override
    protected void init() {
        // super.init sets leftPos and topPos, and every button position below depends on them.
        super.init();
        addStateButton(50, 23, 11, 11, "brush_off.png", "brush_on.png",
                () -> selectedTool == Tool.BRUSH, () -> selectedTool = Tool.BRUSH);
        addStateButton(61, 23, 11, 11, "eraser_off.png", "eraser_on.png",
                () -> selectedTool == Tool.ERASER, () -> selectedTool = Tool.ERASER);

        // Entry i places the button for COLORS[i], which uses the textures color_(i+1)_off and
        // color_(i+1)_on.
        int[][] buttonPositions = new int[][] {
                {19, 42}, {19, 57}, {19, 72},
                {32, 33}, {32, 48}, {32, 63}, {31, 78},
                {132, 33}, {132, 48}, {132, 63}, {133, 78},
                {145, 42}, {145, 57}, {145, 72}
        };
        for (int i = 0; i < buttonPositions.length; i++) {
            // Copies i for the lambdas, because the loop variable is not effectively final.
            int colorIndex = i;
            String baseName = "color_" + (i + 1);
            addStateButton(buttonPositions[i][0], buttonPositions[i][1], 12, 14,
                    baseName + "_off.png", baseName + "_on.png",
                    () -> selectedColor == colorIndex, () -> selectColor(colorIndex));
        }

        ImageButton saveButton = new ImageButton(leftPos + SAVE_X, topPos + SAVE_Y, SAVE_WIDTH, SAVE_HEIGHT,
                new WidgetSprites(screenTexture("save_button_off.png"), screenTexture("save_button_on.png")),
                ignored -> savePainting()) {
            @Override
            public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
                // Draws the chosen image as a whole texture sized to the button. The on image
                // shows while the button is hovered or focused.
                guiGraphics.blit(sprites.get(isActive(), isHoveredOrFocused()), getX(), getY(), 0.0F, 0.0F, width, height, width, height);
            }
        };
        addRenderableWidget(saveButton);
    }

    private void addStateButton(int x, int y, int width, int height, String offName, String onName,
                                BooleanSupplier selected, Runnable onPress) {
        ResourceLocation off = screenTexture(offName);
        ResourceLocation on = screenTexture(onName);
        addRenderableWidget(new ImageButton(leftPos + x, topPos + y, width, height,
                new WidgetSprites(off, on),
                ignored -> onPress.run()) {
            @Override
            public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
                // selected is polled every frame, so the on image follows the current tool or
                // color with no extra updates.
                ResourceLocation texture = selected.getAsBoolean() || isHoveredOrFocused() ? on : off;
                guiGraphics.blit(texture, getX(), getY(), 0.0F, 0.0F, this.width, this.height, this.width, this.height);
            }
        });
    }

    private static ResourceLocation screenTexture(String name) {
        // Every GUI image lives under textures/screens in the dwarfs_tyranny namespace.
        return ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "textures/screens/" + name);
    }
}
