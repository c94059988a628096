// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.structure.pools.alias;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

@FunctionalInterface
public interface PoolAliasLookup {
	PoolAliasLookup EMPTY = alias -> alias;

	ResourceKey<StructureTemplatePool> lookup(ResourceKey<StructureTemplatePool> alias);
}
