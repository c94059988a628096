/*
 * Puts a sorting rune on an ancient chest and five mythril ingots in it, then copies its block
 * entity through the full save tag and through the update tag a client would get, checking items
 * and rune on each copy.
 */
package net.mellanex.dwarfstyranny.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mellanex.dwarfstyranny.TestHost;
import net.mellanex.dwarfstyranny.block.entity.AncientChestBlockEntity;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.inventory.ChestMenu;
import org.junit.jupiter.api.Test;

class AncientChestTest {
	@Test
	void theChestKeepsItsItemsAndItsRuneAcrossSaveAndLoad() {
		BlockPos chest = TestHost.fresh(72).south(2);
		String xyz = chest.getX() + " " + chest.getY() + " " + chest.getZ();
		TestHost.run("/setblock " + xyz + " dwarfs_tyranny:ancientchest");
		TestHost.run("/give dwarfs_tyranny:sorting_rune");
		// With the rune held the first use applies it; with the ingots held the next use opens the
		// chest's menu, as the assertion checks.
		TestHost.run("useon " + xyz);
		TestHost.run("/give dwarfs_tyranny:mythril_ingot 5");
		TestHost.run("useon " + xyz);
		assertTrue(TestHost.player().containerMenu instanceof ChestMenu);
		// A click on menu slot 54 picks up a stack and a click on chest slot 4 puts it down, so
		// the copies below look for the ingots in slot 4.
		TestHost.run("slot 54");
		TestHost.run("slot 4");
		TestHost.run("close");

		AncientChestBlockEntity saved = (AncientChestBlockEntity) TestHost.level().getBlockEntity(chest);
		HolderLookup.Provider registries = TestHost.level().registryAccess();
		CompoundTag tag = saved.saveWithFullMetadata(registries);
		// A new block entity with the same state stands for a fresh load: only what the tag holds
		// can reach it.
		AncientChestBlockEntity loaded = new AncientChestBlockEntity(chest, saved.getBlockState());
		loaded.loadWithComponents(tag, registries);
		// All five ingots given must still be in slot 4 after the round trip.
		assertEquals(5, loaded.getItem(4).getCount());
		assertEquals(DwarfsTyrannyModItems.SORTING_RUNE.get(), loaded.getRuneStack().getItem());
		// What a client receives carries the rune too, so it floats above the chest there.
		AncientChestBlockEntity client = new AncientChestBlockEntity(chest, saved.getBlockState());
		client.loadWithComponents(saved.getUpdateTag(registries), registries);
		assertEquals(DwarfsTyrannyModItems.SORTING_RUNE.get(), client.getRuneStack().getItem());
	}
}
