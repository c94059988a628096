// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
	CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller preparationsProfiler, ProfilerFiller reloadProfiler, Executor backgroundExecutor, Executor gameExecutor);

	// Waits until every listener finished preparing before the apply step runs.
	interface PreparationBarrier {
		<T> CompletableFuture<T> wait(T value);
	}
}
