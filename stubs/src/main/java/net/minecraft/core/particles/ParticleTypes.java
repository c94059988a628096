// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/** The vanilla particle types the mod names, registered into BuiltInRegistries.PARTICLE_TYPE under minecraft: ids. */
public class ParticleTypes {
	public static final ParticleType<BlockParticleOption> BLOCK = Registry.register(BuiltInRegistries.PARTICLE_TYPE, "block", new ParticleType<BlockParticleOption>(false) {
	});
	public static final ParticleType<ItemParticleOption> ITEM = Registry.register(BuiltInRegistries.PARTICLE_TYPE, "item", new ParticleType<ItemParticleOption>(false) {
	});
	public static final SimpleParticleType CLOUD = register("cloud", false);
	public static final SimpleParticleType CRIT = register("crit", false);
	public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark", true);
	public static final SimpleParticleType END_ROD = register("end_rod", false);
	public static final SimpleParticleType GLOW = register("glow", true);
	public static final SimpleParticleType LARGE_SMOKE = register("large_smoke", false);
	public static final SimpleParticleType POOF = register("poof", true);
	public static final SimpleParticleType REVERSE_PORTAL = register("reverse_portal", false);
	public static final SimpleParticleType SCULK_SOUL = register("sculk_soul", false);
	public static final SimpleParticleType SMOKE = register("smoke", false);
	public static final SimpleParticleType SOUL = register("soul", false);
	public static final SimpleParticleType SOUL_FIRE_FLAME = register("soul_fire_flame", false);
	public static final SimpleParticleType SPIT = register("spit", true);
	public static final SimpleParticleType SQUID_INK = register("squid_ink", true);
	public static final SimpleParticleType WHITE_SMOKE = register("white_smoke", false);

	private static SimpleParticleType register(String name, boolean overrideLimiter) {
		return Registry.register(BuiltInRegistries.PARTICLE_TYPE, name, new SimpleParticleType(overrideLimiter));
	}
}
