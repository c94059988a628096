/*
 * Spawns a small glowing mote that drifts in a slow random loop and fades in and out over its
 * life. The client particle-provider event links the lantern glow particle type to a sprite-set
 * factory that builds each instance. tick() sets the wobble velocity before movement runs, and
 * render() recomputes opacity every frame from age plus partial tick.
 */
package net.mellanex.dwarfstyranny.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.mellanex.dwarfstyranny.block.AbstractNyralLanternBlock;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class NyralLanternGlowParticle extends TextureSheetParticle {
	/**
	 * Random start angle in [0, 2π) that offsets the drift curves, so motes spawned together do
	 * not move in step.
	 */
	private final float phase;

	@SubscribeEvent
	public static void registerParticles(RegisterParticleProvidersEvent event) {
		event.registerSpriteSet(AbstractNyralLanternBlock.GLOW_PARTICLE, NyralLanternGlowParticle::provider);
	}

	public static ParticleProvider<SimpleParticleType> provider(SpriteSet sprites) {
		// The three speed arguments of the spawn call are passed on as red, green and blue, so
		// whoever spawns this particle puts the colour in the velocity slots.
		return (type, level, x, y, z, xSpeed, ySpeed, zSpeed) -> new NyralLanternGlowParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
	}

	private NyralLanternGlowParticle(ClientLevel level, double x, double y, double z, double red, double green, double blue, SpriteSet sprites) {
		super(level, x, y, z);
		this.pickSprite(sprites);
		setColor((float)red, (float)green, (float)blue);
		// Starts fully transparent; render() sets the real alpha before the first frame is drawn.
		this.setAlpha(0);
		this.setSize(0.04F, 0.04F);
		// Quad size falls in [0.028, 0.036) and lifetime in [70, 130] ticks.
		this.quadSize = 0.028F + random.nextFloat() * 0.008F;
		this.lifetime = 70 + random.nextInt(61);
		// With zero gravity, vertical motion comes only from the sine set in tick().
		this.gravity = 0;
		this.friction = 1;
		this.phase = random.nextFloat() * Mth.TWO_PI;
	}

	@Override
	public void tick() {
		// Velocity is recomputed from age each tick before super.tick() moves the particle; the
		// equal x and z rates trace a slow circle of 0.004 per tick, with a gentler vertical bob.
		xd = Math.sin(phase + age * 0.045D) * 0.004D;
		yd = Math.sin(phase + age * 0.035D) * 0.002D;
		zd = Math.cos(phase + age * 0.045D) * 0.004D;
		super.tick();
	}

	@Override
	public void render(VertexConsumer vertices, Camera camera, float partialTick) {
		float time = age + partialTick;
		// Fade-in lasts 15 ticks and fade-out covers the last 20; each is smoothstepped and scaled
		// to a 0.9 peak, so time 7.5 with no fade-out gives 0.9 × 0.5 = 0.45.
		float fadeIn = Mth.clamp(time / 15, 0f, 1f);
		float fadeOut = Mth.clamp((lifetime - time) / 20, 0f, 1f);
		setAlpha(0.9f
			* fadeIn * fadeIn * (3 - 2 * fadeIn)
			* fadeOut * fadeOut * (3 - 2 * fadeOut));
		super.render(vertices, camera, partialTick);
	}

	@Override
	public int getLightColor(float partialTick) {
		// Always fully lit, so the glow ignores world light levels.
		return LightTexture.FULL_BRIGHT;
	}

	@Override
	public ParticleRenderType getRenderType() {
		// A translucent sheet is needed because alpha changes every frame.
		return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
	}
}
