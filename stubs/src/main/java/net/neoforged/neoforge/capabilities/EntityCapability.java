// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** A capability of entities: providers registered per entity type answer queries. */
public final class EntityCapability<T, C> {
	private static final Map<ResourceLocation, EntityCapability<?, ?>> BY_NAME = new HashMap<>();

	private final ResourceLocation name;
	private final Class<T> typeClass;
	private final Class<C> contextClass;
	private final Map<EntityType<?>, List<ICapabilityProvider<Entity, C, T>>> providers = new HashMap<>();

	private EntityCapability(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
		this.name = name;
		this.typeClass = typeClass;
		this.contextClass = contextClass;
	}

	@SuppressWarnings("unchecked")
	public static <T, C> EntityCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
		// This stub keys capabilities by name alone, so a second create with the same name but
		// other classes returns the first one; NeoForge keys them by name, type class and context
		// class.
		return (EntityCapability<T, C>) BY_NAME.computeIfAbsent(name, n -> new EntityCapability<>(n, typeClass, contextClass));
	}

	public static <T> EntityCapability<T, Void> createVoid(ResourceLocation name, Class<T> typeClass) {
		return create(name, typeClass, Void.class);
	}

	public static <T> EntityCapability<T, Direction> createSided(ResourceLocation name, Class<T> typeClass) {
		return create(name, typeClass, Direction.class);
	}

	public ResourceLocation name() {
		return name;
	}

	public T getCapability(Entity entity, C context) {
		for (ICapabilityProvider<Entity, C, T> provider : providers.getOrDefault(entity.getType(), List.of())) {
			T found = provider.getCapability(entity, context);
			if (found != null) return found;
		}
		return null;
	}

	void register(EntityType<?> type, ICapabilityProvider<Entity, C, T> provider) {
		providers.computeIfAbsent(type, t -> new ArrayList<>()).add(provider);
	}
}
