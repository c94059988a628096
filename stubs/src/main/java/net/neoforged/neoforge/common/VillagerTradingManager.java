// Stand-in for NeoForge's class: only what the host needs, with plain behaviour.
package net.neoforged.neoforge.common;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;

public final class VillagerTradingManager {
	/** Each profession's trade lists for levels 1 to 5, as the game has them, passed through VillagerTradesEvent and kept. */
	public static void loadTrades() {
		for (VillagerProfession profession : BuiltInRegistries.VILLAGER_PROFESSION) {
			Int2ObjectMap<VillagerTrades.ItemListing[]> game = VillagerTrades.TRADES.getOrDefault(profession, new Int2ObjectOpenHashMap<>());
			Int2ObjectMap<List<VillagerTrades.ItemListing>> lists = new Int2ObjectOpenHashMap<>();
			for (int level = 1; level <= 5; level++)
				lists.put(level, new ArrayList<>(Arrays.asList(game.getOrDefault(level, new VillagerTrades.ItemListing[0]))));
			NeoForge.EVENT_BUS.post(new VillagerTradesEvent(lists, profession));
			Int2ObjectMap<VillagerTrades.ItemListing[]> built = new Int2ObjectOpenHashMap<>();
			for (Int2ObjectMap.Entry<List<VillagerTrades.ItemListing>> entry : lists.int2ObjectEntrySet())
				built.put(entry.getIntKey(), entry.getValue().toArray(VillagerTrades.ItemListing[]::new));
			// Overwriting TRADES means a second call starts from the changed lists; NeoForge
			// rebuilds from a kept copy of the original trades and also posts WandererTradesEvent.
			VillagerTrades.TRADES.put(profession, built);
		}
	}
}
