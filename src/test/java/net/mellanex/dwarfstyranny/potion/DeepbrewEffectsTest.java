/*
 * Reaches each deepbrew effect through its in-game trigger on the single test player. A test gives
 * the effect by command, sets up the fall, hit, payload, key press or wait that sets it off, and
 * checks health, motion, shape or the world. land, hitBy and endMorph are the shared steps. land
 * ticks until the player is grounded. hitBy waits out the last hit before calling hurt, and
 * endMorph strips every effect so a change of shape ends before the test does. Tests that place
 * water, lava, walls or stone put the blocks back at the end.
 */
package net.mellanex.dwarfstyranny.potion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mellanex.dwarfstyranny.TestHost;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModMobEffects;
import net.mellanex.dwarfstyranny.network.DeepbrewMovementPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gameevent.GameEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.VanillaGameEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Each deepbrew effect's handler, reached by what the game does: a fall, a hit, a payload, ticks. */
class DeepbrewEffectsTest {
	/**
	 * Taken when JUnit builds the test instance, before the test's fresh call. Every test uses
	 * this same player object afterwards.
	 */
	private final ServerPlayer player = TestHost.player();

	@Test
	void elasticBodyBouncesAFallAwayUnlessSneaking() {
		BlockPos at = TestHost.fresh(52);
		TestHost.run("/effect give dwarfs_tyranny:elastic_body");
		TestHost.run("/tp " + (at.getX() + 0.5) + " 10 0.5");
		land();
		// Full health after the drop from y 10, and an upward speed above 0.8, show the fall was
		// turned into a bounce.
		assertEquals(20.0F, player.getHealth());
		assertTrue(player.getDeltaMovement().y > 0.8, "bounced");
		TestHost.run("sneak on");
		// The 30 ticks let the bounce rise and start to fall, so the next landing happens while
		// sneaking.
		TestHost.run("/tick 30");
		land();
		TestHost.run("sneak off");
		assertEquals(20.0F, player.getHealth());
		assertTrue(player.getDeltaMovement().y <= 0.0, "a sneaking landing stays down");
	}

	@Test
	void lastBreathCancelsOneDeathAndLeavesTwoSpectralSeconds() {
		BlockPos at = TestHost.fresh(52);
		TestHost.run("/effect give dwarfs_tyranny:last_breath");
		TestHost.run("/tp " + (at.getX() + 0.5) + " 40 0.5");
		land();
		// The effect turns the fall from y 40 into 1 health left and is then used up.
		assertEquals(1.0F, player.getHealth());
		assertFalse(player.hasEffect(DwarfsTyrannyModMobEffects.LAST_BREATH), "used up");
		// hitBy returns false because the hit is refused while the player is spectral.
		assertFalse(hitBy(player.damageSources().generic(), 0.5F), "spectral");
		// By the second hitBy, 50 ticks have passed since landing, beyond the two spectral
		// seconds, so the hit lands.
		TestHost.run("/tick 30");
		assertTrue(hitBy(player.damageSources().generic(), 0.5F), "two seconds later");
	}

	@Test
	void dormantFuryEndsBelowThirtyPercentHealthInABurst() {
		BlockPos at = TestHost.fresh(52);
		TestHost.run("/effect give dwarfs_tyranny:dormant_fury");
		TestHost.run("/tick 5");
		assertTrue(player.hasEffect(DwarfsTyrannyModMobEffects.DORMANT_FURY));
		TestHost.run("/tp " + (at.getX() + 0.5) + " 18 0.5");
		land();
		TestHost.run("/tick 1");
		// The fall from y 18 leaves less than 6 health, 30% of 20. The effect ends in the burst of
		// strength, resistance and absorption.
		assertTrue(player.getHealth() < 6.0F);
		assertFalse(player.hasEffect(DwarfsTyrannyModMobEffects.DORMANT_FURY));
		assertTrue(player.hasEffect(MobEffects.DAMAGE_BOOST) && player.hasEffect(MobEffects.DAMAGE_RESISTANCE) && player.hasEffect(MobEffects.ABSORPTION));
	}

