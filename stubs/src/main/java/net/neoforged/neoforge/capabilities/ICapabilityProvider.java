// Stand-in for NeoForge's interface: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.capabilities;


@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
	T getCapability(O object, C context);
}
