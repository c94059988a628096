// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.ticks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;

/** Scheduled ticks of one kind (blocks) in a level: due by game time, run in scheduling order. */
public class LevelTicks<T> {
	private final Map<Key<T>, Long> scheduled = new LinkedHashMap<>();

	private record Key<T>(BlockPos pos, T type) {
	}

	/** Keeps the earlier time when the same position and type is already scheduled. */
	public void schedule(BlockPos pos, T type, long triggerTick) {
		// The game ignores a second schedule for a position and type already scheduled, whatever
		// its time; this stub moves the tick to the earlier time.
		scheduled.merge(new Key<>(pos.immutable(), type), triggerTick, Math::min);
	}

	public boolean hasScheduledTick(BlockPos pos, T type) {
		return scheduled.containsKey(new Key<>(pos, type));
	}

	/** Runs the ticks due by gameTime, earliest first; ticks scheduled while running wait for a later call. */
	public void tick(long gameTime, BiConsumer<BlockPos, T> runner) {
		List<Map.Entry<Key<T>, Long>> due = new ArrayList<>();
		for (Map.Entry<Key<T>, Long> entry : scheduled.entrySet()) {
			if (entry.getValue() <= gameTime) due.add(Map.entry(entry.getKey(), entry.getValue()));
		}
		due.sort(Map.Entry.comparingByValue());
		for (Map.Entry<Key<T>, Long> entry : due) scheduled.remove(entry.getKey());
		for (Map.Entry<Key<T>, Long> entry : due) runner.accept(entry.getKey().pos(), entry.getKey().type());
	}
}
