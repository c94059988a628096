// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.biome;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

// A biome of the data-driven biome registry; the stand-in's biomes carry their spawn lists and the features biome modifiers add to them, no
// climate or effects.
public final class Biome {
	// A biome list in data: "#ns:tag", one id, or a list of ids.
	public static final Codec<HolderSet<Biome>> LIST_CODEC = new Codec<>() {
		@Override
		public <T> DataResult<T> encode(HolderSet<Biome> input, DynamicOps<T> ops, T prefix) {
			// Encoding always fails in this stub; the game's biome list codec can write lists back
			// out.
			return DataResult.error(() -> "Biome lists are not encoded");
		}

		@Override
		public <T> DataResult<Pair<HolderSet<Biome>, T>> decode(DynamicOps<T> ops, T input) {
			if (!(ops instanceof RegistryOps<T> registryOps))
				return DataResult.error(() -> "Biome lists are read with registry ops");
			Optional<HolderGetter<Biome>> found = registryOps.getter(Registries.BIOME);
			if (found.isEmpty())
				return DataResult.error(() -> "No biome registry");
			HolderGetter<Biome> getter = found.get();
			DataResult<String> single = ops.getStringValue(input);
			if (single.isSuccess()) {
				String id = single.getOrThrow();
				if (id.startsWith("#")) {
					// Read before the tags load, as worldgen data is: the members are looked up when used.
					TagKey<Biome> tag = TagKey.create(Registries.BIOME, ResourceLocation.parse(id.substring(1)));
					List<Holder<Biome>> members = new AbstractList<>() {
						@Override
						public Holder<Biome> get(int index) {
							return bound().get(index);
						}

						@Override
						public int size() {
							return bound().size();
						}

						private List<Holder<Biome>> bound() {
							return getter.get(tag).map(HolderSet.Named::contents).orElse(List.of());
						}
					};
					return DataResult.success(Pair.of(new HolderSet.Named<>(tag, members), input));
				}
				return holder(getter, id).map(holder -> Pair.of(HolderSet.direct(holder), input));
			}
			return ops.getStream(input).flatMap(stream -> {
				List<Holder<Biome>> holders = new ArrayList<>();
				for (T element : (Iterable<T>) stream::iterator) {
					DataResult<Holder<Biome>> holder = ops.getStringValue(element).flatMap(id -> holder(getter, id));
					if (holder.isError())
						return DataResult.error(() -> holder.error().get().message());
					holders.add(holder.getOrThrow());
				}
				return DataResult.success(Pair.of(HolderSet.direct(holders), input));
			});
		}

		private static DataResult<Holder<Biome>> holder(HolderGetter<Biome> getter, String id) {
			return getter.get(ResourceKey.create(Registries.BIOME, ResourceLocation.parse(id)))
					.<DataResult<Holder<Biome>>>map(DataResult::success)
					.orElseGet(() -> DataResult.error(() -> "Unknown biome " + id));
		}
	};

	private final MobSpawnSettings mobSettings;
	/**
	 * One flat set with no generation steps or order, where the game keeps a biome's features in
	 * lists per decoration step.
	 */
	private final Set<PlacedFeature> features = new HashSet<>();

	public Biome(MobSpawnSettings mobSettings) {
		this.mobSettings = mobSettings;
	}

	public MobSpawnSettings getMobSettings() {
		return mobSettings;
	}

	public boolean hasFeature(PlacedFeature feature) {
		return features.contains(feature);
	}

	public void addFeature(PlacedFeature feature) {
		features.add(feature);
	}
}
