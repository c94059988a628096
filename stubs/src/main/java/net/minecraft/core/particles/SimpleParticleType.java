// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.core.particles;

/** A particle type with no options: it is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
	/** Passing the game's particle limit only matters to drawing, which the stand-in does not do. */
	public SimpleParticleType(boolean overrideLimiter) {
	}

	@Override
	public SimpleParticleType getType() {
		return this;
	}
}
