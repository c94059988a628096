/*
 * A thrown stone projectile whose damage applies only when thrown by a DwarfGuardEntity. The base
 * throwable class moves it each tick; on impact onHit first lets the base class dispatch to
 * onHitEntity for damage, then bursts item particles and removes the rock. All effects run on the
 * server only, and rocks older than 80 ticks vanish.
 */
package net.mellanex.dwarfstyranny.entity;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class DwarfRockEntity extends ThrowableItemProjectile {

    public DwarfRockEntity(EntityType<? extends DwarfRockEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.STONE;
    }

    @Override
    public void tick() {
        super.tick();

        // Lifetime cap: a rock still flying after 80 ticks (4 seconds at 20 ticks per second) is
        // removed on the server.
        if (this.level() instanceof ServerLevel && this.tickCount > 80) {
            this.discard();
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult hitResult) {
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }

        if (!(hitResult.getEntity() instanceof LivingEntity target) || !(this.getOwner() instanceof DwarfGuardEntity shooter)) {
            return;
        }

        // Rocks pass harmlessly over idle dwarves and any target the throwing guard's canAttack
        // rejects.
        if (target instanceof DwarfIdleMob || !shooter.canAttack(target)) {
            return;
        }

        if (target.hurt(this.damageSources().thrown(this, shooter), 1.0F)) {
            Vec3 motion = this.getDeltaMovement();
            // A nearly stationary rock (horizontal speed squared under 1.0E-4, about 0.01 blocks
            // per tick) gives no knockback, so no direction is taken from a near-zero vector.
            if (motion.horizontalDistanceSqr() > 1.0E-4D) {
                // Knockback pushes opposite to the vector it is given, so negating the motion
                // sends the target along the rock's flight path; hurtMarked makes the server send
                // the new velocity to clients.
                target.knockback(0.9D, -motion.x, -motion.z);
                target.hurtMarked = true;
            }
        }
    }

    @Override
    protected void onHit(HitResult hitResult) {
        super.onHit(hitResult);

        if (this.level() instanceof ServerLevel level) {
            level.sendParticles(
                    new ItemParticleOption(ParticleTypes.ITEM, this.getItem()),
                    this.getX(),
                    this.getY(),
                    this.getZ(),
                    6,
                    0.08D,
                    0.08D,
                    0.08D,
                    0.03D
            );

            // Discarding after every impact, block or entity, means one rock damages at most one
            // target.
            this.discard();
        }
    }
}
