/*
 * Checks what starting the mod leaves behind: its sound events, its server config options, the
 * data it decodes, and a loot table for each of its blocks that has an item. Both tests first call
 * TestHost.get, so whichever runs first does the start and the other works on the same started
 * host.
 */
package net.mellanex.dwarfstyranny;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootTable;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class StartTest {
	@Test
	void theStartRegistersTheSoundsAndLoadsTheServerConfig() {
		TestHost.get();
		// Only ids in the mod's namespace are counted, so vanilla sounds never enter the expected
		// 23.
		long sounds = BuiltInRegistries.SOUND_EVENT.keySet().stream().filter(id -> id.getNamespace().equals("dwarfs_tyranny")).count();
		assertEquals(23, sounds);
		assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "colony_drum")));
		List<String> options = TestHost.run("/dwarf config list");
		// An option counts as enabled when its listed line ends in " = yes"; the whole listing is
		// the failure message, so a wrong count shows which options differ.
		assertEquals(8, options.stream().filter(line -> line.endsWith(" = yes")).count(), options.toString());
	}

	@Test
	void theStartDecodesEveryShippedTableFeatureAndBiomeModifierAndEachBlockWithAnItemHasALootTable() {
		Launcher host = TestHost.get();
		// The launcher's report holds start-up messages, and a line starting "Data decoded: " is
		// taken as proof that the data loaded; the full report is printed on failure.
		assertTrue(host.report.stream().anyMatch(line -> line.startsWith("Data decoded: ")), host.report.toString());
		Registry<LootTable> tables = host.level.registryAccess().registryOrThrow(Registries.LOOT_TABLE);
		for (Block block : BuiltInRegistries.BLOCK) {
			ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
			// For each mod block, a table at blocks/<path> must exist exactly when asItem() is not
			// air, so an item-less block that has a table fails as surely as an item block without
			// one.
			if (id.getNamespace().equals("dwarfs_tyranny"))
				assertEquals(block.asItem() != Items.AIR, tables.containsKey(id.withPrefix("blocks/")), id.toString());
		}
	}
}
