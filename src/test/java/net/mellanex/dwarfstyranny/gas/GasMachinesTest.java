/*
 * Builds gas machines with the setblock command in a fresh area and checks gas flow by reading
 * block entities after ticking. Extractors push gas through mythril pipes into networks that fill
 * tanks, a propulser and a furnace. `set` adds the mod's namespace to bare block names, `tank`
 * fetches a tank's block entity, and `placeTankWithGas` has the player place a tank item that
 * stores a gas amount. A tank block counts 40 units for each unit of item gas, so a 200-gas item
 * reads 8000.
 */
package net.mellanex.dwarfstyranny.gas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.mellanex.dwarfstyranny.TestHost;
import net.mellanex.dwarfstyranny.block.entity.MythrilTankBlockEntity;
import net.mellanex.dwarfstyranny.block.entity.PropulserBlockEntity;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class GasMachinesTest {
	@Test
	void anExtractorFillsATankColumnThroughPipesOverTicks() {
		BlockPos at = TestHost.fresh(30);
		int x = at.getX();
		// The extractor's gas leaves sideways (east) and runs along two pipes.
		set(x, 0, 3, "air_extractor[facing=north]");
		set(x + 1, 0, 3, "mythril_pipe");
		set(x + 2, 0, 3, "mythril_pipe");
		// The extractor and pipes run for 20 ticks before any tank joins, so the tanks must be
		// picked up by a network that is already running.
		TestHost.run("/tick 20");
		// A tank column added to the running network, on top of the last pipe.
		set(x + 2, 1, 3, "mythril_tank");
		set(x + 2, 2, 3, "mythril_tank");
		TestHost.run("/tick 20");
		int bottom = tank(x + 2, 1, 3).getLocalGasUnits();
		assertTrue(bottom > 0, "the bottom tank fills first");
		// After the next 20 ticks the upper tank is still empty, because gas goes to the bottom of
		// the column first.
		assertEquals(0, tank(x + 2, 2, 3).getLocalGasUnits());
		TestHost.run("/tick 20");
		assertTrue(tank(x + 2, 1, 3).getLocalGasUnits() > bottom);
		// Once it is feeding a network, the extractor's block state shows its fan at fast.
		assertTrue(TestHost.level().getBlockState(new BlockPos(x, 0, 3)).toString().contains("fan=fast"));
	}

	@Test
	void onlyAFullFaceBlocksAVentAndPipesMeetTanksOnlyAboveOrBelow() {
		BlockPos at = TestHost.fresh(31);
		int x = at.getX();
		// Stone covers the front vent of the first extractor; a pipe (its shape read from the
		// pipe's block models) leaves the second one's open.
		set(x, 0, 3, "air_extractor[facing=north]");
		set(x, 0, 2, "minecraft:stone");
		set(x + 1, 0, 3, "mythril_pipe");
		set(x + 1, 1, 3, "mythril_tank");
		set(x + 4, 0, 3, "air_extractor[facing=north]");
		set(x + 4, 0, 2, "mythril_pipe");
		set(x + 5, 0, 3, "mythril_pipe");
		set(x + 5, 1, 3, "mythril_tank");
		// The third extractor's pipe meets a tank's side.
		set(x + 8, 0, 3, "air_extractor[facing=north]");
		set(x + 9, 0, 3, "mythril_pipe");
		set(x + 10, 0, 3, "mythril_tank");
		TestHost.run("/tick 20");
		// The first extractor's front vent at z=2 is covered by stone, so its tank stays empty.
		assertEquals(0, tank(x + 1, 1, 3).getLocalGasUnits());
		// A pipe in front of the second extractor's vent does not block it, and its tank fills.
		assertTrue(tank(x + 5, 1, 3).getLocalGasUnits() > 0);
		// The third pipe reaches its tank only from the side, so no gas gets in.
		assertEquals(0, tank(x + 10, 0, 3).getLocalGasUnits());
	}

	@Test
	void anEmptyTankOnAColumnHoldingEnoughGasBecomesAGasTankAndLoadsAWeapon() {
		BlockPos at = TestHost.fresh(32);
		int x = at.getX();
		// Tank items carry their gas into the placed block: 200 gas is not enough for a fill.
		placeTankWithGas(200, x + 2, -1, 3);
		TestHost.run("/give dwarfs_tyranny:empty_tank");
		TestHost.run("useon " + (x + 2) + " 0 3");
		assertTrue(TestHost.player().getMainHandItem().is(DwarfsTyrannyModItems.EMPTY_TANK.get()));
		// The empty tank is still in hand, and the column keeps its 8000 units.
		assertEquals(200 * 40, tank(x + 2, 0, 3).getLocalGasUnits());
		// A second tank on top makes a 400-gas column; the fill takes 300 gas from the top down.
		TestHost.player().getInventory().clearContent();
		placeTankWithGas(200, x + 2, 0, 3);
		TestHost.run("/give dwarfs_tyranny:empty_tank");
		List<String> out = TestHost.run("useon " + (x + 2) + " 1 3");
		assertTrue(out.contains("[held] 1 dwarfs_tyranny:gas_tank"), out.toString());
		// The 300 gas comes from the top down: the upper tank gives all 200, and the lower one
		// gives 100 and keeps 100, or 4000 units.
		assertEquals(0, tank(x + 2, 1, 3).getLocalGasUnits());
		assertEquals(100 * 40, tank(x + 2, 0, 3).getLocalGasUnits());
		// Right-clicking a flamethrower with the gas tank on the cursor loads it into the weapon.
		TestHost.run("/give dwarfs_tyranny:flamethrower");
		// Menu slot 27 picks up the gas tank. A right click on slot 28 puts it into the
		// flamethrower, which sits at inventory index 1, and leaves the cursor empty.
		TestHost.run("slot 27");
		TestHost.run("slot 28 right");
		assertTrue(TestHost.player().containerMenu.getCarried().isEmpty());
		assertTrue(Flamethrower.loadedTank(TestHost.player().getInventory().getItem(1)).is(DwarfsTyrannyModItems.GAS_TANK.get()));
	}

	@Test
	void removingATankMovesItsGasIntoTheTanksTouchingIt() {
		BlockPos at = TestHost.fresh(33);
		int x = at.getX();
		// An empty tank at y 0 and a 500-gas tank above it at y 1.
		placeTankWithGas(0, x, -1, 3);
		placeTankWithGas(500, x, 0, 3);
		TestHost.run("/setblock " + x + " 1 3 minecraft:air");
		// When the upper tank is removed, all 500 gas moves into the tank below: 500 · 40 = 20000
		// units.
		assertEquals(500 * 40, tank(x, 0, 3).getLocalGasUnits());
	}

	@Test
	void aTankMinedWithAPickaxeDropsATankItemThatKeepsItsGas() {
		int x = TestHost.fresh(36).getX();
		placeTankWithGas(500, x, -1, 3);
		TestHost.player().getInventory().setItem(0, new ItemStack(Items.IRON_PICKAXE));
		// The player aims at the centre of the tank at y 0 before mining it.
		TestHost.run("look " + (x + 0.5) + " 0.5 3.5");
		TestHost.run("mine");
		// One item must drop within a block of the mined tank, and its stored amount is read back
		// in item units: 500, not 20000.
		List<ItemEntity> dropped = TestHost.level().getEntitiesOfClass(ItemEntity.class, new AABB(x, 0, 3, x + 1, 1, 4).inflate(1));
		assertEquals(1, dropped.size());
		assertTrue(dropped.get(0).getItem().is(DwarfsTyrannyModItems.MYTHRIL_TANK.get()));
		assertEquals(500, MythrilTankItemGas.amount(dropped.get(0).getItem()));
	}

	@Test
	void aPoweredPropulserWithGasLaunchesTheEntityInFrontAndSpendsGas() {
		BlockPos at = TestHost.fresh(34);
		int x = at.getX();
		set(x, 0, 3, "air_extractor[facing=north]");
		set(x + 1, 0, 3, "propulser[facing=up]");
		// 100 ticks give the propulser time to draw gas from the extractor's network.
		TestHost.run("/tick 100");
		PropulserBlockEntity propulser = (PropulserBlockEntity) TestHost.level().getBlockEntity(new BlockPos(x + 1, 0, 3));
		int stored = propulser.getGasSignal();
		assertTrue(stored > 0, "the propulser took gas from the network");
		// Without its supply, a powered propulser spends what it holds.
		set(x, 0, 3, "minecraft:air");
		// The mannequin stands on top of the upward-facing propulser at y 0.
		String summoned = TestHost.run("/summon dwarfs_tyranny:training_mannequin " + (x + 1.5) + " 1 3.5").getFirst();
		Entity dummy = TestHost.level().getEntity(Integer.parseInt(summoned.split(" id ")[1].split(" ")[0]));
		// The mod's powerer block is a constant redstone source, like a block of redstone.
		set(x + 2, 0, 3, "powerer");
		TestHost.run("/tick 1");
		// One tick after power arrives, the dummy must either be moving up faster than 1 block per
		// tick or already be above y 2.
		assertTrue(dummy.getDeltaMovement().y > 1.0 || dummy.getY() > 2.0, "launched up: " + dummy.position());
		TestHost.run("/tick 60");
		assertTrue(propulser.getGasSignal() < stored);
	}

	@Test
	void theMythrilFurnaceBurnsNetworkGasToSmeltOreAndPaysExperienceOnTaking() {
		BlockPos at = TestHost.fresh(35);
		int x = at.getX();
		set(x, 0, 3, "air_extractor[facing=north]");
		set(x + 1, 0, 3, "mythril_furnace[facing=north]");
		TestHost.run("/give minecraft:raw_iron 2");
		// Using the furnace from its north face opens its menu. Menu slot 30 picks up both raw
		// iron, and slot 1 puts them down.
		TestHost.run("useon " + (x + 1) + " 0 3 north");
		TestHost.run("slot 30");
		TestHost.run("slot 1");
		TestHost.run("close");
		// 800 ticks give enough time for both ores to smelt on network gas.
		TestHost.run("/tick 800");
		TestHost.run("useon " + (x + 1) + " 0 3 north");
		TestHost.run("slot 2");
		// Clicking result slot 2 puts the output on the cursor, and it must be both ingots.
		ItemStack taken = TestHost.player().containerMenu.getCarried();
		assertTrue(taken.is(Items.IRON_INGOT) && taken.getCount() == 2, taken.toString());
		// Two smelts at 0.7 experience each pay at least one orb at the player.
		assertFalse(TestHost.level().getEntities((Entity) null, TestHost.player().getBoundingBox().inflate(1), e -> e instanceof ExperienceOrb).isEmpty());
	}

	private static void set(int x, int y, int z, String block) {
		// Names that already carry a namespace, such as minecraft:stone, are used as given.
		TestHost.run("/setblock " + x + " " + y + " " + z + " " + (block.contains(":") ? block : "dwarfs_tyranny:" + block));
	}

	private static MythrilTankBlockEntity tank(int x, int y, int z) {
		return (MythrilTankBlockEntity) TestHost.level().getBlockEntity(new BlockPos(x, y, z));
	}

	/** The player places a tank item carrying the given gas on top of the block at x y z. */
	private static void placeTankWithGas(int gas, int x, int y, int z) {
		ItemStack stack = new ItemStack(DwarfsTyrannyModItems.MYTHRIL_TANK.get());
		MythrilTankItemGas.store(stack, gas);
		TestHost.player().getInventory().setItem(0, stack);
		// The use targets the top face, so the tank goes into the block above x y z.
		TestHost.run("useon " + x + " " + y + " " + z + " up");
	}
}
