// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.util.profiling.ProfilerFiller;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
	@Override
	default CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller preparationsProfiler, ProfilerFiller reloadProfiler, Executor backgroundExecutor, Executor gameExecutor) {
		// Unlike the game, which times this call in reloadProfiler, this stub ignores both
		// profilers.
		return barrier.wait(manager).thenAcceptAsync(this::onResourceManagerReload, gameExecutor);
	}

	void onResourceManagerReload(ResourceManager manager);
}
