// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public interface Nameable {
	Component getName();

	default boolean hasCustomName() {
		return getCustomName() != null;
	}

	default Component getDisplayName() {
		return getName();
	}

	default Component getCustomName() {
		return null;
	}
}
