// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.storage.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * A loot table in the form the shipped tables take: pools, each rolled its number of times when its conditions pass, a
 * roll giving one of its item entries. Read from data (data/<namespace>/loot_table/), not written back.
 */
public class LootTable {
	// An item entry: {"type": "minecraft:item", "name": <item>}.
	private static final Codec<Item> ITEM_ENTRY = RecordCodecBuilder.create(instance -> instance.group(
			Codec.STRING.validate(type -> type.equals("minecraft:item") ? DataResult.success(type) : DataResult.error(() -> "Unknown loot entry type " + type))
					.fieldOf("type").forGetter(item -> "minecraft:item"),
			BuiltInRegistries.ITEM.byNameCodec().fieldOf("name").forGetter(item -> item)
	).apply(instance, (type, item) -> item));
	/**
	 * Only minecraft:item entries decode. Tag entries, nested tables and alternatives fail here,
	 * while the game accepts them.
	 */
	public static final Codec<LootTable> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Pool.CODEC.listOf().optionalFieldOf("pools", List.of()).forGetter(table -> table.pools)
	).apply(instance, LootTable::new));

	private final List<Pool> pools;

	private LootTable(List<Pool> pools) {
		this.pools = pools;
	}

	/** One roll of the table: each pool whose conditions pass gives an item of one of its entries per roll. */
	public ObjectArrayList<ItemStack> getRandomItems(LootContext context) {
		// Entries are picked with equal odds, and a pool's rolls is one fixed number, rounded. The
		// game weighs entries, allows ranged and bonus rolls, and applies loot functions.
		ObjectArrayList<ItemStack> items = new ObjectArrayList<>();
		for (Pool pool : pools)
			if (!pool.entries.isEmpty() && pool.conditions.stream().allMatch(condition -> condition.test(context)))
				for (int roll = Math.round(pool.rolls); roll > 0; roll--)
					items.add(new ItemStack(pool.entries.get(context.getRandom().nextInt(pool.entries.size()))));
		return items;
	}

	private record Pool(float rolls, List<LootItemCondition> conditions, List<Item> entries) {
		static final Codec<Pool> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				Codec.FLOAT.fieldOf("rolls").forGetter(Pool::rolls),
				LootItemCondition.DIRECT_CODEC.listOf().optionalFieldOf("conditions", List.of()).forGetter(Pool::conditions),
				ITEM_ENTRY.listOf().fieldOf("entries").forGetter(Pool::entries)
		).apply(instance, Pool::new));
	}
}
