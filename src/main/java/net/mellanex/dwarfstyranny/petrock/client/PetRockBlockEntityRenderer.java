/*
 * Draws a pet rock's painting in the world as flat colored squares near one face of the block, and
 * floats a name tag above it when the block entity has a custom name. render first hands off to
 * renderNameTag. It then scans the painting bytes and returns early if every cell is transparent.
 * Otherwise it turns the pose about the block's vertical center axis by the block's FACING and
 * emits one quad per cell through addVertex. Cell colors come from the shared COLORS palette,
 * indexed by each painting byte.
 */
package net.mellanex.dwarfstyranny.petrock.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.mellanex.dwarfstyranny.petrock.PetRockBlock;
import net.mellanex.dwarfstyranny.petrock.PetRockBlockEntity;

public class PetRockBlockEntityRenderer implements BlockEntityRenderer<PetRockBlockEntity> {
    /**
     * Plain white texture that each quad samples in full, so the vertex color alone decides a
     * cell's color.
     */
    private static final ResourceLocation WHITE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "textures/misc/white_pixel.png");
    /**
     * RGB values without alpha, indexed by the painting bytes. The painting screen reads the same
     * array, so reordering it changes what every existing byte value shows.
     */
    public static final int[] COLORS = new int[] {
            0x000000, 0x808080, 0xFFFFFF, 0xE31A1C, 0xFF7F00, 0xFDBF6F,
            0xFFFF99, 0xB2DF8A, 0x33A02C, 0xA6CEE3, 0x1F78B4, 0x6A3D9A,
            0xCAB2D6, 0xFB9A99
    };

    /**
     * Sizes are in block units, and one cell is one sixteenth of a block. START_X shifts the grid
     * four sixteenths along x, and FACE_Z is the fixed depth every cell quad lies at before
     * rotation.
     */
    private static final float UNIT = 1F / 16F;
    private static final float START_X = 4F * UNIT;
    private static final float START_Y = 0F;
    private static final float FACE_Z = 0.312375F;

    public PetRockBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(PetRockBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        renderNameTag(blockEntity, poseStack, bufferSource, packedLight);

        byte[] painting = blockEntity.getPainting();
        // When every cell holds TRANSPARENT there is nothing to draw, so the pose push and the
        // buffer request are skipped.
        boolean hasPainting = false;
        for (byte value : painting) {
            if (value != PetRockBlockEntity.TRANSPARENT) {
                hasPainting = true;
                break;
            }
        }
        if (!hasPainting) {
            return;
        }

        Direction facing = blockEntity.getBlockState().getValue(PetRockBlock.FACING);
        poseStack.pushPose();
        // Rotating about the block center rather than its corner keeps the turned face inside the
        // block's space.
        poseStack.translate(0.5D, 0.0D, 0.5D);
        poseStack.mulPose(Axis.YP.rotationDegrees(rotationFor(facing)));
        poseStack.translate(-0.5D, 0.0D, -0.5D);

        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(WHITE_TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        for (int row = 0; row < PetRockBlockEntity.PAINT_HEIGHT; row++) {
            for (int column = 0; column < PetRockBlockEntity.PAINT_WIDTH; column++) {
                // Row-major layout: cell (column, row) lives at row * PAINT_WIDTH + column.
                int index = row * PetRockBlockEntity.PAINT_WIDTH + column;
                int colorIndex = painting[index];
                // Any index outside COLORS draws no quad, which leaves that cell see-through.
                if (colorIndex < 0 || colorIndex >= COLORS.length) {
                    continue;
                }

                int rgb = COLORS[colorIndex];
                // Unpacks 0xRRGGBB; for example, 0xE31A1C gives red 227, green 26 and blue 28.
                int red = (rgb >> 16) & 0xFF;
                int green = (rgb >> 8) & 0xFF;
                int blue = rgb & 0xFF;
                // Columns run toward smaller x and rows run downward. Column 0 spans x from 11/16
                // to 12/16, and row 0 spans y from 5/16 to 6/16.
                float x0 = START_X + ((7 - column) * UNIT);
                float x1 = x0 + UNIT;
                float y1 = START_Y + ((6 - row) * UNIT);
                float y0 = y1 - UNIT;

                // The corner order and the uv pairs map the whole white texture across each
                // one-sixteenth square.
                addVertex(consumer, pose, x0, y0, FACE_Z, red, green, blue, 0F, 1F, packedLight);
                addVertex(consumer, pose, x0, y1, FACE_Z, red, green, blue, 0F, 0F, packedLight);
                addVertex(consumer, pose, x1, y1, FACE_Z, red, green, blue, 1F, 0F, packedLight);
                addVertex(consumer, pose, x1, y0, FACE_Z, red, green, blue, 1F, 1F, packedLight);
            }
        }
        poseStack.popPose();
    }

    private static void renderNameTag(PetRockBlockEntity blockEntity, PoseStack poseStack,
                                      MultiBufferSource bufferSource, int packedLight) {
        Component name = blockEntity.getCustomName();
        Minecraft minecraft = Minecraft.getInstance();
        // There is no tag for unnamed rocks or while name rendering is turned off.
        if (name == null || !Minecraft.renderNames()) {
            return;
        }
        // Squared distances are compared, so the 64-block cutoff needs no square root.
        if (minecraft.gameRenderer.getMainCamera().getPosition()
                .distanceToSqr(Vec3.atCenterOf(blockEntity.getBlockPos())) > 64.0D * 64.0D) {
            return;
        }

        poseStack.pushPose();
        // Lifts the tag to 0.875 blocks above the block's base and turns it to face the camera.
        poseStack.translate(0.5D, 0.875D, 0.5D);
        poseStack.mulPose(minecraft.getEntityRenderDispatcher().cameraOrientation());
        // The negative y flips the font's downward text axis to world up, and 0.025 shrinks font
        // pixels to world size.
        poseStack.scale(0.025F, -0.025F, 0.025F);
        Font font = minecraft.font;
        float x = -font.width(name) / 2.0F;
        // The background alpha goes in the top byte. With the default of 0.25, 0.25 * 255 = 63.75,
        // which truncates to 63.
        int background = (int) (minecraft.options.getBackgroundOpacity(0.25F) * 255.0F) << 24;
        // The first pass draws faint text on a background that shows through blocks. The second
        // pass draws opaque text that stays hidden behind them.
        font.drawInBatch(name, x, 0, 0x20FFFFFF, false, poseStack.last().pose(), bufferSource,
                Font.DisplayMode.SEE_THROUGH, background, packedLight);
        font.drawInBatch(name, x, 0, 0xFFFFFFFF, false, poseStack.last().pose(), bufferSource,
                Font.DisplayMode.NORMAL, 0, packedLight);
        poseStack.popPose();
    }

    private static void addVertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z,
                                  int red, int green, int blue, float u, float v, int packedLight) {
        // Alpha is always 255. The normal is transformed by the pose, so lighting follows the
        // rotation.
        consumer.addVertex(pose, x, y, z)
                .setColor(red, green, blue, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(packedLight)
                .setNormal(pose, 0.0F, 0.0F, -1.0F);
    }

    private static float rotationFor(Direction direction) {
        // UP and DOWN share NORTH's angle so that the switch covers every Direction.
        return switch (direction) {
            case SOUTH -> 180F;
            case EAST -> 270F;
            case WEST -> 90F;
            case NORTH, UP, DOWN -> 0F;
        };
    }
}
