/*
 * Declares the mod's particle types in a deferred register under the dwarfs_tyranny namespace, so
 * each name becomes an id such as dwarfs_tyranny:angry_1. The types are created only when the
 * register is processed during registration. After that, the holders give access to them, and
 * DwarfsTyrannyModParticles reads them through get() to attach client providers.
 */
package net.mellanex.dwarfstyranny.init;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class DwarfsTyrannyModParticleTypes {
	public static final DeferredRegister<ParticleType<?>> REGISTRY = DeferredRegister.create(Registries.PARTICLE_TYPE, "dwarfs_tyranny");
	/**
	 * Passing false keeps the flame subject to the client's particle limiter, while the other
	 * seven types pass true and override it.
	 */
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FLAMETHROWER_FLAME = REGISTRY.register("flamethrower_flame",
			() -> new SimpleParticleType(false));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ANGRY_1 = REGISTRY.register("angry_1", () -> new SimpleParticleType(true));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ANGRY_2 = REGISTRY.register("angry_2", () -> new SimpleParticleType(true));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ANGRY_3 = REGISTRY.register("angry_3", () -> new SimpleParticleType(true));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> HAPPY_1 = REGISTRY.register("happy_1", () -> new SimpleParticleType(true));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> HAPPY_2 = REGISTRY.register("happy_2", () -> new SimpleParticleType(true));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> HAPPY_3 = REGISTRY.register("happy_3", () -> new SimpleParticleType(true));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SENSOR = REGISTRY.register("sensor", () -> new SimpleParticleType(true));
}
