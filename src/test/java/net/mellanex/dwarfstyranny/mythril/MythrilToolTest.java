/*
 * Tests the mythril pickaxe's targeted mining, its values as durability wears, and one mythril
 * armour piece, each in a fresh area. A left click on stone makes the server send a mining target
 * to the client. The sweep and dig helpers then step the player's aim over a 10 by 10 grid on the
 * stone's top face. The dig speed at each point tells whether it lies inside the target (17) or
 * outside it (8.5).
 */
package net.mellanex.dwarfstyranny.mythril;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mellanex.dwarfstyranny.TestHost;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.mellanex.dwarfstyranny.item.MythrilToolBalance;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class MythrilToolTest {
	@Test
	void aLeftClickSetsATargetThatDoublesTheBreakSpeedAimedInsideItWhileTheAttackKeyIsHeld() {
		// The stone is one block below and two south of the fresh position.
		BlockPos stone = TestHost.fresh(74).below().south(2);
		TestHost.run("/give dwarfs_tyranny:mythril_pickaxe");
		TestHost.run("/tick 1");
		TestHost.run("key attack on");
		TestHost.run("hit " + stone.getX() + " " + stone.getY() + " " + stone.getZ());
		// The tick after the hit is when the target payload goes to the client.
		assertTrue(TestHost.run("/tick 1").contains("[to client] dwarfs_tyranny:mythril_mining_target"));
		TestHost.run("/tick 4");
		int[] counts = sweep(stone);
		// All 100 grid points must show one of the two speeds, with some of each, so the target
		// covers part of the face and not all of it.
		assertTrue(counts[0] > 0 && counts[1] > 0 && counts[0] + counts[1] == 100, counts[0] + " doubled, " + counts[1] + " plain");
		// The client's count of doubled points must equal the server's.
		assertEquals(counts[0], counts[2], "the client keeps the same target");
		TestHost.run("key attack off");
		TestHost.run("/tick 1");
		// With the attack key released, the client no longer doubles any point.
		assertEquals(0, sweep(stone)[2]);
	}

	/**
	 * Sweeps the aim over the block's top face and counts the points that the server's player mines
	 * twice as fast, at its plain speed, and twice as fast on the client.
	 */
	private static int[] sweep(BlockPos stone) {
		ServerPlayer player = TestHost.player();
		LocalPlayer client = Minecraft.getInstance().player;
		BlockState state = TestHost.level().getBlockState(stone);
		int[] counts = new int[3];
		for (int i = 0; i < 10; i++)
			for (int j = 0; j < 10; j++) {
				// Aims at the centre of grid cell (i, j), 0.05 in from the edge and 0.1 apart, at
				// the height of the top face.
				TestHost.run("look " + (stone.getX() + 0.05 + i * 0.1) + " " + (stone.getY() + 1) + " " + (stone.getZ() + 0.05 + j * 0.1));
				float speed = player.getDigSpeed(state, stone);
				// Exact float equality is enough here because only these two exact values count; a
				// point at any other speed is left out of both counts.
				if (speed == 17.0F)
					counts[0]++;
				else if (speed == 8.5F)
					counts[1]++;
				if (client.getDigSpeed(state, stone) == 17.0F)
					counts[2]++;
			}
		return counts;
	}

	@Test
	void aPickaxeAimedInsideItsTargetDigsStoneInFewerTicksAndWearsFromDiggingUntilItCorrodes() {
		BlockPos stone = TestHost.fresh(79).below().south(2);
		TestHost.run("/give dwarfs_tyranny:mythril_pickaxe");
		ItemStack pickaxe = TestHost.player().getMainHandItem();
		// At 899 damage the tool is one short of 900, the last value with uncorroded stats. Each
		// of the two blocks dug adds one damage, ending at 901, which counts as corroded.
		pickaxe.setDamageValue(899);
		int outside = dig(stone, 8.5F);
		// The second dig takes the block one further south, since the first one has already been
		// broken.
		int inside = dig(stone.south(), 17.0F);
		assertTrue(inside < outside, inside + " ticks aimed inside, " + outside + " outside");
		assertEquals(901, pickaxe.getDamageValue());
		assertTrue(MythrilToolBalance.isCorroded(pickaxe));
	}

	/** Clicks the stone, aims at a point of its top face where the server digs at the given speed, digs it through and returns the ticks it took. */
	private static int dig(BlockPos stone, float speed) {
		TestHost.run("hit " + stone.getX() + " " + stone.getY() + " " + stone.getZ());
		TestHost.run("/tick 1");
		BlockState state = TestHost.level().getBlockState(stone);
		for (int i = 0; i < 10; i++)
			for (int j = 0; j < 10; j++) {
				TestHost.run("look " + (stone.getX() + 0.05 + i * 0.1) + " " + (stone.getY() + 1) + " " + (stone.getZ() + 0.05 + j * 0.1));
				if (TestHost.player().getDigSpeed(state, stone) == speed) {
					// The mine command's line reports how many ticks the break took, and the regex
					// keeps only that number.
					String mined = TestHost.run("mine").stream().filter(line -> line.startsWith("[mine]")).findFirst().orElseThrow();
					return Integer.parseInt(mined.replaceAll(".* broken in (\\d+) ticks", "$1"));
				}
			}
		// Reached only if no grid point digs at the requested speed.
		throw new AssertionError("no point of the face digs at " + speed);
	}

	@Test
	void aToolPastHalfDurabilityGetsTheCorrodedAttackAndMiningValues() {
		BlockPos stone = TestHost.fresh(75).below();
		ServerPlayer player = TestHost.player();
		TestHost.run("/give dwarfs_tyranny:mythril_pickaxe");
		player.getMainHandItem().setDamageValue(900);
		TestHost.run("/tick 1");
		// At damage 900 the tool still gives attack 6.5 and dig speed 8.5; one point more drops
		// each by 1.
		assertEquals(6.5, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
		assertEquals(8.5F, player.getDigSpeed(TestHost.level().getBlockState(stone), stone), 1e-4F);
		player.getMainHandItem().setDamageValue(901);
		TestHost.run("/tick 1");
		assertEquals(5.5, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
		assertEquals(7.5F, player.getDigSpeed(TestHost.level().getBlockState(stone), stone), 1e-4F);
	}

	@Test
	void anArmourPieceEquipsToItsSlotWithItsMaterialsDefence() {
		TestHost.fresh(76);
		ServerPlayer player = TestHost.player();
		TestHost.run("/give dwarfs_tyranny:mythril_armor_chestplate");
		// use with the chestplate in hand equips it to the chest slot, giving armour 8 and
		// toughness 2.5.
		TestHost.run("use");
		TestHost.run("/tick 1");
		assertEquals(DwarfsTyrannyModItems.MYTHRIL_ARMOR_CHESTPLATE.get(), player.getItemBySlot(EquipmentSlot.CHEST).getItem());
		assertEquals(8, player.getArmorValue());
		assertEquals(2.5, player.getAttributeValue(Attributes.ARMOR_TOUGHNESS), 1e-6);
	}
}
