// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
	void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}
