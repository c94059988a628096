// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id, Advancement value) {
	@Override
	public boolean equals(Object o) {
		return o instanceof AdvancementHolder other && id.equals(other.id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id.toString();
	}
}
