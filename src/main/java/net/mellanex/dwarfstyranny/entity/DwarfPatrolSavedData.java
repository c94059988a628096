/*
 * Stores the state of a single dwarf patrol for a server level in the level's saved-data storage
 * under one file name, so it survives restarts. get loads the instance or creates a new one; the
 * patrol counts as active while a leader UUID is set, beginPatrol fills every field and
 * clearActive resets them. Mutators call setDirty so the game writes the data on its next save.
 * Phase, phase ticks and the leader-missing and unloaded counters are stored without being
 * interpreted here.
 */
package net.mellanex.dwarfstyranny.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class DwarfPatrolSavedData extends SavedData {
	private static final String FILE_NAME = "dwarfs_tyranny_dwarf_patrol";
	/**
	 * A new instance starts at -1, but a loaded tag without this key yields 0, since getLong
	 * defaults to 0.
	 */
	private long nextAttemptGameTime = -1L;
	private UUID leaderId;
	/**
	 * load keeps at most 4 guards; beginPatrol copies whatever list it is given.
	 */
	private final List<UUID> guardIds = new ArrayList<>(4);
	/**
	 * -1 is also the value clearActive restores.
	 */
	private int phase = -1;
	private int phaseTicksRemaining;
	private long hardExpiryGameTime;
	private BlockPos rallyPoint = BlockPos.ZERO;
	private BlockPos exitPoint = BlockPos.ZERO;
	private int leaderMissingTicks;
	private int unloadedTicks;

	public static DwarfPatrolSavedData get(ServerLevel level) {
		// computeIfAbsent reads the file through load if it exists; otherwise it builds an empty
		// instance with the constructor.
		return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(DwarfPatrolSavedData::new, DwarfPatrolSavedData::load), FILE_NAME);
	}

	private static DwarfPatrolSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
		DwarfPatrolSavedData data = new DwarfPatrolSavedData();
		data.nextAttemptGameTime = tag.getLong("NextAttemptGameTime");
		if (tag.hasUUID("LeaderId"))
			data.leaderId = tag.getUUID("LeaderId");
		// GuardCount is clamped to 0..4, and missing GuardId entries are skipped, so the list can
		// be shorter than the count.
		int guardCount = Math.min(4, Math.max(0, tag.getInt("GuardCount")));
		for (int i = 0; i < guardCount; i++) {
			String key = "GuardId" + i;
			if (tag.hasUUID(key))
				data.guardIds.add(tag.getUUID(key));
		}
		data.phase = tag.getInt("Phase");
		data.phaseTicksRemaining = tag.getInt("PhaseTicksRemaining");
		data.hardExpiryGameTime = tag.getLong("HardExpiryGameTime");
		// Without the key the position stays BlockPos.ZERO.
		if (tag.contains("RallyPoint"))
			data.rallyPoint = BlockPos.of(tag.getLong("RallyPoint"));
		if (tag.contains("ExitPoint"))
			data.exitPoint = BlockPos.of(tag.getLong("ExitPoint"));
		data.leaderMissingTicks = tag.getInt("LeaderMissingTicks");
		data.unloadedTicks = tag.getInt("UnloadedTicks");
		return data;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		tag.putLong("NextAttemptGameTime", nextAttemptGameTime);
		if (leaderId != null)
			tag.putUUID("LeaderId", leaderId);
		tag.putInt("GuardCount", guardIds.size());
		for (int i = 0; i < guardIds.size(); i++)
			tag.putUUID("GuardId" + i, guardIds.get(i));
		tag.putInt("Phase", phase);
		tag.putInt("PhaseTicksRemaining", phaseTicksRemaining);
		tag.putLong("HardExpiryGameTime", hardExpiryGameTime);
		// Positions are packed into one long with asLong and unpacked by BlockPos.of in load.
		tag.putLong("RallyPoint", rallyPoint.asLong());
		tag.putLong("ExitPoint", exitPoint.asLong());
		tag.putInt("LeaderMissingTicks", leaderMissingTicks);
		tag.putInt("UnloadedTicks", unloadedTicks);
		return tag;
	}

	public boolean isActive() {
		return leaderId != null;
	}

	public boolean isMember(UUID uuid) {
		return uuid != null && (uuid.equals(leaderId) || guardIds.contains(uuid));
	}

	public long getNextAttemptGameTime() {
		return nextAttemptGameTime;
	}

	public void setNextAttemptGameTime(long value) {
		// Marks the data dirty only when the value actually changes.
		if (nextAttemptGameTime != value) {
			nextAttemptGameTime = value;
			setDirty();
		}
	}

	public UUID getLeaderId() {
		return leaderId;
	}

	/**
	 * Returns the live list; changes made through it do not call setDirty.
	 */
	public List<UUID> getGuardIds() {
		return guardIds;
	}

	public int getPhase() {
		return phase;
	}

	public int getPhaseTicksRemaining() {
		return phaseTicksRemaining;
	}

	public long getHardExpiryGameTime() {
		return hardExpiryGameTime;
	}

	public BlockPos getRallyPoint() {
		return rallyPoint;
	}

	public BlockPos getExitPoint() {
		return exitPoint;
	}

	public int getLeaderMissingTicks() {
		return leaderMissingTicks;
	}

	public int getUnloadedTicks() {
		return unloadedTicks;
	}

	/**
	 * Guard IDs are copied into the owned list, the exit point starts equal to the rally point,
	 * and both counters are reset.
	 */
	public void beginPatrol(UUID leaderId, List<UUID> guardIds, BlockPos rallyPoint, int phase, int phaseTicks, long hardExpiryGameTime) {
		this.leaderId = leaderId;
		this.guardIds.clear();
		this.guardIds.addAll(guardIds);
		this.rallyPoint = rallyPoint.immutable();
		this.exitPoint = this.rallyPoint;
		this.phase = phase;
		this.phaseTicksRemaining = phaseTicks;
		this.hardExpiryGameTime = hardExpiryGameTime;
		this.leaderMissingTicks = 0;
		this.unloadedTicks = 0;
		setDirty();
	}

	public void setPhase(int phase, int ticks) {
		this.phase = phase;
		// Negative tick counts are stored as 0; changing phase also resets both counters.
		this.phaseTicksRemaining = Math.max(0, ticks);
		this.leaderMissingTicks = 0;
		this.unloadedTicks = 0;
		setDirty();
	}

	public void setExitPoint(BlockPos pos) {
		this.exitPoint = pos.immutable();
		setDirty();
	}

	public void reducePhaseTicks(int amount) {
		// Clamps at zero: with 5 ticks left, reducing by 20 gives 0. The data is marked dirty only
		// when the value changes.
		int value = Math.max(0, phaseTicksRemaining - amount);
		if (value != phaseTicksRemaining) {
			phaseTicksRemaining = value;
			setDirty();
		}
	}

	public void addLeaderMissingTicks(int amount) {
		// No upper bound, and the data is marked dirty on every call, even when the amount is 0.
		leaderMissingTicks += amount;
		setDirty();
	}

	public void resetLeaderMissingTicks() {
		if (leaderMissingTicks != 0) {
			leaderMissingTicks = 0;
			setDirty();
		}
	}

	public void addUnloadedTicks(int amount) {
		unloadedTicks += amount;
		setDirty();
	}

	public void resetUnloadedTicks() {
		if (unloadedTicks != 0) {
			unloadedTicks = 0;
			setDirty();
		}
	}

	/**
	 * nextAttemptGameTime is left untouched, so the schedule for the next attempt survives the
	 * reset.
	 */
	public void clearActive() {
		leaderId = null;
		guardIds.clear();
		phase = -1;
		phaseTicksRemaining = 0;
		hardExpiryGameTime = 0L;
		rallyPoint = BlockPos.ZERO;
		exitPoint = BlockPos.ZERO;
		leaderMissingTicks = 0;
		unloadedTicks = 0;
		setDirty();
	}
}
