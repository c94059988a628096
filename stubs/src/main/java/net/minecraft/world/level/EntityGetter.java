// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

public interface EntityGetter {
	List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate);

	<T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> predicate);

	default <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box, Predicate<? super T> predicate) {
		return getEntities(EntityTypeTest.forClass(clazz), box, predicate);
	}

	default <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box) {
		return getEntitiesOfClass(clazz, box, entity -> !entity.isSpectator());
	}

	default List<Entity> getEntities(Entity except, AABB box) {
		return getEntities(except, box, entity -> !entity.isSpectator());
	}

	List<? extends Player> players();

	default Player getNearestPlayer(double x, double y, double z, double distance, Predicate<Entity> predicate) {
		Player nearest = null;
		double best = -1.0;
		for (Player player : players()) {
			if (predicate != null && !predicate.test(player)) continue;
			double d = player.distanceToSqr(x, y, z);
			if ((distance < 0.0 || d < distance * distance) && (best == -1.0 || d < best)) {
				best = d;
				nearest = player;
			}
		}
		return nearest;
	}

	/** excludeCreative (the game's "creativePlayers" flag): skip creative players as well as spectators. */
	default Player getNearestPlayer(double x, double y, double z, double distance, boolean excludeCreative) {
		Predicate<Entity> predicate = excludeCreative ? e -> !e.isSpectator() && !(e instanceof Player p && p.isCreative()) : e -> !e.isSpectator();
		return getNearestPlayer(x, y, z, distance, predicate);
	}

	default Player getNearestPlayer(Entity entity, double distance) {
		return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false);
	}

	default Player getPlayerByUUID(UUID uuid) {
		for (Player player : players()) {
			if (uuid.equals(player.getUUID())) return player;
		}
		return null;
	}
}
