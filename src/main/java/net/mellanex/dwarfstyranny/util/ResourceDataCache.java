package net.mellanex.dwarfstyranny.util;

import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/** Caches data loaded from a resource manager, keyed weakly by the manager. Every reload
 * clears all cached entries. */
public final class ResourceDataCache<T> implements ResourceManagerReloadListener {
	/**
	 * Weak keys let a discarded resource manager be collected along with its loaded data.
	 */
	private final Map<ResourceManager,T>values=new WeakHashMap<>();
	private final Function<ResourceManager,T>loader;
	public ResourceDataCache(Function<ResourceManager,T>loader){this.loader=Objects.requireNonNull(loader);}
	/**
	 * Loads lazily on the first lookup per manager. A loader returning null throws rather than
	 * leaving the entry uncached.
	 */
	public synchronized T get(ResourceManager manager){return values.computeIfAbsent(manager,key->Objects.requireNonNull(loader.apply(key)));}
	@Override public synchronized void onResourceManagerReload(ResourceManager manager){values.clear();}
}
