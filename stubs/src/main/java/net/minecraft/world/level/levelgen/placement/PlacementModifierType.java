// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.MapCodec;

public interface PlacementModifierType<P extends PlacementModifier> {
	MapCodec<P> codec();
}
