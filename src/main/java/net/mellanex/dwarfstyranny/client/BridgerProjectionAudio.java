/*
 * Plays one looping ambient sound near the closest known bridger projection block on the client.
 * Other code reports projection positions through observe. Every fifth game tick the tick handler
 * drops positions that are too far, unloaded or no longer a projection, picks the closest one
 * within 16 blocks, and starts or retargets a single ProjectionLoop. The loop glides toward its
 * target and fades in, then fades out and stops once no target remains. All static state is reset
 * when the client level changes.
 */
package net.mellanex.dwarfstyranny.client;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.mellanex.dwarfstyranny.block.BridgerProjectionBlock;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModSounds;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class BridgerProjectionAudio {
    /**
     * Positions reported by observe and pruned by tick; capped at 512 entries.
     */
    private static final Set<BlockPos> PROJECTIONS = new HashSet<>();
    private static ClientLevel level;
    private static ProjectionLoop sound;
    private static long started;

    private static void changeLevel(ClientLevel current) {
        // Any switch, including to no level, stops the current sound and forgets every position
        // from the old level.
        if (level == current) {
            return;
        }
        if (sound != null) {
            Minecraft.getInstance().getSoundManager().stop(sound);
        }
        sound = null;
        PROJECTIONS.clear();
        level = current;
    }

    public static void observe(Level world, BlockPos pos) {
        if (!(world instanceof ClientLevel client)) {
            return;
        }
        changeLevel(client);
        // Once the set is full, further positions are ignored until pruning frees space.
        if (PROJECTIONS.size() < 512) {
            // The immutable copy is stored so a mutable position held by the caller cannot alter
            // the set entry later.
            PROJECTIONS.add(pos.immutable());
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        var minecraft = Minecraft.getInstance();
        changeLevel(minecraft.level);
        if (level == null || minecraft.player == null || minecraft.isPaused()) {
            return;
        }

        long now = level.getGameTime();
        // The scan only runs on game times divisible by 5, four times a second at 20 ticks per
        // second.
        if (now % 5L != 0L) {
            return;
        }
        var listener = minecraft.gameRenderer.getMainCamera().getPosition();
        Vec3 nearest = null;
        // Starting at 16 squared means only positions closer than 16 blocks are chosen; positions
        // beyond 24 blocks are removed, and those in between are kept but not played.
        double distance = 16.0D * 16.0D;
        for (var iterator = PROJECTIONS.iterator(); iterator.hasNext();) {
            var pos = iterator.next();
            if (pos.distToCenterSqr(listener) > 24.0D * 24.0D || !level.hasChunkAt(pos)
                    || !(level.getBlockState(pos).getBlock() instanceof BridgerProjectionBlock)) {
                iterator.remove();
                continue;
            }
            double candidate = pos.distToCenterSqr(listener);
            if (candidate < distance) {
                distance = candidate;
                nearest = Vec3.atCenterOf(pos);
            }
        }

        var manager = minecraft.getSoundManager();
        // A sound is discarded if it stopped, or if more than 20 ticks after starting the manager
        // does not report it active; the grace period gives a new sound time to begin.
        if (sound != null && (sound.isStopped() || (now - started) > 20L && !manager.isActive(sound))) {
            sound = null;
        }
        if (sound == null && nearest != null) {
            sound = new ProjectionLoop(level, nearest);
            started = now;
            manager.play(sound);
        }
        if (sound != null) {
            // A null nearest leaves the loop running but makes it fade out.
            sound.target = nearest;
        }
    }

    private static final class ProjectionLoop extends AbstractTickableSoundInstance {
        private final ClientLevel world;
        private Vec3 target;

        ProjectionLoop(ClientLevel world, Vec3 origin) {
            super(DwarfsTyrannyModSounds.BRIDGER_PROJECTION.get(), SoundSource.BLOCKS, RandomSource.create());
            this.world = world;
            this.target = origin;
            this.x = origin.x;
            this.y = origin.y;
            this.z = origin.z;
            this.looping = true;
            this.delay = 0;
            // Starts almost silent and fades in from its tick method; canStartSilent lets it start
            // at this volume.
            this.volume = 0.001F;
            this.pitch = 1.0F;
        }

        @Override
        public boolean canStartSilent() {
            return true;
        }

        @Override
        public void tick() {
            // Stops when the client is in a different level from the one the sound was created
            // for.
            if (Minecraft.getInstance().level != world) {
                stop();
                return;
            }
            if (target != null) {
                // Each tick covers 18 percent of the remaining distance, so the sound slides
                // between projections instead of jumping.
                x += (target.x - x) * 0.18D;
                y += (target.y - y) * 0.18D;
                z += (target.z - z) * 0.18D;
            }
            // Fading in from 0.001 reaches the 0.4 cap after 16 ticks; fading out from 0.4 at
            // 0.035 per tick reaches 0 after 12 ticks, and the loop then stops.
            volume = target != null ? Math.min(0.4F, volume + 0.025F) : Math.max(0.0F, volume - 0.035F);
            if (target == null && volume == 0.0F) {
                stop();
            }
        }
    }
}
