/*
 * Tests a lift made of a vertical column of north-facing magnetic rails. A minecart placed at an
 * end station carries its rider to the other end. A rising redstone edge next to the column sends
 * the empty cart to the opposite end. Using a minecart item where the column already has a cart
 * calls that cart instead of placing a second. Carts are placed with the "useon" command, and each
 * test reads the cart's id from the "[spawned]" line it prints.
 */
package net.mellanex.dwarfstyranny.rail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.mellanex.dwarfstyranny.TestHost;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;

class RailLiftTest {
	/** A lift column of three magnetic rails facing north, from the floor up, two blocks in front of the player. */
	private static BlockPos column(BlockPos at) {
		// The column starts two blocks south (+z) of the given position, on its level.
		BlockPos bottom = at.offset(0, 0, 2);
		for (int y = 0; y < 3; y++)
			TestHost.run("/setblock " + xyz(bottom.above(y)) + " dwarfs_tyranny:magnetic_rail[facing=north]");
		return bottom;
	}

	/** Uses a minecart item on a lift block and returns the cart it placed there. */
	private static Entity placeCart(BlockPos on) {
		TestHost.run("/give minecraft:minecart");
		List<String> out = TestHost.run("useon " + xyz(on) + " north");
		assertTrue(out.contains("[held] nothing"), out.toString());
		// A line such as "[spawned] minecraft:minecart id 42" splits on spaces with the id at
		// index 3; orElseThrow fails the test if no cart spawned.
		String spawned = out.stream().filter(line -> line.startsWith("[spawned] minecraft:minecart id ")).findFirst().orElseThrow();
		return TestHost.level().getEntity(Integer.parseInt(spawned.split(" ")[3]));
	}

	private static String xyz(BlockPos pos) {
		return pos.getX() + " " + pos.getY() + " " + pos.getZ();
	}

	@Test
	void aCartPlacedAtTheBottomCarriesItsRiderToTheTop() {
		BlockPos bottom = column(TestHost.fresh(60));
		Entity cart = placeCart(bottom);
		// A cart on a lift rail rests 0.0625 (1/16 block) above the block's base.
		assertEquals(bottom.getY() + 0.0625, cart.getY(), 1e-6);
		TestHost.run("interact " + cart.getId());
		assertSame(cart, TestHost.player().getVehicle());
		// Thirty ticks are enough to climb the two blocks to the top rail.
		TestHost.run("/tick 30");
		assertEquals(bottom.getY() + 2.0625, cart.getY(), 1e-6);
		assertEquals(bottom.getX() + 0.5, cart.getX(), 1e-6);
		assertSame(cart, TestHost.player().getVehicle());
	}

	@Test
	void aRisingRedstoneEdgeCallsTheEmptyCartToTheOtherEnd() {
		BlockPos bottom = column(TestHost.fresh(61));
		Entity cart = placeCart(bottom);
		// The powerer goes east of the middle rail, beside the column.
		String powerer = xyz(bottom.above().east());
		TestHost.run("/setblock " + powerer + " dwarfs_tyranny:powerer");
		TestHost.run("/tick 20");
		// The look output prints the position to two decimals, so the top, bottom + 2.0625, shows
		// as "2.06", with x and z at the block centre.
		assertTrue(TestHost.run("look " + cart.getId()).getFirst().endsWith(" at " + bottom.getX() + ".50, 2.06, 2.50"));
		// Neither another neighbour change while powered nor losing the power is a call: the cart stays up.
		TestHost.run("/setblock " + xyz(bottom.above().west()) + " minecraft:stone");
		TestHost.run("/setblock " + powerer + " minecraft:air");
		TestHost.run("/tick 20");
		assertEquals(bottom.getY() + 2.0625, cart.getY(), 1e-6);
		// Powering again is a new rising edge, and it sends the cart back down to the bottom.
		TestHost.run("/setblock " + powerer + " dwarfs_tyranny:powerer");
		TestHost.run("/tick 20");
		assertEquals(bottom.getY() + 0.0625, cart.getY(), 1e-6);
	}

	@Test
	void aMinecartItemIsSpentOnlyWhenItPlacesACartAtAnEnd() {
		BlockPos bottom = column(TestHost.fresh(62));
		Entity cart = placeCart(bottom);
		TestHost.run("/give minecraft:minecart");
		// The middle of the column is no station.
		assertFalse(TestHost.run("useon " + xyz(bottom.above()) + " north").contains("[held] nothing"));
		// At the top the shaft's own cart is called up instead of a second one placed.
		List<String> out = TestHost.run("useon " + xyz(bottom.above(2)) + " north");
		assertFalse(out.contains("[held] nothing"), out.toString());
		assertTrue(out.stream().noneMatch(line -> line.startsWith("[spawned]")), out.toString());
		TestHost.run("/tick 20");
		// Twenty ticks later the existing cart has come up to the top rail.
		assertEquals(bottom.getY() + 2.0625, cart.getY(), 1e-6);
	}
}
