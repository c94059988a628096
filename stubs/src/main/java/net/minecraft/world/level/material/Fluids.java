// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/** The empty fluid, and still water and lava. */
public class Fluids {
	public static final Fluid EMPTY = Registry.register(BuiltInRegistries.FLUID, "empty", new EmptyFluid());
	public static final Fluid WATER = Registry.register(BuiltInRegistries.FLUID, "water", new WaterFluid());
	public static final Fluid LAVA = Registry.register(BuiltInRegistries.FLUID, "lava", new LavaFluid());
}
