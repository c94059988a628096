/*
 * A short flame puff that keeps its spawn velocity (no gravity, friction 1.0), collides with
 * blocks, and steps through 8 sprite frames over a 16-tick life. Its size and alpha come from
 * Flamethrower curves fed age plus partial tick, so they change smoothly between ticks, and it
 * draws full-bright and translucent.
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
import net.mellanex.dwarfstyranny.gas.Flamethrower;

// One burning puff of flamethrower flame.
public final class FlamethrowerFlameParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    private FlamethrowerFlameParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;
        this.lifetime = 16;
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        this.gravity = 0.0F;
        // Friction 1.0 leaves the velocity undamped, so the puff moves in a straight line until a
        // block stops it.
        this.friction = 1.0F;
        this.hasPhysics = true;
        // A random starting roll, so puffs are not all oriented alike.
        this.roll = this.random.nextFloat() * ((float) Math.PI * 2.0F);
        this.oRoll = this.roll;
        this.setSize(0.1F, 0.1F);
        // Invisible until render() sets the alpha for the first frame drawn.
        this.setAlpha(0.0F);
        this.setSprite(sprites.get(0, 7));
    }

    public static ParticleProvider<SimpleParticleType> provider(SpriteSet sprites) {
        return (type, level, x, y, z, vx, vy, vz) -> new FlamethrowerFlameParticle(level, x, y, z, vx, vy, vz, sprites);
    }

    @Override
    public void tick() {
        // super.tick() ages the particle and may remove it at the end of its life, hence the
        // removed check.
        super.tick();
        // step through the 8 frames, holding the last one
        if (!this.removed) {
            // age / FRAME_TICKS moves on one frame every 2 ticks. For example, age 9 shows frame 4.
            this.setSprite(this.sprites.get(Math.min(7, this.age / Flamethrower.FRAME_TICKS), 7));
        }
    }

    @Override
    public float getQuadSize(float partialTick) {
        return Flamethrower.particleSize(this.age + partialTick);
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        // Alpha is set per frame rather than per tick, so the fade is interpolated.
        this.setAlpha(Flamethrower.particleAlpha(this.age + partialTick));
        super.render(buffer, camera, partialTick);
    }

    @Override
    public int getLightColor(float partialTick) {
        return LightTexture.FULL_BRIGHT; // self-lit: flame doesn't go dark in shadow
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }
}
