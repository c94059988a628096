/*
 * A floating pop-in sprite: it rises under negative gravity, friction 0.92 damps its motion, and
 * it passes through blocks since physics is off. Each tick() lets the base class move and age it,
 * then rebuilds the size from a pop, settle and fade curve, sets alpha, and adds a mirrored sway
 * and rocking roll.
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
public class Happy3Particle extends TextureSheetParticle {
	private static final int POP_TICKS = 4;
	private static final int SETTLE_TICKS = 4;
	private static final int FADE_TICKS = 8;

	private final SpriteSet spriteSet;
	private final float baseQuadSize;
	private final float swayDirection;

	public static Happy3ParticleProvider provider(SpriteSet spriteSet) {
		return new Happy3ParticleProvider(spriteSet);
	}

	public static class Happy3ParticleProvider implements ParticleProvider<SimpleParticleType> {
		private final SpriteSet spriteSet;

		public Happy3ParticleProvider(SpriteSet spriteSet) {
			this.spriteSet = spriteSet;
		}

		public Particle createParticle(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z, double xSpeed,
				double ySpeed, double zSpeed) {
			return new Happy3Particle(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, this.spriteSet);
		}
	}

	protected Happy3Particle(ClientLevel world, double x, double y, double z, double vx, double vy, double vz, SpriteSet spriteSet) {
		super(world, x, y, z);
		this.spriteSet = spriteSet;
		this.setSize(0.2F, 0.2F);
		// baseQuadSize keeps four times the default size, and tick() scales from it, so sizes
		// never compound from tick to tick.
		this.quadSize *= 4F;
		this.baseQuadSize = this.quadSize;
		this.lifetime = 24;
		this.gravity = -0.035F;
		this.hasPhysics = false;
		this.friction = 0.92F;
		this.xd = vx * 0.45D;
		// 45% of the spawn velocity plus 0.018 upward, so it rises even when spawned still.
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
		// super.tick() has removed it once its lifetime ran out.
		if (this.removed) {
			return;
		}
		float scale;
		// Ease-out from 35% to 120%: age 2 gives t 0.5, eased 0.75, scale 0.9875.
		if (this.age < POP_TICKS) {
			float t = this.age / (float) POP_TICKS;
			float eased = 1.0F - (1.0F - t) * (1.0F - t);
			scale = 0.35F + 0.85F * eased;
		} else if (this.age < POP_TICKS + SETTLE_TICKS) {
			// Smoothstep back down to 100%: age 6 gives scale 1.1.
			float t = (this.age - POP_TICKS) / (float) SETTLE_TICKS;
			float smooth = t * t * (3.0F - 2.0F * t);
			scale = 1.2F - 0.2F * smooth;
		} else {
			scale = 1.0F;
		}
		// In the last 8 ticks, from age 16, it shrinks to 18% and fades: age 20 gives scale ×0.59
		// and alpha 0.5.
		int fadeStart = this.lifetime - FADE_TICKS;
		if (this.age >= fadeStart) {
			float t = (this.age - fadeStart) / (float) FADE_TICKS;
			float smooth = t * t * (3.0F - 2.0F * t);
			scale *= 1.0F - 0.82F * smooth;
			this.alpha = 1.0F - smooth;
		} else {
			this.alpha = Math.min(1.0F, this.age / 2.0F);
		}
		this.quadSize = this.baseQuadSize * scale;
		// Added to velocity so friction smooths it; zd gets −0.65 of it for a diagonal wobble.
		float sway = (float) Math.sin(this.age * 0.55F) * 0.0018F * this.swayDirection;
		this.xd += sway;
		this.zd -= sway * 0.65F;
		this.oRoll = this.roll;
		// Set, not added, so the roll rocks within ±0.045 radians instead of spinning.
		this.roll = (float) Math.sin(this.age * 0.45F) * 0.045F * this.swayDirection;
	}
}
