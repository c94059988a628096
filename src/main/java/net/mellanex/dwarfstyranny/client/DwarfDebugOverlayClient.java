/*
 * Shows the latest server-sent debug text above matching entities' name tags on the client.
 * receive replaces the whole entry map, keyed by entity id, and records the payload's dimension,
 * the current client level and an expiry time. render reads that shared state on each name-tag
 * event and draws nothing if any check fails. Entries are never merged, so an entity left out of
 * the newest payload loses its text at once.
 */
package net.mellanex.dwarfstyranny.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.mellanex.dwarfstyranny.network.DwarfDebugPayload;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class DwarfDebugOverlayClient {
    /**
     * Render looks entries up by entity id but also compares the stored UUID, so a different
     * entity that holds the same id shows no text.
     */
    private static final Map<Integer, DwarfDebugPayload.Entry> ENTRIES = new HashMap<>();
    private static ResourceLocation dimension;
    private static long expires;
    private static ClientLevel receivedLevel;

    public static void receive(DwarfDebugPayload payload) {
        ENTRIES.clear();
        payload.entries().forEach(entry -> ENTRIES.put(entry.id(), entry));
        dimension = payload.dimension();
        // The client level captured here is compared by identity in render, so a level change
        // hides old text before it expires.
        receivedLevel = Minecraft.getInstance().level;
        // Text stays visible for 2500 ms after the last payload, so the server must keep resending
        // to keep it on screen.
        expires = Util.getMillis() + 2500L;
    }

    @SubscribeEvent
    public static void render(RenderNameTagEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        Entity entity = event.getEntity();
        DwarfDebugPayload.Entry debug = ENTRIES.get(entity.getId());
        // The 1024.0 limit is a squared distance, which means 32 blocks from the player.
        if (debug == null || minecraft.player == null || minecraft.level != receivedLevel || minecraft.options.hideGui
                || Util.getMillis() > expires || !entity.getUUID().equals(debug.uuid())
                || !entity.level().dimension().location().equals(dimension)
                || minecraft.player.distanceToSqr(entity) > 1024.0) {
            return;
        }

        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Anchors the text 0.9 blocks above the top of the entity's bounding box.
        pose.translate(0.0, entity.getBbHeight() + 0.9, 0.0);
        pose.mulPose(minecraft.getEntityRenderDispatcher().cameraOrientation());
        // A scale of 0.025 with negative Y turns font pixels into world units with the text
        // upright, so one 10-pixel line is 0.25 blocks tall.
        pose.scale(0.025f, -0.025f, 0.025f);
        // Wraps the text at 220 font pixels.
        List<FormattedCharSequence> lines = minecraft.font.split(debug.text(), 220);
        for (int i = 0; i < lines.size(); i++) {
            FormattedCharSequence line = lines.get(i);
            // With 3 lines the y values are -30, -20 and -10, so the block of text grows upward
            // and its last line ends at the anchor; each line is centred by half its width.
            minecraft.font.drawInBatch(line, -minecraft.font.width(line) / 2f, (i - lines.size()) * 10, 0xFFFFFF55,
                    false, pose.last().pose(), event.getMultiBufferSource(), Font.DisplayMode.NORMAL, 0x80000000,
                    event.getPackedLight());
        }
        pose.popPose();
    }
}