	@Test
	void livingAnchorShakesTheGroundWhereItLandsAndTakesNoKnockback() {
		BlockPos at = TestHost.fresh(52);
		double x = at.getX() + 0.5;
		// The witch stands 2 blocks east of the landing point, so the shockwave must push it
		// toward +x.
		LivingEntity witch = summon("minecraft:witch", x + 2, 0, 0.5);
		TestHost.run("/effect give dwarfs_tyranny:living_anchor");
		TestHost.run("/tp " + x + " 8 0.5");
		land();
		assertTrue(witch.getHealth() < witch.getMaxHealth());
		assertTrue(witch.getDeltaMovement().x > 0.0, "pushed away");
		// A knockback call leaves no horizontal motion while the effect holds.
		player.knockback(1.0, -1.0, 0.0);
		assertEquals(0.0, player.getDeltaMovement().horizontalDistance());
	}

	@Test
	void personalGravityLiftsASneakingDrinker() {
		BlockPos at = TestHost.fresh(53);
		TestHost.run("/effect give dwarfs_tyranny:personal_gravity");
		TestHost.run("/tp " + (at.getX() + 0.5) + " 8 0.5");
		TestHost.run("sneak on");
		// Ten ticks of sneaking in the air lift the player above its starting height of 8.
		TestHost.run("/tick 10");
		TestHost.run("sneak off");
		assertTrue(player.getY() > 8.0);
		// Lets the player come down to the floor before the test ends.
		land();
	}

	@Test
	void windStepJumpsOnceInTheAirAndPhantomGlidingSlowsTheFall() {
		BlockPos at = TestHost.fresh(53);
		TestHost.run("/effect give dwarfs_tyranny:wind_step");
		TestHost.run("/effect give dwarfs_tyranny:phantom_gliding");
		TestHost.run("/tp " + (at.getX() + 0.5) + " 12 0.5");
		TestHost.run("/tick 3");
		// The client hears a fresh press of the jump key after three ticks in the air.
		TestHost.hold("jump", 1);
		// The air jump sets the vertical speed to exactly 0.52.
		assertEquals(0.52, player.getDeltaMovement().y);
		TestHost.hold("jump", 1);
		// A second press in the same fall gives no new jump, so gravity has already pulled the
		// speed below 0.52.
		assertTrue(player.getDeltaMovement().y < 0.52, "one air jump per fall");
		TestHost.run("/tick 20");
		// The glide payload, sent as the client sends it, sets the fall speed to -0.13 and clears
		// the fall distance.
		PacketDistributor.sendToServer(new DeepbrewMovementPayload(DeepbrewAdvancedEffectEvents.MOVEMENT_GLIDE, 0.0F, 1.0F));
		assertEquals(-0.13, player.getDeltaMovement().y);
		assertEquals(0.0F, player.fallDistance);
		land();
	}

	@Test
	void galvanicChargeBuiltBySprintingChainsAHitToThreeFoes() {
		BlockPos at = TestHost.fresh(54);
		double x = at.getX() + 0.5;
		TestHost.run("/effect give dwarfs_tyranny:galvanic_charge 60");
		TestHost.run("sprint on");
		// Eighty ticks of sprinting build the charge that the first hit spends.
		TestHost.run("/tick 80");
		TestHost.run("sprint off");
		LivingEntity hit = summon("minecraft:witch", x, 0, 2.5);
		LivingEntity left = summon("minecraft:witch", x + 2, 0, 3.5);
		LivingEntity right = summon("minecraft:witch", x - 2, 0, 3.5);
		TestHost.run("attack " + hit.getId());
		// The two side witches drop to 22 health, which can only come from the chain since only
		// the middle one was attacked.
		assertEquals(22.0F, left.getHealth());
		assertEquals(22.0F, right.getHealth());
		TestHost.run("/tick 20");
		TestHost.run("attack " + hit.getId());
		// The first chain spent the charge, so a second hit 20 ticks later leaves the side witch
		// at 22.
		assertEquals(22.0F, left.getHealth(), "the charge is spent");
	}

	@Test
	void aMeleeHitIgnitesTheAttackerUnderMoltenBloodAndPuffsUpSpinyPanic() {
		BlockPos at = TestHost.fresh(54);
		double x = at.getX() + 0.5;
		LivingEntity attacker = summon("minecraft:witch", x, 0, 2.0);
		LivingEntity bystander = summon("minecraft:witch", x + 2, 0, 0.5);
		TestHost.run("/effect give dwarfs_tyranny:molten_blood");
		TestHost.run("/effect give dwarfs_tyranny:spiny_panic");
		// One melee hit from the attacker sets it on fire and pushes the bystander 2 blocks east
		// toward +x. A tick later the player is scaled to 1.18.
		hitBy(player.damageSources().mobAttack(attacker), 2.0F);
		assertTrue(attacker.isOnFire());
		assertTrue(bystander.getDeltaMovement().x > 0.0, "pushed away");
		TestHost.run("/tick 1");
		assertEquals(1.18F, player.getScale(), 1.0E-4F);
		// Thirty ticks later the scale has gone back to 1.
		TestHost.run("/tick 30");
		assertEquals(1.0F, player.getScale());
	}

