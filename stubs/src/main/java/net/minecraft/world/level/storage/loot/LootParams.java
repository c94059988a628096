// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

/** The parameters a block's drops are asked for with. */
public class LootParams {
	public static class Builder {
		private final ServerLevel level;
		private final Map<LootContextParam<?>, Object> params = new HashMap<>();

		public Builder(ServerLevel level) {
			this.level = level;
		}

		public <T> Builder withParameter(LootContextParam<T> param, T value) {
			params.put(param, value);
			return this;
		}

		public <T> Builder withOptionalParameter(LootContextParam<T> param, T value) {
			if (value == null) params.remove(param);
			else params.put(param, value);
			return this;
		}

		@SuppressWarnings("unchecked")
		public <T> T getOptionalParameter(LootContextParam<T> param) {
			return (T) params.get(param);
		}

		public ServerLevel getLevel() {
			return level;
		}

		/** What a roll of the given table knows: the level, its random source and these parameters. */
		public LootContext create(ResourceLocation table) {
			// No parameter is checked here. The game's create takes a parameter set and throws
			// when a required parameter is missing.
			return new LootContext(level, level.getRandom(), params, table);
		}
	}
}
