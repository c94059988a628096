// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.heightproviders;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.WorldGenerationContext;

/**
 * Picks a height. The stand-in knows the two plain forms: a constant anchor (written bare or as
 * {"type":"minecraft:constant","value":anchor}) and {"type":"minecraft:uniform",...}.
 */
public abstract class HeightProvider {
	public static final Codec<HeightProvider> CODEC = new Codec<>() {
		@Override
		public <T> DataResult<T> encode(HeightProvider input, DynamicOps<T> ops, T prefix) {
			// Encoding always fails here, while the game's codec writes providers back out.
			return DataResult.error(() -> "Height providers are not encoded");
		}

		@Override
		public <T> DataResult<Pair<HeightProvider, T>> decode(DynamicOps<T> ops, T input) {
			return ops.getStringMap(input).flatMap(map -> {
				T type = map.get("type");
				String name = type == null ? "minecraft:constant" : ops.getStringValue(type).result().orElse("");
				DataResult<HeightProvider> result = switch (name) {
					case "minecraft:constant", "constant" -> Anchor.CODEC.parse(ops, type == null ? input : map.get("value")).map(Constant::new);
					case "minecraft:uniform", "uniform" -> Anchor.CODEC.parse(ops, map.get("min_inclusive"))
							.flatMap(min -> Anchor.CODEC.parse(ops, map.get("max_inclusive")).map(max -> new Uniform(min, max)));
					// Biased, trapezoid and weighted-list providers fail here, though the game
					// decodes them.
					default -> DataResult.error(() -> "Unknown height provider " + name);
				};
				return result.map(provider -> Pair.of(provider, input));
			});
		}
	};

	public abstract int sample(RandomSource random, WorldGenerationContext context);

	private static final class Constant extends HeightProvider {
		private final Anchor value;

		Constant(Anchor value) {
			this.value = value;
		}

		@Override
		public int sample(RandomSource random, WorldGenerationContext context) {
			return value.resolveY(context);
		}
	}

	private static final class Uniform extends HeightProvider {
		private final Anchor min;
		private final Anchor max;

		Uniform(Anchor min, Anchor max) {
			this.min = min;
			this.max = max;
		}

		@Override
		public int sample(RandomSource random, WorldGenerationContext context) {
			return random.nextIntBetweenInclusive(min.resolveY(context), max.resolveY(context));
		}
	}

	// A height: absolute, or counted from the bottom or the top of the generation range.
	private record Anchor(String kind, int value) {
		public static final Codec<Anchor> CODEC = new Codec<>() {
			@Override
			public <T> DataResult<T> encode(Anchor input, DynamicOps<T> ops, T prefix) {
				return DataResult.error(() -> "Vertical anchors are not encoded");
			}

			@Override
			public <T> DataResult<Pair<Anchor, T>> decode(DynamicOps<T> ops, T input) {
				return ops.getStringMap(input).flatMap(map -> {
					// A map holding several kinds takes the first in this order, where the game's
					// codec rejects it.
					for (String kind : new String[] {"absolute", "above_bottom", "below_top"})
						if (map.containsKey(kind))
							return ops.getNumberValue(map.get(kind)).map(n -> Pair.of(new Anchor(kind, n.intValue()), input));
					return DataResult.error(() -> "Not a vertical anchor: " + map.keySet());
				});
			}
		};

		public int resolveY(WorldGenerationContext context) {
			return switch (kind) {
				case "above_bottom" -> context.getMinGenY() + value;
				case "below_top" -> context.getMinGenY() + context.getGenDepth() - 1 - value;
				default -> value;
			};
		}
	}
}
