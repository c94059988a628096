// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/** The vanilla particle types the mod names, registered into BuiltInRegistries.PARTICLE_TYPE under minecraft: ids. */
public class ParticleTypes {
	/**
	 * In the game each particle type carries codecs for its options, while these anonymous types
	 * carry none.
	 */
	public static final ParticleType<BlockParticleOption> BLOCK = Registry.register(BuiltInRegistries.PARTICLE_TYPE, "block", new ParticleType<BlockParticleOption>() {
	});
	public static final ParticleType<ItemParticleOption> ITEM = Registry.register(BuiltInRegistries.PARTICLE_TYPE, "item", new ParticleType<ItemParticleOption>() {
	});
	public static final SimpleParticleType CLOUD = register("cloud");
	public static final SimpleParticleType CRIT = register("crit");
	public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark");
	public static final SimpleParticleType END_ROD = register("end_rod");
	public static final SimpleParticleType GLOW = register("glow");
	public static final SimpleParticleType LARGE_SMOKE = register("large_smoke");
	public static final SimpleParticleType POOF = register("poof");
	public static final SimpleParticleType REVERSE_PORTAL = register("reverse_portal");
	public static final SimpleParticleType SCULK_SOUL = register("sculk_soul");
	public static final SimpleParticleType SMOKE = register("smoke");
	public static final SimpleParticleType SOUL = register("soul");
	public static final SimpleParticleType SOUL_FIRE_FLAME = register("soul_fire_flame");
	public static final SimpleParticleType SPIT = register("spit");
	public static final SimpleParticleType SQUID_INK = register("squid_ink");
	public static final SimpleParticleType WHITE_SMOKE = register("white_smoke");

	private static SimpleParticleType register(String name) {
		return Registry.register(BuiltInRegistries.PARTICLE_TYPE, name, new SimpleParticleType(false));
	}
}
