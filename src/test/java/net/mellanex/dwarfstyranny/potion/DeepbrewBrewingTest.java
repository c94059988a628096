/*
 * Tests the infusion cauldron, deepbrew bottles and the ingredient data behind them. The first
 * test walks the cauldron's STAGE property through a brew: 1 with water, 2 while infusing, 3 when
 * done, 4 after the first bottle and 0 once three are drawn. The stage helper reads that property
 * from the host's level. The other tests drink a prepared bottle and apply every ingredient to a
 * witch, to check that the ingredients cover all of the mod's effects.
 */
package net.mellanex.dwarfstyranny.potion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;
import net.mellanex.dwarfstyranny.TestHost;
import net.mellanex.dwarfstyranny.block.InfusionCauldronBlock;
import net.mellanex.dwarfstyranny.deepbrew.DeepbrewInfusionManager;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModMobEffects;
import net.mellanex.dwarfstyranny.item.DeepbrewBottleItem;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class DeepbrewBrewingTest {
	private static final ResourceLocation GRAVIALITE = ResourceLocation.parse("dwarfs_tyranny:gravialite");

	@Test
	void theCauldronInfusesWaterWithAnIngredientIntoThreeBottlesThatRememberIt() {
		BlockPos cauldron = TestHost.fresh(50).offset(0, 0, 2);
		String at = cauldron.getX() + " " + cauldron.getY() + " " + cauldron.getZ();
		ServerPlayer player = TestHost.player();
		// Removes any earlier master_brewer record so the credit checked later can only come from
		// this brew.
		player.getPersistentData().getCompound("DwarfsTyrannyAdvancements").remove("master_brewer");
		TestHost.run("/setblock " + at + " dwarfs_tyranny:infusion_cauldron");
		TestHost.run("/give minecraft:water_bucket");
		// Pouring the water bucket into the cauldron leaves an empty bucket in hand.
		assertTrue(TestHost.run("useon " + at).contains("[held] 1 minecraft:bucket"));
		assertEquals(1, stage(cauldron));
		TestHost.run("/give minecraft:iron_ingot");
		// select moves the client's hotbar choice to the slot the item just given went into.
		TestHost.run("select 1");
		TestHost.run("useon " + at);
		assertEquals(1, stage(cauldron), "iron is no ingredient");
		TestHost.run("/give dwarfs_tyranny:gravialite");
		TestHost.run("select 2");
		TestHost.run("useon " + at);
		assertEquals(2, stage(cauldron));
		TestHost.run("/give minecraft:glass_bottle 3");
		TestHost.run("useon " + at);
		// While the brew infuses, using bottles on the cauldron takes nothing, so all three stay
		// in hand.
		assertEquals(3, player.getMainHandItem().getCount(), "nothing to take while infusing");

		// Waits just short of the end of the infusion: the stage is still 2, and 30 more ticks
		// bring it to 3.
		TestHost.waitUnharmed(23990);
		assertEquals(2, stage(cauldron));
		TestHost.run("/tick 30");
		assertEquals(3, stage(cauldron));
		// Completing the brew sets the gravialite id to true in the player's master_brewer data.
		assertTrue(player.getPersistentData().getCompound("DwarfsTyrannyAdvancements").getCompound("master_brewer").getBoolean(GRAVIALITE.toString()), "the owner is credited with the brew");

		TestHost.run("useon " + at);
		assertEquals(4, stage(cauldron));
		// The first filled bottle goes to inventory slot 3 and records gravialite as its
		// ingredient.
		ItemStack bottle = player.getInventory().getItem(3);
		assertTrue(bottle.is(DwarfsTyrannyModItems.DEEPBREW_BOTTLE.get()));
		assertEquals(GRAVIALITE, DeepbrewBottleItem.getIngredient(bottle));
		TestHost.run("useon " + at);
		TestHost.run("useon " + at);
		assertEquals(0, stage(cauldron), "three bottles empty it");
		assertEquals(3, player.getInventory().countItem(DwarfsTyrannyModItems.DEEPBREW_BOTTLE.get()));
		// TestHost.fresh resets the server's hotbar slot only; the client keeps the one chosen here.
		TestHost.run("select 0");
	}

	@Test
	void drinkingABottleAppliesItsIngredientsEffectsWhenTheDrinkEnds() {
		TestHost.fresh(51);
		ServerPlayer player = TestHost.player();
		ItemStack bottle = new ItemStack(DwarfsTyrannyModItems.DEEPBREW_BOTTLE.get());
		DeepbrewBottleItem.setIngredient(bottle, ResourceLocation.parse("dwarfs_tyranny:black_nyral"));
		player.getInventory().add(bottle);
		TestHost.run("use");
		// The drink ends on tick 32: after 31 ticks no effect is applied, and one tick later the
		// glass bottle is in hand and squid_escape is active.
		TestHost.run("/tick 31");
		assertFalse(player.hasEffect(DwarfsTyrannyModMobEffects.SQUID_ESCAPE), "still drinking");
		assertTrue(TestHost.run("/tick 1").contains("[held] 1 minecraft:glass_bottle"));
		MobEffectInstance effect = player.getEffect(DwarfsTyrannyModMobEffects.SQUID_ESCAPE);
		// 180 seconds at 20 ticks a second.
		assertEquals(180 * 20, effect.getDuration(), "black_nyral.json: squid_escape for 180 s");
	}

	@Test
	void everyEffectOfTheModIsBrewedFromSomeIngredient() {
		BlockPos at = TestHost.fresh(51);
		String summoned = TestHost.run("/summon minecraft:witch " + at.getX() + " 0 5").get(0);
		LivingEntity witch = (LivingEntity) TestHost.level().getEntity(Integer.parseInt(summoned.replaceAll(".* id (\\d+) .*", "$1")));
		// Applies every ingredient the server's resources define to one witch, so its active
		// effects end up as the union of all ingredients' effects.
		for (ResourceLocation ingredient : DeepbrewInfusionManager.getIngredients(TestHost.get().server.getResourceManager()))
			DeepbrewInfusionManager.applyEffects(TestHost.level(), witch, ingredient);
		Set<ResourceLocation> brewed = new HashSet<>();
		witch.getActiveEffects().forEach(effect -> brewed.add(effect.getEffect().unwrapKey().orElseThrow().location()));
		Set<ResourceLocation> own = new HashSet<>();
		BuiltInRegistries.MOB_EFFECT.keySet().stream().filter(id -> id.getNamespace().equals("dwarfs_tyranny")).forEach(own::add);
		// The mod registers 24 effects, and the set brewed from ingredients must match them
		// exactly.
		assertEquals(24, own.size());
		assertEquals(own, brewed);
	}

	private static int stage(BlockPos pos) {
		return TestHost.level().getBlockState(pos).getValue(InfusionCauldronBlock.STAGE);
	}
}
