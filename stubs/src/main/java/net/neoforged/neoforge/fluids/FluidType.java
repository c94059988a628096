// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.fluids;

// A kind of fluid an entity can be in; the mod only names it in canDrownInFluidType overrides.
public class FluidType {
}
