// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
	// Every pack's copy of the file, bottom pack first.
	List<Resource> getResourceStack(ResourceLocation location);

	// The top copy of each file under the directory (a path prefix) that the filter accepts.
	Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);

	Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter);
}
