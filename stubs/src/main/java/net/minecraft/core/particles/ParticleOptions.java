// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.core.particles;

public interface ParticleOptions {
	ParticleType<?> getType();
}
