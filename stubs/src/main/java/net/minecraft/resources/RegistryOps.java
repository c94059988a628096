// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.resources;

import java.util.Optional;

import com.mojang.serialization.DelegatingOps;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;

// Ops that also reach the registries, so codecs can read and write holders by id.
public class RegistryOps<T> extends DelegatingOps<T> {
	private final HolderLookup.Provider lookupProvider;

	private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
		super(delegate);
		this.lookupProvider = lookupProvider;
	}

	public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
		return new RegistryOps<>(delegate, lookupProvider);
	}

	public <E> Optional<HolderGetter<E>> getter(ResourceKey<? extends Registry<? extends E>> registryKey) {
		return lookupProvider.<E>lookup(registryKey).map(lookup -> lookup);
	}
}
