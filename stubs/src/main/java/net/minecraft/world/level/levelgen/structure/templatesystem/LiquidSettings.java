// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.Locale;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public enum LiquidSettings {
	APPLY_WATERLOGGING,
	IGNORE_WATERLOGGING;

	public static final Codec<LiquidSettings> CODEC = Codec.STRING.comapFlatMap(name -> {
		for (LiquidSettings value : values())
			if (value.name().toLowerCase(Locale.ROOT).equals(name))
				return DataResult.success(value);
		return DataResult.error(() -> "Unknown liquid settings " + name);
	}, value -> value.name().toLowerCase(Locale.ROOT));
}
