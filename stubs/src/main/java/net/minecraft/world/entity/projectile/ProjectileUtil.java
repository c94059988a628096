// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
	// The first block or entity the projectile meets along this tick's movement.
	public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
		Vec3 delta = projectile.getDeltaMovement();
		Level level = projectile.level();
		Vec3 from = projectile.position();
		Vec3 to = from.add(delta);
		HitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
		if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
		HitResult entityHit = getEntityHitResult(level, projectile, from, to, projectile.getBoundingBox().expandTowards(delta).inflate(1.0), filter);
		return entityHit != null ? entityHit : hit;
	}

	public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
		return getEntityHitResult(level, projectile, from, to, box, filter, 0.3F);
	}

	public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, float margin) {
		double best = Double.MAX_VALUE;
		Entity hitEntity = null;
		Vec3 hitAt = null;
		for (Entity entity : level.getEntities(projectile, box, filter)) {
			AABB bounds = entity.getBoundingBox().inflate(margin);
			Optional<Vec3> clip = bounds.clip(from, to);
			// The game's version of this overload counts only boxes that the path clips and
			// reports the entity's position; this stub also takes a box holding the start, and
			// reports the clip or start point.
			Vec3 at = bounds.contains(from) ? from : clip.orElse(null);
			if (at == null) continue;
			double distance = from.distanceToSqr(at);
			if (distance < best) {
				best = distance;
				hitEntity = entity;
				hitAt = at;
			}
		}
		return hitEntity == null ? null : new EntityHitResult(hitEntity, hitAt);
	}
}
