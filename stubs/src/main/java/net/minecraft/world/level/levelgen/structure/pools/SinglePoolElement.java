// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.structure.pools;

import net.minecraft.resources.ResourceLocation;

// A pool element that places one template.
public class SinglePoolElement extends StructurePoolElement {
	private final ResourceLocation location;

	public SinglePoolElement(ResourceLocation location) {
		this.location = location;
	}

	public ResourceLocation location() {
		return location;
	}
}
