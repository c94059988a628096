/*
 * Keeps, on the client only, a map per level from pipe position to a Flow used for drawing.
 * pulse() records or refreshes the entry at a position. active() removes entries that have
 * expired, whose chunk is unloaded or that are no longer pipes, at most once per game-time value,
 * and returns the live map. The WeakHashMap does not by itself keep a level reachable.
 */
package net.mellanex.dwarfstyranny.gas;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.mellanex.dwarfstyranny.block.MythrilPipeBlock;

/**
 * Client-side record of recent gas flow through pipes, kept per level for rendering.
 */
public final class GasFlowVisuals {
    public static final int EVENT = 1;

    /** Ticks a flow stays visible after its last pulse. */
    public static final int LIFETIME = 30;

    private GasFlowVisuals() {}

    public record Flow(long started, long lastPulse, Direction direction, AABB bounds){
        public Flow(long started, long lastPulse, Direction direction){ this(started, lastPulse, direction, null); }
        public Flow refresh(long now, Direction nextDirection){
            // A pulse after a gap of LIFETIME or more starts the fade-in again: with lastPulse
            // 100, now 130 restarts at 130, while now 120 keeps the old start.
            long nextStart=now-this.lastPulse>=LIFETIME ? now : this.started;
            return new Flow(nextStart,now,nextDirection,bounds);
        }
        /** Fades in over 10 ticks after the start and out over the last 10 ticks of the lifetime. */
        public float opacity(double now){
            // With started and lastPulse both 0, time 5 gives min(0.5, 1) = 0.5 and time 25 gives
            // min(1, 0.5) = 0.5.
            return Math.min(Math.clamp((float)(now-this.started)/10F,0F,1F),
                Math.clamp((float)(LIFETIME-(now-this.lastPulse))/10F,0F,1F));
        }
    }

    private static final class ActiveFlows {
        final Map<BlockPos, Flow> flows = new HashMap<>();
        long cleanedAt = Long.MIN_VALUE;
    }

    private static final Map<Level, ActiveFlows> ACTIVE = new WeakHashMap<>();

    public static void pulse(Level level, BlockPos pos, Direction direction) {
        if (level.isClientSide) {
            long now = level.getGameTime();
            // The immutable copy keeps a mutable position from being stored as a map key; a new
            // entry gets the block's bounding box.
            active(level).compute(pos.immutable(),
                (k, flow) -> flow == null ? new Flow(now, now, direction, new AABB(k))
                    : flow.refresh(now, direction));
        }
    }

    /** Removes expired and no longer valid entries at most once per game tick. */
    public static Map<BlockPos, Flow> active(Level level) {
        ActiveFlows active = ACTIVE.computeIfAbsent(level, ignored -> new ActiveFlows());
        long now = level.getGameTime();
        if (active.cleanedAt == now) return active.flows;
        active.cleanedAt = now;
        active.flows.entrySet().removeIf(e -> now - e.getValue().lastPulse >= LIFETIME
            || !level.hasChunkAt(e.getKey())
            || !(level.getBlockState(e.getKey()).getBlock() instanceof MythrilPipeBlock));
        return active.flows;
    }

    public static float opacity(long age) {
        // Stays 1 up to age 20, then falls to 0 at age 30.
        return Math.clamp((LIFETIME - age) / 10f, 0f, 1f);
    }

    public static float tankFill(long amount, int stack) {
        // Gives the fill of the tank at index stack from the column total at 1000 per tank: amount
        // 2500 yields 1 for stack 1 and 0.5 for stack 2.
        return (float) Math.clamp(amount / 1000.0 - stack, 0, 1);
    }
}
