/*
 * Sends pet-rock paintings to the server the way the client would and checks which are stored. A
 * painting is taken only for the rock whose menu is open, and a rock waxed with honeycomb keeps
 * its painting and no longer opens the menu.
 */
package net.mellanex.dwarfstyranny.petrock;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mellanex.dwarfstyranny.TestHost;
import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class PetRockTest {
	@Test
	void aPaintingSentByThePayloadIsStoredAndRefusedOnceWaxed() {
		BlockPos rock = TestHost.fresh(73).south(2);
		String xyz = rock.getX() + " " + rock.getY() + " " + rock.getZ();
		TestHost.run("/setblock " + xyz + " dwarfs_tyranny:granite_pet_rock");
		assertTrue(TestHost.run("useon " + xyz).contains("[menu] PetRockGuiMenu open"));
		byte[] painting = PetRockBlockEntity.createBlankPainting();
		// One changed byte makes the painting differ from a blank one, so storing it can be seen.
		painting[0] = 3;
		PacketDistributor.sendToServer(new PetRockPaintingPayload(rock, painting));
		PetRockBlockEntity stored = (PetRockBlockEntity) TestHost.level().getBlockEntity(rock);
		assertArrayEquals(painting, stored.getPainting());
		// Only the rock whose menu is open takes a painting.
		BlockPos other = rock.east();
		TestHost.run("/setblock " + other.getX() + " " + other.getY() + " " + other.getZ() + " dwarfs_tyranny:granite_pet_rock");
		PacketDistributor.sendToServer(new PetRockPaintingPayload(other, painting));
		// The second rock's menu was never opened, so it keeps a blank painting.
		assertArrayEquals(PetRockBlockEntity.createBlankPainting(), ((PetRockBlockEntity) TestHost.level().getBlockEntity(other)).getPainting());

		TestHost.run("/give minecraft:honeycomb");
		// Using honeycomb on the open rock waxes it. The repainted array then differs in byte 1
		// and must be refused, leaving the first painting stored.
		TestHost.run("useon " + xyz);
		byte[] repainted = painting.clone();
		repainted[1] = 5;
		PacketDistributor.sendToServer(new PetRockPaintingPayload(rock, repainted));
		assertArrayEquals(painting, stored.getPainting());
		TestHost.run("close");
		// Once waxed, using the rock no longer prints any menu line.
		assertFalse(TestHost.run("useon " + xyz).stream().anyMatch(line -> line.startsWith("[menu]")));
	}
}
