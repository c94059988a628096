// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.core.particles;

/** A kind of particle; the stand-in draws none. */
public abstract class ParticleType<T extends ParticleOptions> {
}
