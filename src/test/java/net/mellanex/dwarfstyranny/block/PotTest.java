/*
 * Checks pots as simple stores: each use with an item puts one in, an empty-handed use empties the
 * pot onto the ground, a small pot holds only one item, and mining a pot drops the pot with what
 * it held.
 */
package net.mellanex.dwarfstyranny.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.stream.Collectors;
import net.mellanex.dwarfstyranny.TestHost;
import net.mellanex.dwarfstyranny.block.entity.AbstractPotBlockEntity;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class PotTest {
	private static String xyz(BlockPos pos) {
		return pos.getX() + " " + pos.getY() + " " + pos.getZ();
	}

	@Test
	void aPotTakesHeldItemsOneAtATimeAndGivesAllBackToAnEmptyHand() {
		BlockPos pot = TestHost.fresh(70).south();
		ServerPlayer player = TestHost.player();
		TestHost.run("/setblock " + xyz(pot) + " dwarfs_tyranny:pot");
		TestHost.run("/give dwarfs_tyranny:mythril_ingot 3");
		TestHost.run("useon " + xyz(pot));
		TestHost.run("useon " + xyz(pot));
		// Two uses each take one of the three ingots, leaving one in hand and two in the pot's
		// slot 0.
		assertEquals(1, player.getMainHandItem().getCount());
		AbstractPotBlockEntity contents = (AbstractPotBlockEntity) TestHost.level().getBlockEntity(pot);
		assertEquals(2, contents.getItem(0).getCount());
		// Hotbar slot 1 is empty, so the next use is made with an empty hand and takes everything
		// out.
		TestHost.run("select 1");
		TestHost.run("useon " + xyz(pot));
		assertTrue(contents.isEmpty());
		// The items come out as item entities, searched for within one block around the pot; their
		// counts must add up to the two stored.
		var dropped = TestHost.level().getEntitiesOfClass(ItemEntity.class, new AABB(pot).inflate(1));
		assertEquals(2, dropped.stream().mapToInt(item -> item.getItem().getCount()).sum());
	}

	@Test
	void aFullPotRefusesAnotherItemAndAMinedPotDropsItselfAndItsContents() {
		BlockPos pot = TestHost.fresh(71).south(3);
		ServerPlayer player = TestHost.player();
		TestHost.run("/setblock " + xyz(pot) + " dwarfs_tyranny:smallpot");
		TestHost.run("/give dwarfs_tyranny:mythril_ingot");
		TestHost.run("useon " + xyz(pot));
		TestHost.run("/give dwarfs_tyranny:mythril_nugget");
		TestHost.run("useon " + xyz(pot));
		// The nugget still held shows the small pot, already holding an ingot, refused it.
		assertEquals(DwarfsTyrannyModItems.MYTHRIL_NUGGET.get(), player.getMainHandItem().getItem());
		// Looks at a point 0.2 up in the pot's column, so the following mine hits the pot.
		TestHost.run("look " + (pot.getX() + 0.5) + " 0.2 " + (pot.getZ() + 0.5));
		TestHost.run("mine");
		var dropped = TestHost.level().getEntitiesOfClass(ItemEntity.class, new AABB(pot).inflate(1));
		// Compared as a set of item kinds, so the number and order of the drops do not matter.
		assertEquals(Set.of(DwarfsTyrannyModItems.SMALLPOT.get(), DwarfsTyrannyModItems.MYTHRIL_INGOT.get()),
				dropped.stream().map(item -> item.getItem().getItem()).collect(Collectors.toSet()));
	}
}
