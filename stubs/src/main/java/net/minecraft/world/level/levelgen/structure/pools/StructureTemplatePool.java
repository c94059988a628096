// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.List;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFileCodec;

// A weighted list of pool elements; data names a pool by its id in the template pool registry.
public class StructureTemplatePool {
	private static final Codec<Pair<StructurePoolElement, Integer>> WEIGHTED_ELEMENT = RecordCodecBuilder.create(instance -> instance.group(
			StructurePoolElement.CODEC.fieldOf("element").forGetter(Pair::getFirst),
			Codec.intRange(1, 150).fieldOf("weight").forGetter(Pair::getSecond)
	).apply(instance, Pair::of));
	// A template pool file: its weighted elements (the fallback pool is not read).
	public static final Codec<StructureTemplatePool> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
			WEIGHTED_ELEMENT.listOf().fieldOf("elements").forGetter(StructureTemplatePool::templates)
	).apply(instance, StructureTemplatePool::new));
	public static final Codec<Holder<StructureTemplatePool>> CODEC = RegistryFileCodec.create(Registries.TEMPLATE_POOL, DIRECT_CODEC);

	private final List<Pair<StructurePoolElement, Integer>> templates;

	/**
	 * Keeps the pairs as given; the game's pool also lists each element once per unit of weight
	 * for its random picks.
	 */
	public StructureTemplatePool(List<Pair<StructurePoolElement, Integer>> templates) {
		this.templates = List.copyOf(templates);
	}

	public List<Pair<StructurePoolElement, Integer>> templates() {
		return templates;
	}
}
