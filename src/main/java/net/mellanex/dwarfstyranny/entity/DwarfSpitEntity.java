/*
 * A spit projectile that keeps llama spit flight but never hits entities. When the client builds
 * it from the spawn packet, recreateFromPacket restores position, rotation, id, owner and
 * velocity, then emits a short burst of spit particles.
 */
package net.mellanex.dwarfstyranny.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.LlamaSpit;
import net.minecraft.world.level.Level;

/**
 * Llama-spit-style projectile used by the dwarves.
 */
public final class DwarfSpitEntity extends LlamaSpit {

    public DwarfSpitEntity(EntityType<? extends DwarfSpitEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Never hits any entity.
     */
    @Override
    protected boolean canHitEntity(Entity entity) {
        return false;
    }

    @Override
    public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        double x = packet.getX();
        double y = packet.getY();
        double z = packet.getZ();

        // Setting the position codec base before moving keeps later relative movement packets
        // decoding against this spawn position.
        this.syncPacketPositionCodec(x, y, z);
        this.moveTo(x, y, z);
        this.setXRot(packet.getXRot());
        this.setYRot(packet.getYRot());

        this.setId(packet.getId());
        this.setUUID(packet.getUUID());

        // The packet's data field carries the owner's entity id; if that entity is not loaded on
        // this side, the spit simply has no owner.
        Entity owner = this.level().getEntity(packet.getData());
        if (owner != null) {
            this.setOwner(owner);
        }

        this.setDeltaMovement(packet.getXa(), packet.getYa(), packet.getZa());

        // Four particles with spreads 0.4, 0.6, 0.8 and 1.0 scale only the horizontal velocity,
        // fanning the spray forward while vertical speed stays as sent.
        for (int i = 0; i < PARTICLE_COUNT; i++) {
            double spread = 0.4D + (0.2D * i);
            this.level().addParticle(
                    ParticleTypes.SPIT,
                    this.getX(),
                    this.getY(),
                    this.getZ(),
                    packet.getXa() * spread,
                    packet.getYa(),
                    packet.getZa() * spread
            );
        }
    }

    public static final int PARTICLE_COUNT = 4;
}
