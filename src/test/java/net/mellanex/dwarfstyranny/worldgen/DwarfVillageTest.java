/*
 * Checks the dwarf village worldgen against the registries loaded by the test host. The first test
 * confirms that the structure and piece types, the two villages and the map tag are registered. It
 * then checks that each ore's placed feature produces veins within one grid cell of the village
 * structure set, but none in the centre chunk of any village start. The second test rolls loot
 * until a mineshaft chest yields a village map. It checks that the map's mark sits on the start of
 * the chest's own grid cell and that its name matches the mark. It also checks that carrying the
 * map clears its pending-preview flag, and that the cartographer's level-3 trades sell both maps.
 * Both tests use seeded RandomSource instances, so their loot and placement rolls repeat from run
 * to run.
 */
package net.mellanex.dwarfstyranny.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;
import java.util.Map;
import net.mellanex.dwarfstyranny.TestHost;
import net.mellanex.dwarfstyranny.worldgen.structure.DwarfVillageStructure;
import net.mellanex.dwarfstyranny.worldgen.structure.DwarfVillageWorldgen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.MapDecorations;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class DwarfVillageTest {
	/**
	 * A custom-data key that marks a map whose preview has not yet been drawn.
	 */
	private static final String PENDING_PREVIEW = "dwarfs_tyranny:pending_biome_preview";

	private static ResourceLocation id(String path) {
		return ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", path);
	}

	private static RandomSpreadStructurePlacement villageGrid(ServerLevel level) {
		StructureSet set = level.registryAccess().registryOrThrow(Registries.STRUCTURE_SET).get(id("dwarf_villages"));
		// assertInstanceOf both checks the type and returns the placement cast to
		// RandomSpreadStructurePlacement.
		return assertInstanceOf(RandomSpreadStructurePlacement.class, set.placement());
	}

	@Test
	void theShippedVillagesDecodeThroughTheRegisteredTypeAndTheOresArePlacedOutsideTheirCells() {
		TestHost.fresh(90);
		ServerLevel level = TestHost.level();
		assertSame(DwarfVillageWorldgen.STRUCTURE_TYPE, BuiltInRegistries.STRUCTURE_TYPE.get(id("dwarf_village")));
		assertSame(DwarfVillageWorldgen.CAVERN_PIECE_TYPE, BuiltInRegistries.STRUCTURE_PIECE.get(id("dwarf_cavern")));
		var structures = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
		for (String name : List.of("dwarf_village", "abandoned_dwarf_village"))
			assertInstanceOf(DwarfVillageStructure.class, structures.get(id(name)), name);
		TagKey<Structure> onMaps = TagKey.create(Registries.STRUCTURE, id("on_village_maps"));
		assertTrue(structures.getHolder(ResourceKey.create(Registries.STRUCTURE, id("dwarf_village"))).orElseThrow().is(onMaps));

		// Each ore's shipped placed feature, which its biome modifier adds to the world's biome, places veins in a grid cell but none
		// in the chunk of the centre of any village start the shipped structure set places: the filter's hard-coded grid is the set's.
		RandomSpreadStructurePlacement grid = villageGrid(level);
		RandomSource random = RandomSource.create(0);
		for (String ore : List.of("mythril_ore", "geode_ore")) {
			PlacedFeature feature = level.registryAccess().registryOrThrow(Registries.PLACED_FEATURE).get(id(ore));
			assertTrue(level.getBiome(BlockPos.ZERO).value().hasFeature(feature), ore);
			long veins = 0;
			// Sums vein positions over one spacing × spacing block of chunks starting at chunk
			// 0,0, one cell of the grid.
			for (int x = 0; x < grid.spacing(); x++)
				for (int z = 0; z < grid.spacing(); z++)
					veins += feature.getPositions(level, random, new BlockPos(x * 16, 0, z * 16)).count();
			assertTrue(veins > 0, ore);
			// Covers a 4 × 4 range of cells, indices -2 to 1 on each axis, around the origin.
			for (int x = -2; x < 2; x++)
				for (int z = -2; z < 2; z++) {
					// Passing chunk coordinates that are multiples of the spacing gives the start
					// chunk of that cell.
					ChunkPos start = grid.getPotentialStructureChunk(level.getSeed(), x * grid.spacing(), z * grid.spacing());
					// Adds 22 in x and 24 in z to the start's minimum block, then clears the low
					// four bits to reach the chunk origin. For example, a minimum x of 32 gives 54
					// & ~15 = 48.
					BlockPos centreChunk = new BlockPos((start.getMinBlockX() + 22) & ~15, 0, (start.getMinBlockZ() + 24) & ~15);
					assertEquals(0, feature.getPositions(level, random, centreChunk).count(), ore + " at start " + start);
				}
		}
	}

	@Test
	void mineshaftChestsGainVillageMapsThatDrawTheirPreviewOnceCarriedAndCartographersSellBoth() {
		BlockPos at = TestHost.fresh(91);
		ServerLevel level = TestHost.level();
		RandomSource random = RandomSource.create(14);
		ItemStack map = ItemStack.EMPTY;
		// Up to 100 rolls of the seeded random, stopping at the first map.
		for (int roll = 0; roll < 100 && map.isEmpty(); roll++) {
			ObjectArrayList<ItemStack> other = TestHost.get().lootModifiers.modifyLoot(new ObjectArrayList<>(), chest(level, random, at, "chests/simple_dungeon"));
			// Loot modifiers add nothing to a simple dungeon chest.
			assertTrue(other.isEmpty(), "only the mineshaft's chests hold maps");
			ObjectArrayList<ItemStack> loot = TestHost.get().lootModifiers.modifyLoot(new ObjectArrayList<>(), chest(level, random, at, "chests/abandoned_mineshaft"));
			if (!loot.isEmpty())
				map = loot.getFirst();
		}
		assertTrue(map.is(Items.FILLED_MAP));
		// The target is marked at a village start of the shipped grid, the one of the chest's own cell, with the mark its name tells.
		MapDecorations.Entry mark = map.get(DataComponents.MAP_DECORATIONS).decorations().get("+");
		// Shifting the block coordinates right by 4 gives the chest's chunk, whose cell start
		// should be the mark's target.
		ChunkPos start = villageGrid(level).getPotentialStructureChunk(level.getSeed(), at.getX() >> 4, at.getZ() >> 4);
		assertEquals(List.of((double) start.getMinBlockX(), (double) start.getMinBlockZ()), List.of(mark.x(), mark.z()));
		// A red X mark means the abandoned village, and the map's name must say so.
		boolean abandoned = mark.type() == MapDecorationTypes.RED_X;
		assertEquals(abandoned ? "Abandoned Dwarf Village Map" : "Dwarf Village Map", map.getHoverName().getString());

		assertTrue(map.get(DataComponents.CUSTOM_DATA).contains(PENDING_PREVIEW));
		TestHost.player().getInventory().add(map);
		TestHost.run("/tick 1");
		assertFalse(map.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).contains(PENDING_PREVIEW), "the preview is drawn once carried");

		// The host posted VillagerTradesEvent at the start: both maps join the cartographer's third level.
		VillagerTrades.ItemListing[] third = VillagerTrades.TRADES.get(VillagerProfession.CARTOGRAPHER).get(3);
		// The third cartographer level holds exactly the two map trades.
		assertEquals(2, third.length);
		for (VillagerTrades.ItemListing listing : third) {
			MerchantOffer offer = listing.getOffer(TestHost.player(), random);
			assertNotNull(offer);
			assertEquals(14, offer.getItemCostA().count());
			assertTrue(offer.getResult().is(Items.FILLED_MAP));
		}
		// The plain village map comes first and the abandoned one second.
		assertEquals("Dwarf Village Map", third[0].getOffer(TestHost.player(), random).getResult().getHoverName().getString());
		assertEquals("Abandoned Dwarf Village Map", third[1].getOffer(TestHost.player(), random).getResult().getHoverName().getString());
	}

	private static LootContext chest(ServerLevel level, RandomSource random, BlockPos at, String table) {
		// Builds a loot context with only the origin set, at the block centre, and the vanilla
		// chest table's id as its query.
		return new LootContext(level, random, Map.of(LootContextParams.ORIGIN, Vec3.atCenterOf(at)), ResourceLocation.withDefaultNamespace(table));
	}
}
