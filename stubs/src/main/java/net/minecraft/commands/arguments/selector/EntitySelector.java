// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * A parsed target: a player name, a UUID, or an @ selector with its filter, order and limit.
 * Order: null for arbitrary, else "nearest", "furthest" or "random".
 */
public class EntitySelector {
	private static final SimpleCommandExceptionType NO_ENTITIES = new SimpleCommandExceptionType(
			Component.translatableWithFallback("argument.entity.notfound.entity", "No entity was found"));
	private static final SimpleCommandExceptionType NO_PLAYERS = new SimpleCommandExceptionType(
			Component.translatableWithFallback("argument.entity.notfound.player", "No player was found"));

	private final int maxResults;
	private final boolean includesEntities;
	private final boolean currentEntity;
	private final String playerName;
	private final UUID entityUUID;
	private final Predicate<Entity> predicate;
	private final String order;

	public EntitySelector(int maxResults, boolean includesEntities, boolean currentEntity, String playerName, UUID entityUUID, Predicate<Entity> predicate,
			String order) {
		this.maxResults = maxResults;
		this.includesEntities = includesEntities;
		this.currentEntity = currentEntity;
		this.playerName = playerName;
		this.entityUUID = entityUUID;
		this.predicate = predicate;
		this.order = order;
	}

	public int getMaxResults() {
		return maxResults;
	}

	public boolean includesEntities() {
		return includesEntities;
	}

	public boolean isSelfSelector() {
		return currentEntity;
	}

	/** At most maxResults entities (the argument allows one), in the selector's order. */
	private List<? extends Entity> findEntities(CommandSourceStack source) {
		// No permission is checked here; the game throws for an @ selector when the source lacks
		// permission level 2.
		if (playerName != null) {
			ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(playerName);
			return player == null ? List.of() : List.of(player);
		}
		if (entityUUID != null) {
			for (ServerLevel level : source.getServer().getAllLevels()) {
				Entity entity = level.getEntity(entityUUID);
				if (entity != null) return List.of(entity);
			}
			return List.of();
		}
		if (currentEntity) {
			Entity self = source.getEntity();
			return self != null && predicate.test(self) ? List.of(self) : List.of();
		}
		List<Entity> found = new ArrayList<>();
		if (includesEntities) {
			for (ServerLevel level : source.getServer().getAllLevels()) {
				for (Entity entity : level.getAllEntities()) if (predicate.test(entity)) found.add(entity);
			}
		} else {
			for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) if (predicate.test(player)) found.add(player);
		}
		Vec3 origin = source.getPosition();
		if ("nearest".equals(order)) found.sort(Comparator.comparingDouble(e -> e.distanceToSqr(origin)));
		else if ("furthest".equals(order)) found.sort(Comparator.comparingDouble((Entity e) -> e.distanceToSqr(origin)).reversed());
		else if ("random".equals(order)) Collections.shuffle(found, new Random(source.getLevel().getRandom().nextLong()));
		return found.size() > maxResults ? found.subList(0, maxResults) : found;
	}

	public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
		List<? extends Entity> entities = findEntities(source);
		if (entities.isEmpty()) throw NO_ENTITIES.create();
		return entities.get(0);
	}

	public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
		List<? extends Entity> entities = findEntities(source);
		if (entities.isEmpty() || !(entities.get(0) instanceof ServerPlayer player)) throw NO_PLAYERS.create();
		return player;
	}
}
