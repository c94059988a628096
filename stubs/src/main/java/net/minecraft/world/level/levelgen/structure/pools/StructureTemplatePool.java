// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.List;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// A weighted list of pool elements; data names a pool by its id in the template pool registry.
public class StructureTemplatePool {
	public static final Codec<Holder<StructureTemplatePool>> CODEC = new Codec<>() {
		@Override
		public <T> DataResult<T> encode(Holder<StructureTemplatePool> input, DynamicOps<T> ops, T prefix) {
			return input.unwrapKey().<DataResult<T>>map(key -> DataResult.success(ops.createString(key.location().toString())))
					.orElseGet(() -> DataResult.error(() -> "Unregistered template pool"));
		}

		@Override
		public <T> DataResult<Pair<Holder<StructureTemplatePool>, T>> decode(DynamicOps<T> ops, T input) {
			if (!(ops instanceof RegistryOps<T> registryOps))
				return DataResult.error(() -> "Template pools are read with registry ops");
			return ops.getStringValue(input).flatMap(id -> registryOps.getter(Registries.TEMPLATE_POOL)
					.flatMap(getter -> getter.get(ResourceKey.create(Registries.TEMPLATE_POOL, ResourceLocation.parse(id))))
					.<DataResult<Pair<Holder<StructureTemplatePool>, T>>>map(holder -> DataResult.success(Pair.of(holder, input)))
					.orElseGet(() -> DataResult.error(() -> "Unknown template pool " + id)));
		}
	};

	private static final Codec<Pair<StructurePoolElement, Integer>> WEIGHTED_ELEMENT = RecordCodecBuilder.create(instance -> instance.group(
			StructurePoolElement.CODEC.fieldOf("element").forGetter(Pair::getFirst),
			Codec.intRange(1, 150).fieldOf("weight").forGetter(Pair::getSecond)
	).apply(instance, Pair::of));
	// A template pool file: its weighted elements (the fallback pool is not read).
	public static final Codec<StructureTemplatePool> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
			WEIGHTED_ELEMENT.listOf().fieldOf("elements").forGetter(StructureTemplatePool::templates)
	).apply(instance, StructureTemplatePool::new));

	private final List<Pair<StructurePoolElement, Integer>> templates;

	public StructureTemplatePool(List<Pair<StructurePoolElement, Integer>> templates) {
		this.templates = List.copyOf(templates);
	}

	public List<Pair<StructurePoolElement, Integer>> templates() {
		return templates;
	}
}
