// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry that answers unknown ids and values with its default entry (e.g. minecraft:air for items). */
public class DefaultedMappedRegistry<T> extends MappedRegistry<T> {
	private final ResourceLocation defaultKey;

	public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
		super(key);
		this.defaultKey = ResourceLocation.parse(defaultKey);
	}

	@Override
	public T get(ResourceLocation id) {
		T value = super.get(id);
		return value != null ? value : super.get(defaultKey);
	}

	@Override
	public ResourceLocation getKey(T value) {
		ResourceLocation id = super.getKey(value);
		return id != null ? id : defaultKey;
	}

	@Override
	public T byId(int id) {
		T value = super.byId(id);
		return value != null ? value : super.get(defaultKey);
	}
}
