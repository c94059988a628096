/*
 * Drives the mod's gas weapons through the test host's commands as a player would. Each test
 * starts a fresh area and arms the player with a weapon and a loaded tank. It then issues use,
 * release, tick and key commands and checks the world, the target mobs and the gas left. The
 * helpers share one order of calls: armed must run before fuel, because fuel reads the tank loaded
 * into the main-hand weapon. summon, near and block read entities and blocks through the host's
 * level. The fuel figures start from a full tank of 300, as the lightning thrower test shows
 * before it fires.
 */
package net.mellanex.dwarfstyranny.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.mellanex.dwarfstyranny.TestHost;
import net.mellanex.dwarfstyranny.entity.NailProjectileEntity;
import net.mellanex.dwarfstyranny.entity.RCDrillEntity;
import net.mellanex.dwarfstyranny.gas.Flamethrower;
import net.mellanex.dwarfstyranny.network.GrappleReleasePayload;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class GasWeaponsTest {
	@Test
	void theFlamethrowerSpendsGasBurnsAMobAndOnlyTheBlocksOfItsTag() {
		int x = TestHost.fresh(40).getX();
		armed("flamethrower");
		LivingEntity witch = summon("minecraft:witch", x + 0.5, 3.5);
		TestHost.run("/setblock " + x + " 1 5 dwarfs_tyranny:mossthril_bale");
		spray(8);
		assertTrue(witch.getHealth() < witch.getMaxHealth() && witch.isOnFire());
		// Eight ticks of spraying make two pulses, so the full 300 drops to 298.
		assertEquals(298, fuel(), "one unit of gas a pulse, a pulse every 4 ticks");
		// The extra ticks give the flame time to burn the bale away.
		TestHost.run("/tick 30");
		assertTrue(block(x, 1, 5).isAir(), "the bale is in dwarfs_tyranny:flamethrower_burnable");
		TestHost.run("/setblock " + x + " 1 5 minecraft:stone");
		spray(8);
		TestHost.run("/tick 30");
		// Stone is outside the burnable tag, so after the same spray and wait it is still stone.
		// The check compares the block state's string form.
		assertEquals("Block{minecraft:stone}", block(x, 1, 5).toString());
	}

	@Test
	void sneakingSpraysGasCloudsThatIgniteAtFireAndBurnTheMobInside() {
		int x = TestHost.fresh(41).getX();
		armed("flamethrower");
		LivingEntity witch = summon("minecraft:witch", x + 0.5, 3.5);
		// Spraying while sneaking releases gas rather than flame, so the witch stays unhurt until
		// something ignites the cloud.
		TestHost.run("sneak on");
		spray(2);
		TestHost.run("sneak off");
		TestHost.run("/tick 20");
		assertEquals(witch.getMaxHealth(), witch.getHealth(), "gas is no flame");
		// The torch next to the cloud is the fire it needs; ten more ticks let the cloud ignite
		// and burn the witch.
		TestHost.run("/setblock " + x + " 0 2 minecraft:torch");
		TestHost.run("/tick 10");
		assertTrue(witch.getHealth() < witch.getMaxHealth() && witch.isOnFire());
	}

	@Test
	void theNailGunFiresItsFiveNailsAndAnAttackRecallsThem() {
		int x = TestHost.fresh(42).getX();
		armed("nail_gun");
		LivingEntity witch = summon("minecraft:witch", x + 0.5, 4.5);
		TestHost.run("use");
		TestHost.run("/tick 7");
		// One nail hits for 4 damage and the shot costs 3 gas, from 300 to 297, leaving 4 of the 5
		// nails.
		assertEquals(witch.getMaxHealth() - 4, witch.getHealth());
		assertEquals(297, fuel());
		assertTrue(TestHost.run("tooltip").getFirst().endsWith("Nails: 4/5"));
		// Turns the aim down to the floor so the next four shots empty the magazine without
		// striking the witch again.
		TestHost.run("look " + (x + 0.5) + " 0 2.5");
		for (int shot = 0; shot < 4; shot++) {
			TestHost.run("use");
			TestHost.run("/tick 7");
		}
		assertEquals(0, NailGunItem.availableNails(TestHost.player().getMainHandItem()));
		assertTrue(TestHost.run("use").contains("[use] FAIL"), "the magazine is empty");
		// The client takes the attack over and sends the recall request.
		assertTrue(TestHost.run("attack").contains("[attack] taken over by the client"));
		// After the recall has run, all five nails are back in the gun and no nail entity is left
		// within 16 blocks.
		TestHost.run("/tick 40");
		assertEquals(5, NailGunItem.availableNails(TestHost.player().getMainHandItem()));
		assertTrue(near(NailProjectileEntity.class).isEmpty());
	}

	@Test
	void theLightningThrowerFiresOnlyAfterACharge20TicksLongAndChainsItsBolt() {
		int x = TestHost.fresh(43).getX();
		armed("lightningthrower");
		LivingEntity first = summon("minecraft:witch", x + 0.5, 5.5);
		LivingEntity second = summon("minecraft:witch", x + 3.5, 8.5);
		TestHost.run("look " + first.getId());
		TestHost.run("use");
		// A 10-tick hold is released before the 20-tick charge is complete, so nothing fires and
		// the tank stays at 300.
		TestHost.run("/tick 10");
		TestHost.run("release");
		assertEquals(300, fuel());
		TestHost.run("use");
		// A full 20-tick charge fires: the first witch loses 10, the chained second loses 8, and
		// the shot costs 30 gas, from 300 to 270.
		TestHost.run("/tick 20");
		TestHost.run("release");
		assertEquals(first.getMaxHealth() - 10, first.getHealth());
		assertEquals(second.getMaxHealth() - 8, second.getHealth(), "the chain's second link deals 0.8 of the first");
		assertEquals(270, fuel());
	}

	@Test
	void aBoltIntoAnEmbeddedNailElectrifiesTheLinkToTheNextNail() {
		int x = TestHost.fresh(44).getX();
		armed("nail_gun");
		// Fires one nail at each of two floor points, z 3.5 and z 7.5, so that two embedded nails
		// lie on either side of the witch summoned next.
		for (double z : new double[] {3.5, 7.5}) {
			TestHost.run("look " + (x + 0.5) + " 0 " + z);
			TestHost.run("use");
			TestHost.run("/tick 7");
		}
		assertEquals(2, near(NailProjectileEntity.class).stream().filter(NailProjectileEntity::embedded).count());
		// The witch stands between the two nails, at z 5.5, so only the link between them can
		// reach it.
		LivingEntity witch = summon("minecraft:witch", x + 0.5, 5.5);
		// Emptying the inventory lets armed place the lightning thrower and a new tank in the
		// first free slots.
		TestHost.player().getInventory().clearContent();
		armed("lightningthrower");
		TestHost.run("look " + (x + 0.5) + " 0 3.5");
		TestHost.run("use");
		TestHost.run("/tick 20");
		TestHost.run("release");
		// The bolt aimed at the first nail hurts no one at once; the 4 damage arrives a few ticks
		// later, through the link to the second nail.
		assertEquals(witch.getMaxHealth(), witch.getHealth(), "the bolt struck the nail");
		TestHost.run("/tick 4");
		assertEquals(witch.getMaxHealth() - 4, witch.getHealth());
	}

	@Test
	void theGrappleAnchorsAtABlockAndPullsThePlayerUntilReleased() {
		int x = TestHost.fresh(45).getX();
		armed("grapple_gun");
		TestHost.run("/setblock " + x + " 4 10 minecraft:stone");
		TestHost.run("look " + (x + 0.5) + " 4.5 10");
		// use reports CONSUME when the hook is fired, and firing costs 3 gas.
		assertTrue(TestHost.run("use").contains("[use] CONSUME"));
		assertEquals(297, fuel());
		TestHost.run("/tick 20");
		ServerPlayer player = TestHost.player();
		// After 20 ticks the player has moved toward the stone at z 10 and risen off the floor.
		assertTrue(player.getZ() > 8 && player.getY() > 3, "pulled to the anchor: " + player.position());
		// What the client sends when the player sneaks off the grapple.
		PacketDistributor.sendToServer(new GrappleReleasePayload());
		TestHost.run("/tick 20");
		// Once released, the pull stops and the player falls back to y 0.
		assertEquals(0, player.getY(), "fallen back to the floor");
	}

	@Test
	void theRcDrillIsPlacedTakenUnderControlDrivenThroughABlockItMinesTurnedAndHandedBack() {
		int x = TestHost.fresh(46).getX();
		armed("rc_drill");
		TestHost.run("/setblock " + x + " 0 7 minecraft:stone");
		// Uses the drill item on the block at y -1 to place the drill, which is then taken as the
		// first drill entity within 16 blocks.
		TestHost.run("useon " + x + " -1 3");
		RCDrillEntity drill = near(RCDrillEntity.class).getFirst();
		assertTrue(TestHost.run("interact " + drill.getId()).contains("[interact] CONSUME"));
		// Six rounds of 10 ticks with forward and attack held carry the drill past the stone at z
		// 7, mining it and spending some of the drill's fuel.
		drive(6);
		assertTrue(drill.getZ() > 8, "driven forward: " + drill.position());
		assertTrue(block(x, 0, 7).isAir(), "mined on its way");
		assertTrue(drill.fuelFraction() < 1);
		Minecraft minecraft = Minecraft.getInstance();
		assertInstanceOf(RCDrillEntity.class, minecraft.getCameraEntity(), "the client's camera follows the drill");
		float yaw = drill.getYRot();
		// Steering comes from the client's keys: holding left turns the drill, while the player
		// itself does not move.
		TestHost.hold("left", 10);
		assertNotEquals(yaw, drill.getYRot(), "turned");
		assertEquals(x + 0.5, TestHost.player().getX(), "the player stays put");
		// Sneaking hands control back: the client's camera returns to its own player and the drill
		// no longer counts that player as its controller.
		TestHost.hold("sneak", 2);
		assertSame(minecraft.player, minecraft.getCameraEntity());
		assertFalse(drill.controlledBy(TestHost.player()));
	}

	@Test
	void withoutGasNoWeaponDoesAnything() {
		int x = TestHost.fresh(47).getX();
		TestHost.run("/tick 1");
		LivingEntity witch = summon("minecraft:witch", x + 0.5, 3.5);
		TestHost.run("/setblock " + x + " 1 6 minecraft:stone");
		TestHost.run("look " + (x + 0.5) + " 1.5 6");
		// Each weapon is given alone, with no tank, and use must report FAIL. The witch, the
		// player's position and the drill checked below show that nothing acted.
		for (String weapon : List.of("flamethrower", "nail_gun", "lightningthrower", "grapple_gun")) {
			TestHost.player().getInventory().clearContent();
			TestHost.run("/give dwarfs_tyranny:" + weapon);
			assertTrue(TestHost.run("use").contains("[use] FAIL"), weapon);
			TestHost.run("/tick 10");
		}
		assertEquals(witch.getMaxHealth(), witch.getHealth());
		assertTrue(TestHost.player().getZ() < 1, "no anchor pulled the player");
		TestHost.player().getInventory().clearContent();
		TestHost.run("/give dwarfs_tyranny:rc_drill");
		// The drill is placed and taken under control with no fuel, so it does not move. After two
		// rounds of driving it still sits at z 1.5, the centre of the block it was placed on.
		TestHost.run("useon " + x + " -1 1");
		RCDrillEntity drill = near(RCDrillEntity.class).getFirst();
		TestHost.run("interact " + drill.getId());
		drive(2);
		assertEquals(1.5, drill.getZ());
	}

	/** Gives the weapon and a full gas tank and loads the tank as a player does: the tank on the cursor, right-clicked onto the weapon. */
	private static void armed(String weapon) {
		TestHost.run("/tick 1");
		int slot = 27 + TestHost.player().getInventory().getFreeSlot();
		TestHost.run("/give dwarfs_tyranny:" + weapon);
		TestHost.run("/give dwarfs_tyranny:gas_tank");
		// Clicking the tank's slot picks the tank up onto the cursor; the right click on the
		// weapon's slot then loads it.
		TestHost.run("slot " + (slot + 1));
		TestHost.run("slot " + slot + " right");
		// Selecting the weapon's hotbar slot makes it the main-hand item that fuel and use read.
		TestHost.player().getInventory().selected = slot - 27;
	}

	private static int fuel() {
		// Reads the gas left in the tank stored inside the main-hand weapon, so it needs armed to
		// have loaded one.
		return Flamethrower.remainingFuel(Flamethrower.loadedTank(TestHost.player().getMainHandItem()));
	}

	private static void spray(int ticks) {
		TestHost.run("use");
		TestHost.run("/tick " + ticks);
		TestHost.run("release");
	}

	/** Holds the forward key and the drill button (attack) for 10 ticks at a time: the client steers the drill it controls. */
	private static void drive(int times) {
		TestHost.run("key forward on");
		TestHost.run("key attack on");
		// Each round is 10 ticks, so drive(6) holds both keys for 60 ticks.
		TestHost.run("/tick " + 10 * times);
		TestHost.run("key forward off");
		TestHost.run("key attack off");
	}

	private static LivingEntity summon(String type, double x, double z) {
		// The first output line of /summon carries the new entity's numeric id after " id ", which
		// is parsed and looked up in the host's level. The cast assumes a living mob type.
		String line = TestHost.run("/summon " + type + " " + x + " 0 " + z).getFirst();
		return (LivingEntity) TestHost.level().getEntity(Integer.parseInt(line.split(" id ")[1].split(" ")[0]));
	}

	private static <T extends Entity> List<T> near(Class<T> type) {
		// Collects every entity of the given type within 16 blocks of the player's block, with no
		// further filter.
		return TestHost.level().getEntitiesOfClass(type, new AABB(TestHost.player().blockPosition()).inflate(16), e -> true);
	}

	private static BlockState block(int x, int y, int z) {
		return TestHost.level().getBlockState(new BlockPos(x, y, z));
	}
}
