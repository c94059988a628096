// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.server.packs.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.util.profiling.InactiveProfiler;

/**
 * The server's resource manager: it reads the classpath's packs and runs its reload listeners
 * over them. The stand-in reloads on the calling thread.
 */
public class ReloadableResourceManager implements ResourceManager {
	private final List<PreparableReloadListener> listeners = new ArrayList<>();
	private final ResourceManager resources;

	public ReloadableResourceManager(PackType type) {
		this.resources = new MultiPackResourceManager(type);
	}

	public void registerReloadListener(PreparableReloadListener listener) {
		listeners.add(listener);
	}

	// Runs every registered listener over the packs: all prepare steps, then all applies.
	public void reload() {
		List<Runnable> releases = new ArrayList<>();
		// The game's barrier completes once every listener has finished preparing; this one
		// completes only after every listener's reload call has returned, which is the same point
		// here only because both executors run tasks at once on this thread.
		PreparableReloadListener.PreparationBarrier barrier = new PreparableReloadListener.PreparationBarrier() {
			@Override
			public <T> CompletableFuture<T> wait(T value) {
				CompletableFuture<T> ready = new CompletableFuture<>();
				releases.add(() -> ready.complete(value));
				return ready;
			}
		};
		List<CompletableFuture<Void>> done = new ArrayList<>();
		for (PreparableReloadListener listener : listeners)
			done.add(listener.reload(barrier, this, InactiveProfiler.INSTANCE, InactiveProfiler.INSTANCE, Runnable::run, Runnable::run));
		// Releasing in listener order runs the apply steps in that order.
		releases.forEach(Runnable::run);
		CompletableFuture.allOf(done.toArray(CompletableFuture[]::new)).join();
	}

	@Override
	public Optional<Resource> getResource(ResourceLocation location) {
		return resources.getResource(location);
	}

	@Override
	public List<Resource> getResourceStack(ResourceLocation location) {
		return resources.getResourceStack(location);
	}

	@Override
	public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
		return resources.listResources(path, filter);
	}

	@Override
	public Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter) {
		return resources.listResourceStacks(path, filter);
	}
}