	@Test
	void spectralStepDodgesAProjectileByTeleporting() {
		BlockPos at = TestHost.fresh(54);
		LivingEntity thrower = summon("minecraft:witch", at.getX() + 0.5, 0, 5.5);
		Entity rock = summon("dwarfs_tyranny:dwarf_rock", at.getX() + 0.5, 1, 2.5);
		TestHost.run("/effect give dwarfs_tyranny:spectral_step");
		Vec3 before = player.position();
		// A thrown-projectile hit is dodged: hurt returns false and the player is moved elsewhere,
		// while a melee hit from the same witch still lands.
		assertFalse(hitBy(player.damageSources().thrown(rock, thrower), 2.0F));
		assertNotEquals(before, player.position(), "teleported");
		assertTrue(hitBy(player.damageSources().mobAttack(thrower), 2.0F), "a melee hit still lands");
	}

	@Test
	void squidEscapeJetsAHitSwimmerAwayOncePerCooldown() {
		BlockPos at = TestHost.fresh(55);
		LivingEntity attacker = summon("minecraft:witch", at.getX() + 0.5, 0, 2.5);
		TestHost.run("/setblock " + at.getX() + " 0 0 minecraft:water");
		TestHost.run("/effect give dwarfs_tyranny:squid_escape");
		hitBy(player.damageSources().mobAttack(attacker), 2.0F);
		// The jet pushes the player toward -z, away from the attacker at z 2.5, and upward.
		assertTrue(player.getDeltaMovement().z < -0.8 && player.getDeltaMovement().y >= 0.28, "away from the attacker and up");
		TestHost.run("/tp " + (at.getX() + 0.5) + " 0 0.5");
		TestHost.run("/tick 1");
		// Motion is zeroed so that any new jet would show; the second hit within the cooldown
		// leaves no horizontal speed.
		player.setDeltaMovement(0.0, 0.0, 0.0);
		assertTrue(hitBy(player.damageSources().generic(), 2.0F));
		assertEquals(0.0, player.getDeltaMovement().horizontalDistance(), "cooling down");
		TestHost.run("/setblock " + at.getX() + " 0 0 minecraft:air");
	}

	@Test
	void volcanicStepsCoolNearbyLavaIntoObsidian() {
		BlockPos at = TestHost.fresh(56);
		BlockPos near = at.offset(1, -1, 0), far = at.offset(4, -1, 0);
		TestHost.run("/setblock " + near.getX() + " -1 0 minecraft:lava");
		TestHost.run("/setblock " + far.getX() + " -1 0 minecraft:lava");
		TestHost.run("/effect give dwarfs_tyranny:volcanic_steps");
		// Four ticks turn the lava one block away into obsidian, while the lava four blocks away
		// stays.
		TestHost.run("/tick 4");
		assertTrue(TestHost.level().getBlockState(near).is(Blocks.OBSIDIAN));
		assertTrue(TestHost.level().getBlockState(far).is(Blocks.LAVA), "beyond the radius of 2");
		// Restores the stone floor where the lava was.
		TestHost.run("/setblock " + near.getX() + " -1 0 minecraft:stone");
		TestHost.run("/setblock " + far.getX() + " -1 0 minecraft:stone");
	}

	@Test
	void guidingGlowDropsATrailPointEveryTwoBlocksWalked() {
		BlockPos at = TestHost.fresh(56);
		TestHost.run("/effect give dwarfs_tyranny:guiding_glow");
		TestHost.run("/tick 8");
		// Two 8-tick waits while standing still leave one trail point. After the 5-block teleport,
		// the next 8-tick wait adds just one more.
		TestHost.run("/tick 8");
		assertEquals(1, DeepbrewEffectState.GUIDING_TRAILS.get(player.getUUID()).size(), "standing still");
		TestHost.run("/tp " + (at.getX() + 5.5) + " 0 0.5");
		TestHost.run("/tick 8");
		assertEquals(2, DeepbrewEffectState.GUIDING_TRAILS.get(player.getUUID()).size());
	}

