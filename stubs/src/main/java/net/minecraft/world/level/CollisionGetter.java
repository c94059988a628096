// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;

public interface CollisionGetter extends BlockGetter {
	default boolean noCollision(AABB box) {
		return noCollision(null, box);
	}

	default boolean noCollision(Entity entity) {
		return noCollision(entity, entity.getBoundingBox());
	}

	/** Plain collision: the block collision shapes the box meets (entities never block). */
	default boolean noCollision(Entity entity, AABB box) {
		// The context is always the empty one, even when an entity is given. Unlike the game, no
		// world-border test is made for the entity.
		CollisionContext context = CollisionContext.empty();
		int x0 = Mth.floor(box.minX), y0 = Mth.floor(box.minY), z0 = Mth.floor(box.minZ);
		int x1 = Mth.floor(box.maxX), y1 = Mth.floor(box.maxY), z1 = Mth.floor(box.maxZ);
		for (BlockPos pos : BlockPos.betweenClosed(x0, y0, z0, x1, y1, z1)) {
			for (AABB part : getBlockState(pos).getCollisionShape(this, pos, context).toAabbs()) {
				if (part.move(pos).intersects(box)) return false;
			}
		}
		return true;
	}
}
