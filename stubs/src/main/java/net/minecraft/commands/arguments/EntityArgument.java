// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** One target: a player name, a UUID, or @s/@p/@a/@e/@r with the options type, limit and sort (nearest, furthest, random, arbitrary). */
public class EntityArgument implements ArgumentType<EntitySelector> {
	private static final SimpleCommandExceptionType ERROR_NOT_SINGLE_ENTITY = new SimpleCommandExceptionType(
			Component.translatableWithFallback("argument.entity.toomany", "Only one entity is allowed, but the provided selector allows more than one"));
	private static final SimpleCommandExceptionType ERROR_NOT_SINGLE_PLAYER = new SimpleCommandExceptionType(
			Component.translatableWithFallback("argument.player.toomany", "Only one player is allowed, but the provided selector allows more than one"));
	private static final SimpleCommandExceptionType ERROR_ONLY_PLAYERS_ALLOWED = new SimpleCommandExceptionType(
			Component.translatableWithFallback("argument.player.entities", "Only players may be affected by this command, but the provided selector includes entities"));
	private static final DynamicCommandExceptionType UNKNOWN_SELECTOR = new DynamicCommandExceptionType(
			s -> Component.translatableWithFallback("argument.entity.selector.unknown", "Unknown selector type '%s'", s));
	private static final DynamicCommandExceptionType UNKNOWN_OPTION = new DynamicCommandExceptionType(
			s -> Component.translatableWithFallback("argument.entity.options.unknown", "Unknown option '%s'", s));
	private static final DynamicCommandExceptionType INVALID_TYPE = new DynamicCommandExceptionType(
			s -> Component.translatableWithFallback("argument.entity.options.type.invalid", "Invalid or unknown entity type '%s'", s));
	private static final DynamicCommandExceptionType INVALID_SORT = new DynamicCommandExceptionType(
			s -> Component.translatableWithFallback("argument.entity.options.sort.irreversible", "Invalid or unknown sort type '%s'", s));
	private static final SimpleCommandExceptionType INVALID_NAME = new SimpleCommandExceptionType(
			Component.translatableWithFallback("argument.entity.invalid", "Invalid name or UUID"));

	private final boolean playersOnly;

	private EntityArgument(boolean playersOnly) {
		this.playersOnly = playersOnly;
	}

	public static EntityArgument entity() {
		return new EntityArgument(false);
	}

	public static EntityArgument player() {
		return new EntityArgument(true);
	}

	public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
		return context.getArgument(name, EntitySelector.class).findSingleEntity(context.getSource());
	}

	public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
		return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
	}

	@Override
	public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		EntitySelector selector = reader.canRead() && reader.peek() == '@' ? parseSelector(reader) : parseName(reader);
		if (selector.getMaxResults() > 1) {
			reader.setCursor(start);
			throw (playersOnly ? ERROR_NOT_SINGLE_PLAYER : ERROR_NOT_SINGLE_ENTITY).createWithContext(reader);
		}
		if (playersOnly && selector.includesEntities() && !selector.isSelfSelector()) {
			reader.setCursor(start);
			throw ERROR_ONLY_PLAYERS_ALLOWED.createWithContext(reader);
		}
		return selector;
	}

	private static EntitySelector parseName(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		String text = reader.readString();
		if (text.isEmpty()) throw INVALID_NAME.createWithContext(reader);
		try {
			return new EntitySelector(1, true, false, null, UUID.fromString(text), e -> true, null);
		} catch (IllegalArgumentException e) {
			if (text.length() > 16) {
				reader.setCursor(start);
				throw INVALID_NAME.createWithContext(reader);
			}
			return new EntitySelector(1, false, false, text, null, p -> true, null);
		}
	}

	private static EntitySelector parseSelector(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		reader.skip();
		if (!reader.canRead()) throw UNKNOWN_SELECTOR.createWithContext(reader, "");
		char kind = reader.read();
		int limit;
		boolean entities = false;
		boolean self = false;
		String order = null;
		Predicate<Entity> predicate = e -> true;
		switch (kind) {
			case 's' -> {
				limit = 1;
				entities = true;
				self = true;
			}
			case 'p' -> {
				limit = 1;
				order = "nearest";
				predicate = Entity::isAlive;
			}
			case 'r' -> {
				limit = 1;
				order = "random";
			}
			case 'a' -> limit = Integer.MAX_VALUE;
			case 'e' -> {
				limit = Integer.MAX_VALUE;
				entities = true;
				predicate = Entity::isAlive;
			}
			default -> {
				reader.setCursor(start);
				throw UNKNOWN_SELECTOR.createWithContext(reader, "@" + kind);
			}
		}
		if (reader.canRead() && reader.peek() == '[') {
			reader.skip();
			while (reader.canRead() && reader.peek() != ']') {
				reader.skipWhitespace();
				int optionStart = reader.getCursor();
				String option = reader.readUnquotedString();
				reader.skipWhitespace();
				reader.expect('=');
				reader.skipWhitespace();
				switch (option) {
					// Any integer is taken here, even 0 or a negative one; the game rejects a
					// limit below 1. A limit above 1 then fails the single-target check in parse.
					case "limit" -> limit = reader.readInt();
					case "sort" -> {
						int sortStart = reader.getCursor();
						String sort = reader.readUnquotedString();
						if (!sort.equals("nearest") && !sort.equals("furthest") && !sort.equals("random") && !sort.equals("arbitrary")) {
							reader.setCursor(sortStart);
							throw INVALID_SORT.createWithContext(reader, sort);
						}
						order = sort.equals("arbitrary") ? null : sort;
					}
					case "type" -> {
						int typeStart = reader.getCursor();
						// Here a negated type (!) or an entity tag (#) does not parse as an id and
						// gives the invalid-type error; the game accepts both forms.
						String id = readValue(reader);
						ResourceLocation location = ResourceLocation.tryParse(id);
						if (location == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(location)) {
							reader.setCursor(typeStart);
							throw INVALID_TYPE.createWithContext(reader, id);
						}
						EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(location);
						predicate = predicate.and(e -> e.getType() == type);
						if (type == EntityType.PLAYER) entities = false;
					}
					// Only limit, sort and type get past this point here; the game also knows
					// options such as distance, name, tag and scores.
					default -> {
						reader.setCursor(optionStart);
						throw UNKNOWN_OPTION.createWithContext(reader, option);
					}
				}
				reader.skipWhitespace();
				if (reader.canRead() && reader.peek() == ',') reader.skip();
			}
			reader.expect(']');
		}
		return new EntitySelector(limit, entities, self, null, null, predicate, order);
	}

	private static String readValue(StringReader reader) {
		int start = reader.getCursor();
		while (reader.canRead() && reader.peek() != ',' && reader.peek() != ']' && reader.peek() != ' ') reader.skip();
		return reader.getString().substring(start, reader.getCursor());
	}
}
