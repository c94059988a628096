// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.inventory;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;
import net.neoforged.neoforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> {
	public static final MenuType<ChestMenu> GENERIC_9x3 = register("generic_9x3", (id, inventory) -> new ChestMenu(MenuType.GENERIC_9x3, id, inventory, new SimpleContainer(27), 3));

	private final MenuSupplier<T> constructor;
	private final FeatureFlagSet requiredFeatures;

	public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) {
		this.constructor = constructor;
		this.requiredFeatures = requiredFeatures;
	}

	public T create(int containerId, Inventory inventory) {
		return constructor.create(containerId, inventory);
	}

	/** The client-side menu, read from the extra data the server wrote when it opened the menu. */
	public T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
		return constructor instanceof IContainerFactory<T> factory ? factory.create(containerId, inventory, extraData) : constructor.create(containerId, inventory);
	}

	public FeatureFlagSet requiredFeatures() {
		return requiredFeatures;
	}

	private static <T extends AbstractContainerMenu> MenuType<T> register(String id, MenuSupplier<T> supplier) {
		return Registry.register(BuiltInRegistries.MENU, "minecraft:" + id, new MenuType<>(supplier, FeatureFlags.DEFAULT_FLAGS));
	}

	public interface MenuSupplier<T extends AbstractContainerMenu> {
		T create(int containerId, Inventory inventory);
	}
}
