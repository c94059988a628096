// Stand-in for the game's class: only what the host reads from data, with plain behaviour.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Arrays;
import java.util.Locale;

public class GenerationStep {
	/** The steps that decorate a chunk, in their order; data names them in lower case. */
	public enum Decoration {
		RAW_GENERATION, LAKES, LOCAL_MODIFICATIONS, UNDERGROUND_STRUCTURES, SURFACE_STRUCTURES, STRONGHOLDS, UNDERGROUND_ORES,
		UNDERGROUND_DECORATION, FLUID_SPRINGS, VEGETAL_DECORATION, TOP_LAYER_MODIFICATION;

		public static final Codec<Decoration> CODEC = Codec.STRING.comapFlatMap(name -> Arrays.stream(values()).filter(step -> step.getName().equals(name)).findFirst()
				.map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown generation step " + name)), Decoration::getName);

		public String getName() {
			return name().toLowerCase(Locale.ROOT);
		}
	}
}
