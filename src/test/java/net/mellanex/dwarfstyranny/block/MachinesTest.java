/*
 * Drives the mod's machines through console lines as a player would: the bridger, the separator,
 * the engraving table, the resonant geode and the geode sensor. Each test starts in its own area
 * so the blocks of one never meet another's. Most assertions read the tagged lines the console
 * prints, such as [held], [sound], [spawned], [block] and [menu], and tickUntil steps one tick at
 * a time where a machine's timing is not fixed.
 */
package net.mellanex.dwarfstyranny.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import net.mellanex.dwarfstyranny.TestHost;
import net.mellanex.dwarfstyranny.block.entity.EngravingDisplayBlockEntity;
import net.mellanex.dwarfstyranny.block.entity.ResonantGeodeBlockEntity;
import net.mellanex.dwarfstyranny.block.entity.SeparatorBlockEntity;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class MachinesTest {
	private static String xyz(BlockPos pos) {
		return pos.getX() + " " + pos.getY() + " " + pos.getZ();
	}

	/** Runs single ticks until one prints a line that matches, and returns that line. */
	private static String tickUntil(Predicate<String> wanted, int maxTicks) {
		// Each round runs one tick and tests every line it printed; a tick that prints nothing
		// never calls the predicate, so a predicate that reads world state instead of the line
		// only fires on a tick that prints something.
		for (int i = 0; i < maxTicks; i++)
			for (String line : TestHost.run("/tick 1"))
				if (wanted.test(line))
					return line;
		// An AssertionError makes JUnit report the timeout as a test failure, with the number of
		// ticks waited.
		throw new AssertionError("nothing matched in " + maxTicks + " ticks");
	}

	@Test
	void thePoweredBridgerProjectsABridgeToItsAnchorAndClearsItWithoutPower() {
		BlockPos bridger = TestHost.fresh(63).offset(2, 0, 2);
		// Facing east, the bridge runs along +x; the stone at east(6) is the anchor, leaving
		// blocks 1 to 5 for the projection.
		TestHost.run("/setblock " + xyz(bridger) + " dwarfs_tyranny:bridger[facing=east]");
		TestHost.run("/setblock " + xyz(bridger.east(6)) + " minecraft:stone");
		// The powerer to the south powers the bridger; no /tick runs before the projection blocks
		// are looked at.
		TestHost.run("/setblock " + xyz(bridger.south()) + " dwarfs_tyranny:powerer");
		for (int i = 1; i <= 5; i++)
			assertTrue(TestHost.run("look " + xyz(bridger.east(i))).getFirst().contains("dwarfs_tyranny:bridger_projection"));
		// Three ticks after the power is removed, the middle block at east(3) must already be air.
		TestHost.run("/setblock " + xyz(bridger.south()) + " minecraft:air");
		TestHost.run("/tick 3");
		assertTrue(TestHost.run("look " + xyz(bridger.east(3))).getFirst().endsWith("Block{minecraft:air}"));
	}

	@Test
	void threeClicksInTheWheelsWindowSeparateACraftedItemIntoItsIngredients() {
		BlockPos separator = TestHost.fresh(64).offset(0, 0, 2);
		// Every use in this test targets the separator's north face.
		String at = xyz(separator) + " north";
		TestHost.run("/setblock " + xyz(separator) + " dwarfs_tyranny:separator");
		TestHost.run("/give minecraft:bucket 2");
		// The first use with two buckets puts one in the separator, leaving one in hand, as the
		// [held] line reports.
		assertTrue(TestHost.run("useon " + at).contains("[held] 1 minecraft:bucket"));
		TestHost.run("useon " + at);
		// The block lights up while the wheel is in its window: each click then counts.
		for (int hit = 0; hit < 3; hit++) {
			// The predicate ignores the line and reads the block's LIT property, so it passes on
			// the first printed line of a tick in which the block is lit, within 40 ticks.
			tickUntil(line -> TestHost.level().getBlockState(separator).getValue(SeparatorBlock.LIT), 40);
			// The pitch rises 0.04 per counted click: 1.04, 1.08 and 1.12 for the three hits,
			// formatted with Locale.ROOT so the decimal mark is always a dot.
			assertTrue(TestHost.run("useon " + at).contains("[sound] dwarfs_tyranny:separator x1 (pitch " + String.format(Locale.ROOT, "%.2f", 1.0 + (hit + 1) * 0.04) + ")"));
		}
		// The bucket is taken apart into 3 iron ingots, which must spawn within 60 ticks of the
		// third click.
		assertTrue(tickUntil(line -> line.startsWith("[spawned]"), 60).startsWith("[spawned] 3 minecraft:iron_ingot id "));
	}

	@Test
	void theSeparatorRefusesABlacklistedItem() {
		BlockPos separator = TestHost.fresh(65).offset(0, 0, 2);
		TestHost.run("/setblock " + xyz(separator) + " dwarfs_tyranny:separator");
		TestHost.run("/give minecraft:sugar");
		// Sugar reverses into sugar cane, but the blacklist names it.
		assertFalse(TestHost.run("useon " + xyz(separator) + " north").stream().anyMatch(line -> line.startsWith("[held]")));
		assertTrue(((SeparatorBlockEntity) TestHost.level().getBlockEntity(separator)).getIngredient().isEmpty());
	}

	@Test
	void fourGemsAndABlankRuneFuseIntoARune() {
		BlockPos table = TestHost.fresh(66).offset(0, 0, 2);
		TestHost.run("/setblock " + xyz(table) + " dwarfs_tyranny:engraving_table");
		TestHost.run("/give dwarfs_tyranny:coraz 4");
		TestHost.run("/give dwarfs_tyranny:blank_rune");
		assertTrue(TestHost.run("useon " + xyz(table) + " north").contains("[menu] EngravingTableGuiMenu open"));
		// Menu slots 0-3 are the gems, 4 the rune, 32 and 33 the first hotbar slots.
		TestHost.run("slot 33");
		TestHost.run("slot 4");
		// Picks up all four gems; each right click on slots 0 to 2 leaves one, so one gem stays on
		// the cursor.
		TestHost.run("slot 32");
		for (int gem = 0; gem < 3; gem++)
			TestHost.run("slot " + gem + " right");
		// Three gems do not fuse.
		TestHost.run("/tick 170");
		EngravingDisplayBlockEntity display = (EngravingDisplayBlockEntity) TestHost.level().getBlockEntity(table);
		assertTrue(display.getInventory().getStackInSlot(4).is(DwarfsTyrannyModItems.BLANK_RUNE.get()));
		// The fourth gem goes in last, so the fusion can only start now; FUSION_TICKS + 1 ticks is
		// one more than it needs.
		TestHost.run("slot 3");
		TestHost.run("/tick " + (EngravingDisplayBlockEntity.FUSION_TICKS + 1));
		// The result is taken from slot 4 and put in the empty first hotbar slot, which is the
		// main hand checked below against the runes tag.
		TestHost.run("slot 4");
		List<String> out = TestHost.run("slot 32");
		assertTrue(out.getFirst().startsWith("[held] 1 dwarfs_tyranny:"), out.toString());
		assertTrue(TestHost.player().getMainHandItem().is(ItemTags.create(ResourceLocation.parse("dwarfs_tyranny:runes"))));
		// All four gem slots empty shows the fusion used every gem.
		for (int gem = 0; gem < 4; gem++)
			assertTrue(display.getInventory().getStackInSlot(gem).isEmpty());
	}

	/** Strikes the geode's newest crack, where the player sees it, 4 ticks after the last strike. */
	private static List<String> strikeCrack(ResonantGeodeBlockEntity geode) {
		// crack.center() is relative to the block, so the block's lower corner is added; the point
		// goes out with four decimals and a dot separator, followed by the crack's face name.
		TestHost.run("/tick 4");
		ResonantGeodeBlockEntity.Crack crack = geode.cracks.getLast();
		Vec3 point = Vec3.atLowerCornerOf(geode.getBlockPos()).add(crack.center());
		return TestHost.run(String.format(Locale.ROOT, "useon %.4f %.4f %.4f %s", point.x, point.y, point.z, crack.face().getName()));
	}

	@Test
	void aGeodeStruckOpenWithAPickaxeGivesAGem() {
		BlockPos at = TestHost.fresh(67).offset(0, 0, 2);
		TestHost.run("/setblock " + xyz(at) + " dwarfs_tyranny:geode");
		TestHost.run("/give minecraft:iron_pickaxe");
		// The first pickaxe use on the top face starts the geode; the third crack strike opens it,
		// and a further use gives the gem.
		TestHost.run("useon " + xyz(at) + " up");
		ResonantGeodeBlockEntity geode = (ResonantGeodeBlockEntity) TestHost.level().getBlockEntity(at);
		strikeCrack(geode);
		strikeCrack(geode);
		assertTrue(strikeCrack(geode).contains("[block] " + at.toShortString() + " Block{dwarfs_tyranny:geode}[open=true]"));
		String gem = TestHost.run("useon " + xyz(at) + " up").stream().filter(line -> line.startsWith("[spawned] 1 ")).findFirst().orElseThrow();
		// The spawned line reads "[spawned] 1 <item id> ...", so the third space-separated field
		// is the item id, looked up and checked against the gems tag.
		assertTrue(BuiltInRegistries.ITEM.get(ResourceLocation.parse(gem.split(" ")[2])).builtInRegistryHolder()
				.is(ItemTags.create(ResourceLocation.parse("dwarfs_tyranny:gems"))), gem);
	}

	@Test
	void onlyAPickaxeOnTheNewestCrackCounts() {
		BlockPos at = TestHost.fresh(68).offset(0, 0, 2);
		TestHost.run("/setblock " + xyz(at) + " dwarfs_tyranny:geode");
		ResonantGeodeBlockEntity geode = (ResonantGeodeBlockEntity) TestHost.level().getBlockEntity(at);
		// An empty-handed use counts no strike.
		TestHost.run("useon " + xyz(at) + " up");
		assertEquals(0, geode.strikes);
		TestHost.run("/give minecraft:iron_pickaxe");
		TestHost.run("useon " + xyz(at) + " up");
		TestHost.run("/tick 4");
		// A spot on the top face 0.4 beside the crack, or on another face than the crack's.
		Vec3 crack = geode.cracks.getFirst().center();
		// The x offset moves 0.4 toward the block's middle (0.3 becomes 0.7, 0.7 becomes 0.3), and
		// z is clamped to 0.2 to 0.8 so the point stays on the top face.
		TestHost.run(String.format(Locale.ROOT, "useon %.4f 0.4375 %.4f up", at.getX() + crack.x + (crack.x < 0.5 ? 0.4 : -0.4), at.getZ() + Math.clamp(crack.z, 0.2, 0.8)));
		// Still 1: the first pickaxe use counted, the strike beside the crack did not.
		assertEquals(1, geode.strikes);
		strikeCrack(geode);
		// A strike on the newest crack raises the count to 2.
		assertEquals(2, geode.strikes);
	}

	@Test
	void theSensorBeepsTowardAGeodeOreInRange() {
		BlockPos at = TestHost.fresh(69);
		TestHost.run("/give dwarfs_tyranny:geode_sensor");
		TestHost.run("/setblock " + xyz(at.offset(21, 0, 0)) + " dwarfs_tyranny:geode_ore");
		// The ore 21 blocks east is not found, so this first use plays sensor_fail at pitch 1.00.
		assertTrue(TestHost.run("use").contains("[sound] dwarfs_tyranny:sensor_fail x1 (pitch 1.00)"));
		// After the 10 s cooldown, an ore 12 blocks away is found: the beep's pitch rises as it comes closer.
		TestHost.run("/tick 200");
		BlockPos ore = at.offset(0, -5, 11);
		TestHost.run("/setblock " + xyz(ore) + " dwarfs_tyranny:geode_ore");
		double distance = TestHost.player().position().distanceTo(Vec3.atCenterOf(ore));
		// Worked example: from the player's feet at (x+0.5, 0, 0.5) to the ore's centre at (x+0.5,
		// -4.5, 11.5) is about 11.89, so the pitch is 2 - 1.5 * 11.89 / 24, about 1.26.
		assertTrue(TestHost.run("use").contains(String.format(Locale.ROOT, "[sound] dwarfs_tyranny:sensor_detect x1 (pitch %.2f)", 2 - 1.5 * distance / 24)));
		// This ore is removed again and a tick run so the change takes effect.
		TestHost.run("/setblock " + xyz(ore) + " minecraft:air");
		TestHost.run("/tick 1");
	}
}
