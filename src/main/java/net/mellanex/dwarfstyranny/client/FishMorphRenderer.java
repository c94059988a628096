/*
 * Draws transformed players as a client-only tropical fish that copies the player's pose on each
 * frame. onRenderPlayer keeps one VisualFish per player in a weak map, builds a new one when the
 * player's level changes, and drops it when the transformation ends. onLevelUnload removes fish
 * bound to an unloading client level. The vanilla player render is cancelled, and the fish's own
 * renderer draws in its place.
 */
package net.mellanex.dwarfstyranny.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.TropicalFish;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.mellanex.dwarfstyranny.potion.FishMorphAttachments;
import net.mellanex.dwarfstyranny.potion.FishMorphEvents;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class FishMorphRenderer {
    /**
     * Weak keys let the entry for a player that is no longer referenced elsewhere be collected
     * without an explicit remove.
     */
    private static final Map<Player, VisualFish> MODELS = new WeakHashMap<>();

    private FishMorphRenderer() {}

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel().isClientSide()) {
            // Each fish holds the level it was built with, so this stops the map from keeping an
            // unloaded client level alive.
            MODELS.entrySet().removeIf(entry -> entry.getValue().level() == event.getLevel());
        }
    }

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        if (!FishMorphEvents.isTransformed(player)) {
            MODELS.remove(player);
            return;
        }

        VisualFish visual = MODELS.get(player);
        // A fish is built bound to one level, so a player who changes level gets a new fish.
        if (visual == null || visual.level() != player.level()) {
            visual = new VisualFish(player.level());
            MODELS.put(player, visual);
        }

        int variant = player.getData(FishMorphAttachments.VARIANT);
        // variant starts at -1, so the first render always applies it. The packed variant goes
        // through the same BucketVariantTag key that tropical fish buckets use, which lets
        // loadFromBucketTag set the pattern and colours.
        if (visual.variant != variant) {
            CompoundTag saved = new CompoundTag();
            saved.putInt("BucketVariantTag", variant);
            visual.loadFromBucketTag(saved);
            visual.variant = variant;
        }
        // The fish is never added to the level, so its water state comes from the player through
        // the isInWater override.
        visual.wet = player.isInWaterOrBubble();
        visual.setPos(player.position());
        visual.setYRot(player.getYRot());
        // Both current and previous rotations are copied so the fish renderer can interpolate them
        // with the partial tick just as it would for the player.
        visual.yRotO = player.yRotO;
        visual.yBodyRot = player.yBodyRot;
        visual.yBodyRotO = player.yBodyRotO;
        visual.yHeadRot = player.yHeadRot;
        visual.yHeadRotO = player.yHeadRotO;
        visual.tickCount = player.tickCount;
        visual.hurtTime = player.hurtTime;
        visual.setInvisible(player.isInvisible());

        // Cancelling stops the vanilla player model from being drawn under the fish.
        event.setCanceled(true);
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // The finally block keeps the pose stack balanced even if the fish renderer throws.
        try {
            float scale = player.getScale();
            pose.scale(scale, scale, scale);
            Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(visual).render(visual, player.getYRot(),
                    event.getPartialTick(), pose, event.getMultiBufferSource(), event.getPackedLight());
        } finally {
            pose.popPose();
        }
    }

    public static void onRenderHand(RenderHandEvent event) {
        MorphClientEvents.onHand(event);
    }

    /**
     * A tropical fish that exists only for rendering, with its water state set from outside
     * instead of read from the world.
     */
    private static final class VisualFish extends TropicalFish {
        private int variant = -1;
        private boolean wet;

        private VisualFish(Level level) {
            super(EntityType.TROPICAL_FISH, level);
        }

        @Override
        public boolean isInWater() {
            return wet;
        }
    }
}
