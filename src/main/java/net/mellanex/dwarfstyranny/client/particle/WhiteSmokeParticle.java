/*
 * Defines a client particle that animates through a sprite set. The nested Provider record keeps
 * that set and builds one particle per spawn request, passing the spawn position and speeds
 * straight to the private constructor.
 */
package net.mellanex.dwarfstyranny.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.BaseAshSmokeParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;

public final class WhiteSmokeParticle extends BaseAshSmokeParticle {
    private WhiteSmokeParticle(ClientLevel level, double x, double y, double z,
                               double xSpeed, double ySpeed, double zSpeed, SpriteSet sprites) {
        // Only position and speeds vary per particle; every other base-class argument is fixed, so
        // all particles of this type start with the same settings.
        super(level, x, y, z, 0.1F, 0.1F, 0.1F, xSpeed, ySpeed, zSpeed,
                1.0F, sprites, 0.3F, 8, -0.1F, true);
        // These three assignments run after the base constructor, so they replace whatever values
        // it stored in those fields.
        this.f_107227_ = 0.7294118F;
        this.f_107228_ = 0.69411767F;
        this.f_107229_ = 0.7607843F;
    }

    public record Provider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                double xSpeed, double ySpeed, double zSpeed) {
            return new WhiteSmokeParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }
}
