// Stand-in for the game's record: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.npc;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only the name is kept here: no job site, wanted items or work sound.
 */
public record VillagerProfession(String name) {
	public static final VillagerProfession CARTOGRAPHER = register("cartographer");

	private static VillagerProfession register(String name) {
		return Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, ResourceLocation.withDefaultNamespace(name), new VillagerProfession(name));
	}

	@Override
	public String toString() {
		return this.name;
	}
}
