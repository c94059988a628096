// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

// Holds the level's points of interest in memory; the level adds and removes them as blocks change.
public class PoiManager {
	private final Map<BlockPos, Holder<PoiType>> types = new LinkedHashMap<>();

	public void add(BlockPos pos, Holder<PoiType> type) {
		this.types.put(pos.immutable(), type);
	}

	public void remove(BlockPos pos) {
		this.types.remove(pos);
	}

	// Nothing here takes a point's tickets, so the occupancy asks nothing.
	public Optional<BlockPos> findClosest(Predicate<Holder<PoiType>> typeFilter, Predicate<BlockPos> posFilter, BlockPos center, int radius, Occupancy occupancy) {
		long radiusSqr = (long) radius * radius;
		return this.types.entrySet().stream()
				.filter(entry -> typeFilter.test(entry.getValue()) && entry.getKey().distSqr(center) <= radiusSqr)
				.map(Map.Entry::getKey).filter(posFilter)
				.min(Comparator.comparingDouble(pos -> pos.distSqr(center)));
	}

	public enum Occupancy {
		ANY;
	}
}