	@Test
	void muffledStepsSilenceOnlyTheDrinkersMovement() {
		BlockPos at = TestHost.fresh(56);
		LivingEntity witch = summon("minecraft:witch", at.getX() + 0.5, 0, 3.5);
		TestHost.run("/effect give dwarfs_tyranny:muffled_steps");
		// gameEvent posts a step event as the game does; only the drinker's step is cancelled.
		assertTrue(gameEvent(GameEvent.STEP, player).isCanceled());
		assertFalse(gameEvent(GameEvent.STEP, witch).isCanceled());
	}

	@Test
	void experienceBoostAddsHalfOfEachGainCarryingOddHalves() {
		TestHost.fresh(57);
		TestHost.run("/effect give dwarfs_tyranny:experience_boost");
		int before = player.totalExperience;
		player.giveExperiencePoints(10);
		player.giveExperiencePoints(3);
		player.giveExperiencePoints(3);
		// 10 XP gains 5 more; each 3 gains 1.5, so the first adds 1 and carries half a point, and
		// the second adds 2. Totals: 15 + 4 + 5.
		assertEquals(15 + 4 + 5, player.totalExperience - before);
	}

	@Test
	void nestingInstinctLaysEggs() {
		TestHost.fresh(57);
		TestHost.run("/effect give dwarfs_tyranny:nesting_instinct 400");
		// The effect lasts 400 seconds; within the 6000 ticks waited, at least one egg must reach
		// the inventory.
		TestHost.waitUnharmed(6000);
		assertTrue(player.getInventory().countItem(Items.EGG) > 0);
	}

	@Test
	void stoneStomachMakesStoneEdibleAtTheCostOfAHeart() {
		TestHost.fresh(57);
		TestHost.run("/give minecraft:stone 2");
		// Without the effect, using stone is not consumed.
		assertFalse(TestHost.run("use").contains("[use] CONSUME"), "stone is no food");
		TestHost.run("/effect give dwarfs_tyranny:stone_stomach");
		TestHost.run("use");
		// Eating takes 32 ticks. One of the two stones is eaten and costs 1 health, from 20 to 19.
		assertTrue(TestHost.run("/tick 32").contains("[held] 1 minecraft:stone"));
		assertEquals(19.0F, player.getHealth());
		// The stone left over loses its food component again.
		assertFalse(player.getMainHandItem().has(net.minecraft.core.component.DataComponents.FOOD), "the rest is stone again");
	}

