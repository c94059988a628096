/*
 * One sprite-set particle that flies in a straight line at the velocity it is given. It steps
 * through the sprite set's frames as it ages and fades out over its last ticks. Lighting and
 * translucent rendering are fixed by the overrides.
 */
package net.mellanex.dwarfstyranny.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The geode sensor's beep: one particle sent from the player's chest toward the nearest geode ore.
 * The server sends it with count 0, so its speed is the direction to the ore times 0.2 blocks per
 * tick. It keeps that heading: no gravity, no friction, no collision, and it glows so it shows in
 * dark caves.
 */
@OnlyIn(Dist.CLIENT)
public class SensorParticle extends TextureSheetParticle {
	private static final int LIFETIME = 20;
	/**
	 * Alpha stays at 1 until only this many ticks are left, then falls linearly to 0 at LIFETIME.
	 */
	private static final int FADE_TICKS = 6;

	/**
	 * Kept so tick can pick the frame for the current age again.
	 */
	private final SpriteSet spriteSet;

	/**
	 * Returns a provider bound to one sprite set; every particle it creates shares that set.
	 */
	public static SensorParticleProvider provider(SpriteSet spriteSet) {
		return new SensorParticleProvider(spriteSet);
	}

	public static class SensorParticleProvider implements ParticleProvider<SimpleParticleType> {
		private final SpriteSet spriteSet;

		public SensorParticleProvider(SpriteSet spriteSet) {
			this.spriteSet = spriteSet;
		}

		public Particle createParticle(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
			return new SensorParticle(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, this.spriteSet);
		}
	}

	/**
	 * The velocity is set as given: the constructor with a speed would add random spread, which
	 * would bend the particle away from the ore. 20 ticks at 0.2 blocks per tick carry it 4 blocks.
	 */
	protected SensorParticle(ClientLevel world, double x, double y, double z, double vx, double vy, double vz, SpriteSet spriteSet) {
		super(world, x, y, z);
		this.spriteSet = spriteSet;
		this.setSize(0.2F, 0.2F);
		this.lifetime = LIFETIME;
		this.gravity = 0.0F;
		// A friction of 1 multiplies the velocity by 1 each tick, so the speed never decays over
		// the lifetime.
		this.friction = 1.0F;
		// Without physics the move skips block collision, so the particle passes through walls on
		// its way to the ore.
		this.hasPhysics = false;
		this.xd = vx;
		this.yd = vy;
		this.zd = vz;
		this.setSpriteFromAge(spriteSet);
	}

	@Override
	public ParticleRenderType getRenderType() {
		// The translucent sheet is needed for the alpha fade set in tick to show.
		return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
	}

	@Override
	public int getLightColor(float partialTick) {
		return LightTexture.FULL_BRIGHT;
	}

	@Override
	public void tick() {
		super.tick();
		// super.tick ages the particle and removes it once its age passes the lifetime; a removed
		// particle gets no new frame or alpha.
		if (this.removed)
			return;
		// Steps through the sprite set's frames over the lifetime, and fades over the last ticks.
		this.setSpriteFromAge(this.spriteSet);
		// With age 17 the alpha is min(1, (20 - 17) / 6) = 0.5; with age 10 it is min(1, 10 / 6) =
		// 1.
		this.alpha = Math.min(1.0F, (this.lifetime - this.age) / (float) FADE_TICKS);
	}
}
