// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Locale;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.util.RandomSource;

public enum RandomSpreadType {
	LINEAR,
	TRIANGULAR;

	public static final Codec<RandomSpreadType> CODEC = Codec.STRING.comapFlatMap(name -> {
		for (RandomSpreadType value : values())
			if (value.name().toLowerCase(Locale.ROOT).equals(name))
				return DataResult.success(value);
		return DataResult.error(() -> "Unknown spread type " + name);
	}, value -> value.name().toLowerCase(Locale.ROOT));

	// An offset in [0, limit): uniform, or the mean of two draws for the triangular spread.
	public int evaluate(RandomSource random, int limit) {
		return this == LINEAR ? random.nextInt(limit) : (random.nextInt(limit) + random.nextInt(limit)) / 2;
	}
}