	@Test
	void caffeinatedFrenzyQuickensTheDrinkerThenCrashes() {
		BlockPos at = TestHost.fresh(57);
		float dig = player.getDigSpeed(Blocks.STONE.defaultBlockState(), at.below());
		TestHost.run("/effect give dwarfs_tyranny:caffeinated_frenzy 1");
		// Movement speed 0.15 is 1.5 times the player's base 0.1, and the dig speed on stone is
		// 1.5 times what it was before.
		assertEquals(0.15, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-6);
		assertEquals(dig * 1.5F, player.getDigSpeed(Blocks.STONE.defaultBlockState(), at.below()));
		// The 1-second effect ends within 21 ticks. The crash halves max health to 10 and slows
		// the player, and 600 ticks later max health is back to 20.
		TestHost.run("/tick 21");
		assertEquals(10.0F, player.getMaxHealth(), "the crash halves health");
		assertTrue(player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
		TestHost.run("/tick 600");
		assertEquals(20.0F, player.getMaxHealth());
	}

	@Test
	void fishSoulMakesASixHeartFishThatBreathesOnlyInWater() {
		BlockPos at = TestHost.fresh(58);
		TestHost.run("/effect give dwarfs_tyranny:fish_soul");
		TestHost.run("/tick 5");
		// The fish form has 6 max health, stands 0.4 tall and loses air on land.
		assertEquals(6.0F, player.getMaxHealth());
		assertEquals(0.4F, player.getBbHeight());
		assertTrue(player.getAirSupply() < player.getMaxAirSupply(), "out of water");
		TestHost.run("/setblock " + at.getX() + " 0 0 minecraft:water");
		TestHost.run("/setblock " + at.getX() + " 1 0 minecraft:water");
		TestHost.run("/tick 2");
		// With water in both blocks of the player's column, air is full again after 2 ticks.
		assertEquals(player.getMaxAirSupply(), player.getAirSupply());
		// Ends the form so the next test starts with a normal player.
		endMorph();
		TestHost.run("/setblock " + at.getX() + " 0 0 minecraft:air");
		TestHost.run("/setblock " + at.getX() + " 1 0 minecraft:air");
	}

	@Test
	void reflexShellRollsTheDrinkerIntoAnArmadilloThatBlocksWhileDefending() {
		BlockPos at = TestHost.fresh(58);
		LivingEntity witch = summon("minecraft:witch", at.getX() + 0.5, 0, 2.5);
		TestHost.run("/effect give dwarfs_tyranny:reflex_shell");
		TestHost.run("/tick 2");
		// The armadillo form has 12 max health, stands 0.65 tall and walks at 0.04.
		assertEquals(12.0F, player.getMaxHealth());
		assertEquals(0.65F, player.getBbHeight());
		assertEquals(0.04, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-6, "walking at 40%");
		TestHost.run("sneak on");
		// Sneaking rolls the armadillo up, and the witch's hit is then refused.
		TestHost.run("/tick 1");
		assertFalse(hitBy(player.damageSources().mobAttack(witch), 2.0F), "rolled up");
		TestHost.run("sneak off");
		endMorph();
	}

	@Test
	void wallCrawlerClingsToAWallItTouchesAndClimbsIt() {
		BlockPos at = TestHost.fresh(59);
		double x = at.getX() + 0.5;
		TestHost.run("/effect give dwarfs_tyranny:wall_crawler");
		PacketDistributor.sendToServer(new WallCrawlerMobEffect.SurfaceRequest(Direction.NORTH, false));
		// With no wall in reach the request to cling north is refused, leaving the surface at UP.
		assertEquals(Direction.UP, WallCrawlerMobEffect.surface(player), "no wall to cling to");
		for (int y = 0; y < 3; y++)
			TestHost.run("/setblock " + at.getX() + " " + y + " 1 minecraft:stone");
		// At z 0.69 the player is close enough to the stone column at z 1 to cling to its face.
		TestHost.run("/tp " + x + " 0 0.69");
		PacketDistributor.sendToServer(new WallCrawlerMobEffect.SurfaceRequest(Direction.NORTH, false));
		assertEquals(Direction.NORTH, WallCrawlerMobEffect.surface(player));
		PacketDistributor.sendToServer(new WallCrawlerMobEffect.SurfaceRequest(Direction.UP, false));
		assertEquals(Direction.UP, WallCrawlerMobEffect.surface(player), "let go");
		TestHost.run("/tp " + x + " 0 0.5");
		// Back at z 0.5 and moving toward the wall, the player is climbing at 0.2 a tick after one
		// tick.
		player.setDeltaMovement(0.0, 0.0, 0.3);
		TestHost.run("/tick 1");
		assertEquals(0.2, player.getDeltaMovement().y, 1.0E-6, "climbing the wall it walked into");
		land();
		for (int y = 0; y < 3; y++)
			TestHost.run("/setblock " + at.getX() + " " + y + " 1 minecraft:air");
	}

	/** Ticks until the player stands on the ground again. */
	private void land() {
		// Gives up after 200 ticks even if the player never lands, so the test fails on its own
		// asserts rather than looping forever.
		int ticks = 0;
		do
			TestHost.run("/tick 1");
		while (!player.onGround() && ++ticks < 200);
	}

	/** A hit on the player, once the last hit's invulnerability has worn off. */
	private boolean hitBy(DamageSource source, float amount) {
		// The test reads the result of hurt: false when the hit is refused.
		TestHost.run("/tick 10");
		return player.hurt(source, amount);
	}

	private void endMorph() {
		// The tick after removal lets the form revert before the blocks are cleared.
		player.removeAllEffects();
		TestHost.run("/tick 1");
	}

	@SuppressWarnings("unchecked")
	private static <T extends Entity> T summon(String type, double x, double y, double z) {
		String line = TestHost.run("/summon " + type + " " + x + " " + y + " " + z).get(0);
		// Parses the id from the first /summon output line; the unchecked cast lets callers take
		// it as a LivingEntity or as a plain Entity.
		return (T) TestHost.level().getEntity(Integer.parseInt(line.replaceAll(".* id (\\d+) .*", "$1")));
	}

	private static VanillaGameEvent gameEvent(net.minecraft.core.Holder<GameEvent> event, Entity cause) {
		// Posts on NeoForge's bus with the cause's level, position and context. post returns the
		// event itself, so callers read isCanceled from it.
		return NeoForge.EVENT_BUS.post(new VanillaGameEvent(cause.level(), event, cause.position(), GameEvent.Context.of(cause)));
	}
}
