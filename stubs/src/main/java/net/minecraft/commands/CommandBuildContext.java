// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.commands;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

/** The registries that command arguments look things up in. */
public interface CommandBuildContext extends HolderLookup.Provider {
	static CommandBuildContext simple(HolderLookup.Provider provider) {
		return new CommandBuildContext() {
			@Override
			public <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
				return provider.lookup(key);
			}
		};
	}
}
