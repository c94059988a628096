// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

// Reads templates from data/<namespace>/structure/<path>.nbt, once each.
public class StructureTemplateManager {
	private final ResourceManager resourceManager;
	private final Map<ResourceLocation, Optional<StructureTemplate>> templates = new HashMap<>();

	public StructureTemplateManager(ResourceManager resourceManager) {
		this.resourceManager = resourceManager;
	}

	public Optional<StructureTemplate> get(ResourceLocation id) {
		return templates.computeIfAbsent(id, this::load);
	}

	private Optional<StructureTemplate> load(ResourceLocation id) {
		Optional<Resource> resource = resourceManager.getResource(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "structure/" + id.getPath() + ".nbt"));
		if (resource.isEmpty())
			return Optional.empty();
		try (InputStream in = resource.get().open()) {
			return Optional.of(new StructureTemplate(NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap())));
		} catch (IOException e) {
			// A read failure throws here; the game's manager logs it and returns an empty result.
			throw new UncheckedIOException(e);
		}
	}
}
