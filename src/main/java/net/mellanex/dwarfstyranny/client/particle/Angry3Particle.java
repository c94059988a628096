/*
 * Produces a sprite particle that drifts upward while swaying, pops past full size, settles, and
 * finally shrinks and fades within its 24-tick lifetime. Its provider creates each particle with
 * the shared sprite set, from which the particle's sprite is picked. The constructor sets the
 * initial drift and a small, faint start. tick then derives size, opacity, sideways drift and roll
 * from age after the base class has moved the particle.
 */
package net.mellanex.dwarfstyranny.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class Angry3Particle extends TextureSheetParticle {
	private static final int POP_TICKS = 4;
	private static final int SETTLE_TICKS = 4;
	private static final int FADE_TICKS = 8;

	private final SpriteSet spriteSet;
	private final float baseQuadSize;
	private final float swayDirection;

	public static Angry3ParticleProvider provider(SpriteSet spriteSet) {
		return new Angry3ParticleProvider(spriteSet);
	}

	public static class Angry3ParticleProvider implements ParticleProvider<SimpleParticleType> {
		private final SpriteSet spriteSet;

		public Angry3ParticleProvider(SpriteSet spriteSet) {
			this.spriteSet = spriteSet;
		}

		public Particle createParticle(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
			return new Angry3Particle(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, this.spriteSet);
		}
	}

	protected Angry3Particle(ClientLevel world, double x, double y, double z, double vx, double vy, double vz, SpriteSet spriteSet) {
		super(world, x, y, z);
		this.spriteSet = spriteSet;
		this.setSize(0.2F, 0.2F);
		// baseQuadSize records the quadrupled size, and later scale factors apply to it; the
		// starting size is 35% of it with alpha 0.15.
		this.quadSize *= 4F;
		this.baseQuadSize = this.quadSize;
		this.lifetime = 24;
		// With negative gravity the particle climbs. Friction 0.92 damps it per tick, and it
		// passes through blocks. The initial velocity is 0.45 of the spawn speed plus 0.018
		// upward.
		this.gravity = -0.035F;
		this.hasPhysics = false;
		this.friction = 0.92F;
		this.xd = vx * 0.45D;
		this.yd = vy * 0.45D + 0.018D;
		this.zd = vz * 0.45D;
		this.swayDirection = this.random.nextBoolean() ? 1F : -1F;
		this.alpha = 0.15F;
		this.quadSize = this.baseQuadSize * 0.35F;
		this.pickSprite(spriteSet);
	}

	public ParticleRenderType getRenderType() {
		return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
	}

	@Override
	public void tick() {
		super.tick();
		// Reshaping is skipped once the base tick has removed the particle at the end of its
		// lifetime.
		if (this.removed)
			return;
		float scale;
		// Ages 0 to 3 ease out from 0.35 toward 1.2, with age 3 at 1.15. Ages 4 to 7 smoothstep
		// from 1.2 down to 1, and later ages hold at 1.
		if (this.age < POP_TICKS) {
			float t = this.age / (float) POP_TICKS;
			float eased = 1F - (1F - t) * (1F - t);
			scale = 0.35F + 0.85F * eased;
		} else if (this.age < POP_TICKS + SETTLE_TICKS) {
			float t = (this.age - POP_TICKS) / (float) SETTLE_TICKS;
			float smooth = t * t * (3F - 2F * t);
			scale = 1.2F - 0.2F * smooth;
		} else {
			scale = 1F;
		}
		int fadeStart = this.lifetime - FADE_TICKS;
		// Over the last 8 ticks, from age 16, smoothstep both shrinks the size (to 0.59 of it at
		// age 20) and lowers alpha (0.5 at age 20). Before age 16, alpha is age/2 capped at 1.
		if (this.age >= fadeStart) {
			float t = (this.age - fadeStart) / (float) FADE_TICKS;
			float smooth = t * t * (3F - 2F * t);
			scale *= 1F - 0.82F * smooth;
			this.alpha = 1F - smooth;
		} else {
			this.alpha = Math.min(1F, this.age / 2F);
		}
		this.quadSize = this.baseQuadSize * scale;
		// The sign, fixed at spawn, flips the sway. The sway adds to xd and subtracts 0.65 of it
		// from zd. Roll oscillates within ±0.045 rad, with oRoll saved first for smooth
		// interpolation.
		float sway = (float) Math.sin(this.age * 0.55F) * 0.0018F * this.swayDirection;
		this.xd += sway;
		this.zd -= sway * 0.65F;
		this.oRoll = this.roll;
		this.roll = (float) Math.sin(this.age * 0.45F) * 0.045F * this.swayDirection;
	}
}
