package net.mellanex.dwarfstyranny.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.mellanex.dwarfstyranny.gas.Flamethrower;
import net.mellanex.dwarfstyranny.gas.FlamethrowerGas;

// One puff of flamethrower gas. Follows its gas cloud while it lives and burns to flame after the
// ignition delay.
public final class FlamethrowerGasParticle extends TextureSheetParticle {
    // binds the particle atlas itself, keeps depth testing so terrain occludes the gas, and does not
    // write depth so translucent puffs don't hide each other.
    private static final ParticleRenderType GAS_TRANSLUCENT = new ParticleRenderType() {
        @Override
        public com.mojang.blaze3d.vertex.BufferBuilder begin(com.mojang.blaze3d.vertex.Tesselator tesselator, net.minecraft.client.renderer.texture.TextureManager texman) {
            com.mojang.blaze3d.systems.RenderSystem.enableDepthTest();
            com.mojang.blaze3d.systems.RenderSystem.depthMask(false);
            com.mojang.blaze3d.systems.RenderSystem.enableBlend();
            com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
            com.mojang.blaze3d.systems.RenderSystem.setShaderTexture(0, net.minecraft.client.renderer.texture.TextureAtlas.LOCATION_PARTICLES);
            return tesselator.begin(com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS, com.mojang.blaze3d.vertex.DefaultVertexFormat.PARTICLE);
        }
    };

    private final int cloud; // id of the followed cloud; 0 = not tied to a cloud
    private final float opacity; // per-puff strength
    private final int ignitionDelay;
    private final float phase; // per-puff phase so puffs hover out of sync
    private final float pulseSpeed;

    private int settledAge = -1; // <0 = still drifting
    private double anchorX;
    private double anchorY;
    private double anchorZ;
    private double fallSpeed;

    public static ParticleProvider<SimpleParticleType> provider(SpriteSet sprites) {
        // Also keeps the sprite set statically so spray() can build puffs. spray() does nothing
        // until this has run.
        jetSprites = sprites;
        // The velocity slots carry the cloud id and fade, not motion. The id is truncated to an
        // int and the third slot is ignored.
        return (type, level, x, y, z, id, fade, unused) ->
                new FlamethrowerGasParticle(level, x, y, z, (int) id, (float) fade, sprites);
    }

    // the sprite set the local spray spawns from; null until the provider is registered
    private static SpriteSet jetSprites;

    // spawns a flying gas puff with the same follow/settle/ignite behaviour as the cloud ones
    public static void spray(ClientLevel level, net.minecraft.world.phys.Vec3 origin, net.minecraft.world.phys.Vec3 dir, int cloud, double congestion) {
        // Puffs not tied to a cloud (id 0) are never sprayed.
        if (jetSprites == null || cloud == 0) return;
        FlamethrowerGasParticle puff = new FlamethrowerGasParticle(level, origin.x, origin.y, origin.z, cloud, 1.0F, jetSprites);
        // The direction is normalized, so the speed depends only on congestion.
        net.minecraft.world.phys.Vec3 v = dir.normalize().scale(net.mellanex.dwarfstyranny.gas.FlamethrowerGas.particleSpeed(congestion));
        puff.xd = v.x;
        puff.yd = v.y;
        puff.zd = v.z;
        // Sprayed puffs slow by 6% per tick. Cloud puffs keep friction 1.0.
        puff.friction = FlamethrowerGas.DRAG;
        net.minecraft.client.Minecraft.getInstance().particleEngine.add(puff);
    }

    private FlamethrowerGasParticle(ClientLevel level, double x, double y, double z, int cloud, float fade, SpriteSet sprites) {
        super(level, x, y, z);
        this.cloud = cloud;
        this.opacity = 0.55F * fade;
        // A delay of 0 to 7 ticks staggers ignition across puffs.
        this.ignitionDelay = this.random.nextInt(FlamethrowerGas.IGNITION_TICKS);
        this.phase = this.random.nextFloat() * ((float) Math.PI * 2.0F);
        this.pulseSpeed = 0.06F + this.random.nextFloat() * 0.04F;
        // 316 = 16 full-strength ticks + 300 fade ticks, because render() divides the remaining
        // life by 300.
        this.lifetime = 316;
        // The size ranges from 0.35 to 0.55 with a mean of 0.475, the divisor used in getQuadSize.
        this.quadSize = 0.35F + this.random.nextFloat() * 0.2F;
        this.gravity = 0.0F;
        this.friction = 1.0F;
        this.hasPhysics = true;
        this.roll = (this.random.nextFloat() - 0.5F) * 0.6F;
        this.oRoll = this.roll;
        this.setSize(0.1F, 0.1F);
        this.setAlpha(0.0F); // render() sets the real alpha
        // Picks one of three sprite variants.
        this.setSprite(sprites.get(this.random.nextInt(3), 2));
    }

