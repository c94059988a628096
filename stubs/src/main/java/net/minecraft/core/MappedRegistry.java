// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** A registry keeping its entries in registration order, with the tags the host binds from data. */
public class MappedRegistry<T> implements Registry<T> {
	private final ResourceKey<? extends Registry<T>> key;
	private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
	private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
	private final List<T> byId = new ArrayList<>();
	private final Map<TagKey<T>, HolderSet.Named<T>> tags = new HashMap<>();

	public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
		this.key = key;
	}

	@SuppressWarnings("unchecked")
	public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
		if (byLocation.containsKey(entryKey.location()))
			throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry " + key.location());
		Holder.Reference<T> holder = new Holder.Reference<>(entryKey, value);
		byLocation.put(entryKey.location(), holder);
		byValue.put(value, holder);
		byId.add(value);
		return holder;
	}

	/** Replaces every tag of this registry by the given contents, as loaded from data. */
	public void bindTags(Map<TagKey<T>, List<Holder<T>>> contents) {
		tags.clear();
		Map<Holder.Reference<T>, Set<TagKey<T>>> perHolder = new HashMap<>();
		contents.forEach((tag, members) -> {
			tags.put(tag, new HolderSet.Named<>(tag, List.copyOf(members)));
			for (Holder<T> member : members)
				if (member instanceof Holder.Reference<T> ref)
					perHolder.computeIfAbsent(byLocation.getOrDefault(ref.key().location(), ref), r -> new HashSet<>()).add(tag);
		});
		byLocation.values().forEach(ref -> ref.bindTags(perHolder.getOrDefault(ref, Set.of())));
	}

	@Override
	public ResourceKey<? extends Registry<T>> key() {
		return key;
	}

	@Override
	public T get(ResourceLocation id) {
		Holder.Reference<T> holder = id == null ? null : byLocation.get(id);
		return holder == null ? null : holder.value();
	}

	@Override
	public T get(ResourceKey<T> entryKey) {
		return entryKey == null ? null : get(entryKey.location());
	}

	@Override
	public ResourceLocation getKey(T value) {
		Holder.Reference<T> holder = byValue.get(value);
		return holder == null ? null : holder.key().location();
	}

	@Override
	public Optional<ResourceKey<T>> getResourceKey(T value) {
		return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
	}

	@Override
	public int getId(T value) {
		// A linear scan by equals, giving -1 when absent; the game keeps an identity map from
		// value to id.
		return byId.indexOf(value);
	}

	@Override
	public T byId(int id) {
		return id >= 0 && id < byId.size() ? byId.get(id) : null;
	}

	@Override
	public boolean containsKey(ResourceLocation id) {
		return byLocation.containsKey(id);
	}

	@Override
	public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
		return Optional.ofNullable(byLocation.get(entryKey.location()));
	}

	@Override
	public Holder<T> wrapAsHolder(T value) {
		Holder.Reference<T> holder = byValue.get(value);
		return holder != null ? holder : Holder.direct(value);
	}

	@Override
	public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
		return Optional.ofNullable(tags.get(tag));
	}

	@Override
	public Stream<Holder.Reference<T>> holders() {
		return byLocation.values().stream();
	}

	@Override
	public Set<ResourceLocation> keySet() {
		return byLocation.keySet();
	}

	@Override
	public Stream<T> stream() {
		return byId.stream();
	}

	@Override
	public Iterator<T> iterator() {
		return byId.iterator();
	}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public HolderLookup.RegistryLookup<T> asLookup() {
		MappedRegistry<T> self = this;
		return new HolderLookup.RegistryLookup<T>() {
			@Override
			public ResourceKey<? extends Registry<? extends T>> key() {
				return (ResourceKey) self.key;
			}

			@Override
			public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
				return self.getHolder(entryKey);
			}

			@Override
			public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
				return self.getTag(tag);
			}
		};
	}
}
