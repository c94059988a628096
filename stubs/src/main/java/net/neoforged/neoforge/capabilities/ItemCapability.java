// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A capability of item stacks: providers registered per item answer queries. */
public final class ItemCapability<T, C> {
	private static final Map<ResourceLocation, ItemCapability<?, ?>> BY_NAME = new HashMap<>();

	private final ResourceLocation name;
	private final Class<T> typeClass;
	private final Class<C> contextClass;
	private final Map<Item, List<ICapabilityProvider<ItemStack, C, T>>> providers = new HashMap<>();

	private ItemCapability(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
		this.name = name;
		this.typeClass = typeClass;
		this.contextClass = contextClass;
	}

	@SuppressWarnings("unchecked")
	public static <T, C> ItemCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
		// This stub keys capabilities by name alone, so the same name with other classes returns
		// the first capability; NeoForge keys them by name, type class and context class.
		return (ItemCapability<T, C>) BY_NAME.computeIfAbsent(name, n -> new ItemCapability<>(n, typeClass, contextClass));
	}

	public static <T> ItemCapability<T, Void> createVoid(ResourceLocation name, Class<T> typeClass) {
		return create(name, typeClass, Void.class);
	}

	public ResourceLocation name() {
		return name;
	}

	public T getCapability(ItemStack stack, C context) {
		for (ICapabilityProvider<ItemStack, C, T> provider : providers.getOrDefault(stack.getItem(), List.of())) {
			T found = provider.getCapability(stack, context);
			if (found != null) return found;
		}
		return null;
	}

	void register(Item item, ICapabilityProvider<ItemStack, C, T> provider) {
		providers.computeIfAbsent(item, i -> new ArrayList<>()).add(provider);
	}
}
