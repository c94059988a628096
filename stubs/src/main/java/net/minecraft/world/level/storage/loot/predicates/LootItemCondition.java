// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.storage.loot.predicates;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public interface LootItemCondition extends Predicate<LootContext> {
	/**
	 * Stand-in: reads conditions from JSON only, and knows minecraft:random_chance {"chance"},
	 * minecraft:survives_explosion (a blast of radius r spares the loot by the chance 1 / r) and
	 * neoforge:loot_table_id {"loot_table_id"}; they are not written back.
	 */
	Codec<LootItemCondition> DIRECT_CODEC = new Codec<>() {
		@Override
		public <T> DataResult<T> encode(LootItemCondition input, DynamicOps<T> ops, T prefix) {
			return DataResult.error(() -> "Loot conditions are not encoded");
		}

		@Override
		public <T> DataResult<Pair<LootItemCondition, T>> decode(DynamicOps<T> ops, T input) {
			// Only JSON input decodes here. The game's codec reads through any DynamicOps, NBT
			// included.
			if (!(input instanceof JsonElement element) || !element.isJsonObject()) return DataResult.error(() -> "Not a JSON object: " + input);
			JsonObject json = element.getAsJsonObject();
			String type = ResourceLocation.parse(json.get("condition").getAsString()).toString();
			LootItemCondition condition = switch (type) {
				case "minecraft:random_chance" -> {
					// Only a plain number is read. The game's chance can also be a number
					// provider.
					float chance = json.get("chance").getAsFloat();
					yield context -> context.getRandom().nextFloat() < chance;
				}
				case "minecraft:survives_explosion" -> context -> {
					Float radius = context.getParamOrNull(LootContextParams.EXPLOSION_RADIUS);
					return radius == null || context.getRandom().nextFloat() <= 1.0F / radius;
				};
				case "neoforge:loot_table_id" -> {
					ResourceLocation id = ResourceLocation.parse(json.get("loot_table_id").getAsString());
					yield context -> id.equals(context.getQueriedLootTableId());
				}
				default -> null;
			};
			if (condition == null) return DataResult.error(() -> "Unknown loot condition " + type);
			return DataResult.success(Pair.of(condition, input));
		}
	};
}