    /**
     * Only the first call records the anchor and settle age. Later calls only zero the velocity,
     * so hovering starts where the puff stopped.
     */
    private void settle() {
        if (this.settledAge < 0) {
            this.settledAge = this.age;
            this.anchorX = this.x;
            this.anchorY = this.y;
            this.anchorZ = this.z;
        }
        this.zd = this.yd = this.xd = 0.0;
    }

    @Override
    public void tick() {
        // follow the cloud: ignite once the delay elapses, die when the cloud is gone
        if (this.cloud != 0) {
            long start = net.mellanex.dwarfstyranny.client.FlamethrowerGasClient.ignitionStart(this.cloud, this.level);
            // Long.MAX_VALUE means no ignition is scheduled. Otherwise the puff becomes a flame
            // once the game time passes start + ignitionDelay.
            if (start != Long.MAX_VALUE && this.level.getGameTime() - start >= this.ignitionDelay) {
                // The flame replaces this puff in place, with a slight upward drift.
                this.level.addParticle(net.mellanex.dwarfstyranny.init.DwarfsTyrannyModParticleTypes.FLAMETHROWER_FLAME.get(),
                        this.x, this.y, this.z, 0.0D, 0.015D, 0.0D);
                this.remove();
                return;
            }
            // 16-tick grace before the cloud has to be known as alive
            if (this.age > 16 && !net.mellanex.dwarfstyranny.client.FlamethrowerGasClient.alive(this.cloud, this.level)) {
                this.remove();
                return;
            }
            if (start != Long.MAX_VALUE) {
                // Keeping the lifetime 2 ticks ahead of age stops super.tick() from expiring the
                // puff before it ignites.
                this.lifetime = Math.max(this.lifetime, this.age + 2); // stay alive until the ignition delay elapses
            }
        }

        // Drift with the initial motion, then settle after 80 ticks, on landing or when blocked,
        // and hover around an anchor from then on.
        if (this.age >= FlamethrowerGas.TRAVEL_TICKS || this.onGround) {
            settle();
        }
        // Captured before super.tick(), which applies friction to the velocity.
        double prevXd = this.xd;
        double prevYd = this.yd;
        double prevZd = this.zd;
        super.tick();
        // Compares the actual displacement with the requested one. This check runs before the
        // hover move below, so hover offsets are never taken for a collision.
        if (Math.abs(this.x - this.xo - prevXd) > 1.0E-6 || Math.abs(this.y - this.yo - prevYd) > 1.0E-6 || Math.abs(this.z - this.zo - prevZd) > 1.0E-6) {
            settle(); // movement was blocked by a collision
        }
        if (this.settledAge >= 0) {
            float t = this.age - this.settledAge;
            // The hover reaches its full 0.06 amplitude 20 ticks after settling.
            double hover = 0.06 * Math.min(t / 20.0F, 1.0F); // bob eases in over a second, no pop
            // slow sink, capped at 0.001 per tick
            this.fallSpeed = Math.min(this.fallSpeed + 0.00004, 0.001);
            this.anchorY -= this.fallSpeed;
            // Moves by the offset to the target rather than setting the position, so collisions
            // still clip the hover. Each axis runs at a different speed (1, 0.7, 0.85), so the
            // path doesn't repeat as a line.
            this.move(this.anchorX + hover * Math.sin(this.phase + t * this.pulseSpeed) - this.x,
                    this.anchorY + hover * Math.sin(this.phase + t * this.pulseSpeed * 0.7) - this.y,
                    this.anchorZ + hover * Math.cos(this.phase + t * this.pulseSpeed * 0.85) - this.z);
        }
        this.oRoll = this.roll;
        this.roll += 0.002F; // slow tumble
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        // follow only as long as the cloud lives
        if (this.age > 16 && !net.mellanex.dwarfstyranny.client.FlamethrowerGasClient.alive(this.cloud, this.level)) return;
        float t = this.age + partialTick;
        // Worked example: at t = 166, left = (316 − 166) / 300 = 0.5 and the smoothstep gives 0.5.
        // Before t = 16, left stays clamped at 1.
        float left = Math.clamp((this.lifetime - t) / 300F, 0.0F, 1.0F);
        float dissipate = left * left * (3.0F - 2.0F * left); // smoothstep: the cloud thins, it never pops
        // Fades in over the first 4 ticks.
        this.setAlpha(this.opacity * Math.clamp(t / 4.0F, 0.0F, 1.0F) * dissipate);
        super.render(buffer, camera, partialTick);
    }

    @Override
    public float getQuadSize(float partialTick) {
        float st = this.settledAge < 0 ? 0F : this.age - this.settledAge + partialTick;
        // Breathes by up to ±12%, eased in over 20 ticks after settling. While drifting, st is 0,
        // so breathe is exactly 1.
        float breathe = 1.0F + 0.12F * Math.min(st / 20.0F, 1.0F) * (float) Math.sin(this.phase + st * this.pulseSpeed);
        // scales the shared flamethrower size curve by this puff's size relative to 0.475
        return Flamethrower.particleSize(this.age + partialTick) * this.quadSize / 0.475F * breathe;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return GAS_TRANSLUCENT;
    }
}
