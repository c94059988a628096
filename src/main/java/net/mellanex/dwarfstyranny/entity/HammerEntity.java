/*
 * A throwable projectile with two parts. shoot builds it, aims it at a target and adds it to the
 * world. Once it is flying, the base projectile's tick calls canHitEntity to filter targets, and
 * onHit is called on impact. onHit passes entity hits on to onHitEntity, which deals the damage
 * and knockback, and then removes the hammer. Only the server applies damage or removes it.
 */
package net.mellanex.dwarfstyranny.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModEntities;

/**
 * Hammer thrown by the skeleton dwarf blacksmith. It hits for the thrower's attack damage, never
 * hurts other skeleton dwarves, and breaks up on the first thing it touches.
 */
public class HammerEntity extends ThrowableProjectile {
	/**
	 * Entity types in this tag are skipped by canHitEntity, so the hammer flies through them.
	 */
	private static final TagKey<EntityType<?>> SKELETON_DWARVES =
			TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.parse("dwarfs_tyranny:skeleton_dwarves"));
	/**
	 * Used when the thrower is gone.
	 */
	private static final float DEFAULT_DAMAGE = 4.0F;
	/**
	 * 100 ticks, checked on the server only.
	 */
	private static final int LIFETIME = 100;

	public HammerEntity(EntityType<? extends HammerEntity> type, Level level) {
		super(type, level);
	}

	/**
	 * Throws a hammer from the shooter's eyes at the target's upper body. The aim is raised by a
	 * fifth of the horizontal distance to make up for the drop on the way.
	 */
	public static HammerEntity shoot(LivingEntity shooter, LivingEntity target) {
		HammerEntity hammer = new HammerEntity(DwarfsTyrannyModEntities.HAMMER.get(), shooter.level());
		hammer.setOwner(shooter);
		// Spawned at the shooter's centre, just below eye height.
		hammer.setPos(shooter.getX(), shooter.getEyeY() - 0.1D, shooter.getZ());
		double dx = target.getX() - hammer.getX();
		// getY(0.6) is 60% of the target's height above its feet.
		double dy = target.getY(0.6D) - hammer.getY();
		double dz = target.getZ() - hammer.getZ();
		// With a target 10 blocks away on the flat, the aim rises by 10 * 0.2 = 2 blocks; shoot
		// normalises the direction, sets a speed of 1.2 blocks per tick and adds a random spread
		// scaled by 6.
		hammer.shoot(dx, dy + Math.sqrt(dx * dx + dz * dz) * 0.2D, dz, 1.2F, 6.0F);
		// A null player means everyone nearby hears it, the shooter included.
		shooter.level().playSound(null, shooter.getX(), shooter.getY(), shooter.getZ(), SoundEvents.WITCH_THROW, SoundSource.HOSTILE, 1.0F, 0.7F);
		shooter.level().addFreshEntity(hammer);
		return hammer;
	}

	/**
	 * No extra data is synced; the hammer's state is its position, motion and owner.
	 */
	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}

	@Override
	public void tick() {
		super.tick();
		// A hammer that never lands is removed after 5 seconds.
		if (this.level() instanceof ServerLevel && this.tickCount > LIFETIME) {
			this.discard();
		}
	}

	@Override
	protected boolean canHitEntity(Entity entity) {
		// The base check (such as the owner rule) still applies; the tag only removes more
		// targets.
		return super.canHitEntity(entity) && !entity.getType().is(SKELETON_DWARVES);
	}

	@Override
	protected void onHitEntity(EntityHitResult hitResult) {
		super.onHitEntity(hitResult);
		// Only the server deals damage, and only to living targets; any other entity just ends the
		// flight through onHit.
		if (!(this.level() instanceof ServerLevel) || !(hitResult.getEntity() instanceof LivingEntity target)) {
			return;
		}
		Entity owner = this.getOwner();
		// A thrower with an attack damage value of 6 hits for 6; if the owner is gone or not
		// living, the hit is for 4.
		float damage = owner instanceof LivingEntity thrower ? (float) thrower.getAttributeValue(Attributes.ATTACK_DAMAGE) : DEFAULT_DAMAGE;
		// hurt returns false when the damage is not applied, for instance to an invulnerable
		// target, and then no knockback is given.
		if (target.hurt(this.damageSources().thrown(this, owner), damage)) {
			Vec3 motion = this.getDeltaMovement();
			// Pushes the target along the hammer's flight, as the dwarf guard's rock does.
			if (motion.horizontalDistanceSqr() > 1.0E-4D) {
				// knockback takes the direction toward the source, so the negated motion pushes
				// the target along the flight, at strength 0.5.
				target.knockback(0.5D, -motion.x, -motion.z);
				// Flags the velocity change so the server sends it to the client.
				target.hurtMarked = true;
			}
		}
	}

	@Override
	protected void onHit(HitResult hitResult) {
		// super.onHit dispatches to onHitEntity or onHitBlock first, so damage is dealt before the
		// hammer is removed.
		super.onHit(hitResult);
		if (this.level() instanceof ServerLevel level) {
			level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 0.3F, 1.6F);
			// The hammer is removed on any hit, block or entity.
			this.discard();
		}
	}
}
