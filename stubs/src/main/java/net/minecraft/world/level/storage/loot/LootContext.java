// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.storage.loot;

import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

/** What a loot roll knows: the level, its random source, the given parameters and the table's id. */
public class LootContext {
	private final ServerLevel level;
	private final RandomSource random;
	private final Map<LootContextParam<?>, Object> params;
	private final ResourceLocation queriedLootTableId;

	public LootContext(ServerLevel level, RandomSource random, Map<LootContextParam<?>, Object> params, ResourceLocation queriedLootTableId) {
		this.level = level;
		this.random = random;
		this.params = Map.copyOf(params);
		this.queriedLootTableId = queriedLootTableId;
	}

	public ServerLevel getLevel() {
		return level;
	}

	public RandomSource getRandom() {
		return random;
	}

	@SuppressWarnings("unchecked")
	public <T> T getParamOrNull(LootContextParam<T> param) {
		return (T) params.get(param);
	}

	public ResourceLocation getQueriedLootTableId() {
		return queriedLootTableId;
	}
}
