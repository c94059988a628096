// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

// Holds the level's points of interest in memory; the level adds and removes them as blocks change.
public class PoiManager {
	private final Map<BlockPos, PoiRecord> records = new LinkedHashMap<>();

	public void add(BlockPos pos, Holder<PoiType> type) {
		this.records.put(pos.immutable(), new PoiRecord(pos, type));
	}

	public void remove(BlockPos pos) {
		this.records.remove(pos);
	}

	public Optional<Holder<PoiType>> getType(BlockPos pos) {
		return Optional.ofNullable(this.records.get(pos)).map(PoiRecord::getPoiType);
	}

	public Stream<PoiRecord> getInRange(Predicate<Holder<PoiType>> typeFilter, BlockPos center, int radius, Occupancy occupancy) {
		long radiusSqr = (long) radius * radius;
		return this.records.values().stream()
				.filter(record -> typeFilter.test(record.getPoiType()) && occupancy.getTest().test(record))
				.filter(record -> record.getPos().distSqr(center) <= radiusSqr);
	}

	public Stream<BlockPos> findAll(Predicate<Holder<PoiType>> typeFilter, Predicate<BlockPos> posFilter, BlockPos center, int radius, Occupancy occupancy) {
		return this.getInRange(typeFilter, center, radius, occupancy).map(PoiRecord::getPos).filter(posFilter);
	}

	public Optional<BlockPos> find(Predicate<Holder<PoiType>> typeFilter, Predicate<BlockPos> posFilter, BlockPos center, int radius, Occupancy occupancy) {
		return this.findAll(typeFilter, posFilter, center, radius, occupancy).findFirst();
	}

	public Optional<BlockPos> findClosest(Predicate<Holder<PoiType>> typeFilter, BlockPos center, int radius, Occupancy occupancy) {
		return this.findClosest(typeFilter, pos -> true, center, radius, occupancy);
	}

	public Optional<BlockPos> findClosest(Predicate<Holder<PoiType>> typeFilter, Predicate<BlockPos> posFilter, BlockPos center, int radius, Occupancy occupancy) {
		return this.findAll(typeFilter, posFilter, center, radius, occupancy).min(Comparator.comparingDouble(pos -> pos.distSqr(center)));
	}

	public enum Occupancy {
		HAS_SPACE(PoiRecord::hasSpace),
		IS_OCCUPIED(PoiRecord::isOccupied),
		ANY(record -> true);

		private final Predicate<? super PoiRecord> test;

		Occupancy(Predicate<? super PoiRecord> test) {
			this.test = test;
		}

		public Predicate<? super PoiRecord> getTest() {
			return this.test;
		}
	}
}
