// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** A registry entry named ahead of its registration; it resolves through its registry once the host fired RegisterEvent. */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
	protected final ResourceKey<R> key;
	private Holder<R> holder;

	protected DeferredHolder(ResourceKey<R> key) {
		this.key = key;
	}

	public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
		return new DeferredHolder<>(ResourceKey.create(registryKey, id));
	}

	@SuppressWarnings("unchecked")
	private Holder<R> resolve() {
		if (holder == null) {
			// If the registry is not found, this stub leaves the holder null, so get throws
			// NullPointerException, unlike NeoForge, which throws IllegalStateException for a
			// missing registry.
			Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
			if (registry != null)
				holder = registry.getHolder(key).orElse(null);
		}
		return holder;
	}

	@Override
	@SuppressWarnings("unchecked")
	public T get() {
		Holder<R> resolved = resolve();
		if (resolved == null)
			throw new NullPointerException("Trying to access unbound value: " + key);
		return (T) resolved.value();
	}

	@Override
	public R value() {
		return get();
	}

	public ResourceLocation getId() {
		return key.location();
	}

	@Override
	public ResourceKey<R> getKey() {
		return key;
	}

	@Override
	public Optional<ResourceKey<R>> unwrapKey() {
		return Optional.of(key);
	}

	@Override
	public Stream<TagKey<R>> tags() {
		Holder<R> resolved = resolve();
		return resolved == null ? Stream.empty() : resolved.tags();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Holder<?> h && h.getKey() == key;
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	@Override
	public String toString() {
		return "DeferredHolder{" + key + "}";
	}
}
