// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

/** The rules of one world; each keeps the game's default value, as nothing here changes a rule. */
public class GameRules {
	private static final Map<Key<?>, Supplier<? extends Value<?>>> DEFAULTS = new IdentityHashMap<>();
	public static final Key<BooleanValue> RULE_DOMOBSPAWNING = register("doMobSpawning", () -> new BooleanValue(true));
	public static final Key<BooleanValue> RULE_DOENTITYDROPS = register("doEntityDrops", () -> new BooleanValue(true));
	public static final Key<BooleanValue> RULE_DOBLOCKDROPS = register("doTileDrops", () -> new BooleanValue(true));
	public static final Key<BooleanValue> RULE_MOBGRIEFING = register("mobGriefing", () -> new BooleanValue(true));

	private final Map<Key<?>, Value<?>> rules = new IdentityHashMap<>();

	public GameRules() {
		DEFAULTS.forEach((key, value) -> rules.put(key, value.get()));
	}

	private static <T extends Value<T>> Key<T> register(String id, Supplier<T> defaultValue) {
		Key<T> key = new Key<>(id);
		DEFAULTS.put(key, defaultValue);
		return key;
	}

	public boolean getBoolean(Key<BooleanValue> key) {
		return ((BooleanValue) rules.get(key)).get();
	}

	public static final class Key<T extends Value<T>> {
		private final String id;

		Key(String id) {
			this.id = id;
		}

		@Override
		public String toString() {
			return id;
		}
	}

	/**
	 * The game's rule values also parse, serialise and can be changed; this stub's Value is empty,
	 * and its BooleanValue is fixed once built.
	 */
	public abstract static class Value<T extends Value<T>> {
	}

	public static class BooleanValue extends Value<BooleanValue> {
		private final boolean value;

		public BooleanValue(boolean value) {
			this.value = value;
		}

		public boolean get() {
			return value;
		}
	}
}
