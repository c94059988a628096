/*
 * Event subscribers for more deepbrew effects: elastic falls, spectral step, molten blood, wall
 * crawling and stone stomach. Spectral step and molten blood answer damage through
 * onIncomingDamage. Stone eating works by briefly turning a stone stack into food, with a FOOD
 * component and a custom-data marker, then starting item use. The stop and finish handlers remove
 * both again, so the stone only counts as food while it is being eaten. Effect visuals go out as
 * payloads to every player within 96 blocks.
 */
package net.mellanex.dwarfstyranny.potion;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModMobEffects;
import net.mellanex.dwarfstyranny.network.DeepbrewEffectVisualPayload;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class DeepbrewEffectEvents {
	/**
	 * Key of the boolean marker in custom data that tells a stone made edible here apart from any
	 * other item with a food component.
	 */
	private static final String STONE_FOOD_MARKER = "DwarfsTyrannyStoneStomachFood";
	/**
	 * One nutrition point, no saturation, and always edible, so a stone can be eaten even when the
	 * hunger bar is full.
	 */
	private static final FoodProperties STONE_FOOD = new FoodProperties.Builder().nutrition(1).saturationModifier(0.0F).alwaysEdible().build();

	private DeepbrewEffectEvents() {}

	@SubscribeEvent
	public static void onLivingFall(LivingFallEvent event) {
		LivingEntity entity = event.getEntity();
		MobEffectInstance elastic = entity.getEffect(DwarfsTyrannyModMobEffects.ELASTIC_BODY);
		if (elastic == null)
			return;
		float fallDistance = event.getDistance();
		// Any fall under elastic body is cancelled, so it never deals fall damage, even when it is
		// too short to bounce or the entity is sneaking.
		event.setCanceled(true);
		entity.fallDistance = 0.0F;
		if (fallDistance < 2.0F || entity.isShiftKeyDown())
			return;

		double dropBonus = 1.0 + elastic.getAmplifier() * 0.1;
		// Example: a 10-block fall at amplifier 0 gives (0.14 + 0.9) × 1.0 = 1.04. At amplifier 2
		// it gives 1.04 × 1.2 = 1.248. Long falls are capped at 1.5.
		double upward = Math.min(1.5, (0.14 + fallDistance * 0.09) * dropBonus);
		Vec3 motion = entity.getDeltaMovement();
		entity.setDeltaMovement(motion.x, upward, motion.z);
		entity.hasImpulse = true;
		entity.hurtMarked = true;
		if (entity.level() instanceof ServerLevel level) {
			sendVisual(level, entity.position(), DeepbrewEffectVisualPayload.elasticBounce(entity, (float) upward, level.getGameTime() * 149L + entity.getId() * 61L));
			entity.level().playSound(null, entity.blockPosition(), SoundEvents.SLIME_BLOCK_FALL, SoundSource.PLAYERS, 0.8F, 0.9F + entity.getRandom().nextFloat() * 0.2F);
		}
	}

	@SubscribeEvent(priority = EventPriority.LOW)
	public static void onIncomingDamage(LivingIncomingDamageEvent event) {
		// Low priority lets earlier handlers, such as the spectral-state cancel, run first, and
		// hits they already cancelled are ignored here.
		if (event.isCanceled())
			return;
		LivingEntity entity = event.getEntity();
		// If all sixteen teleport tries fail, the projectile hits as normal.
		if (event.getSource().is(DamageTypeTags.IS_PROJECTILE) && entity.hasEffect(DwarfsTyrannyModMobEffects.SPECTRAL_STEP) && randomTeleport(entity)) {
			event.setCanceled(true);
			return;
		}

		MobEffectInstance molten = entity.getEffect(DwarfsTyrannyModMobEffects.MOLTEN_BLOOD);
		if (molten == null || event.getSource().is(DamageTypeTags.IS_PROJECTILE) || event.getSource().is(DamageTypeTags.IS_EXPLOSION))
			return;
		Entity direct = event.getSource().getDirectEntity();
		Entity attacker = event.getSource().getEntity();
		// Only direct melee from a living attacker within 6 blocks (36 is 6 squared) counts. A
		// thrown or shot hit has a different direct entity.
		if (direct != attacker || !(attacker instanceof LivingEntity livingAttacker) || livingAttacker == entity || livingAttacker.distanceToSqr(entity) > 36.0)
			return;
		// Example: amplifier 1 sets the attacker on fire for 4 + 2 = 6 seconds.
		livingAttacker.igniteForSeconds(4.0F + molten.getAmplifier() * 2.0F);
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		Player player = event.getEntity();
		if (!player.level().isClientSide() && player.hasEffect(DwarfsTyrannyModMobEffects.MOLTEN_BLOOD) && player.isInWaterOrBubble())
			extinguishMoltenBlood(player);

		MobEffectInstance crawler = player.getEffect(DwarfsTyrannyModMobEffects.WALL_CRAWLER);
		// Runs on both sides, since there is no side check here. Climbing needs a wall contact
		// this tick and ends when the player flies, glides, swims or sneaks.
		if (crawler == null || player.getAbilities().flying || player.isSpectator() || player.isFallFlying() || player.isInWaterOrBubble() || player.isShiftKeyDown() || !player.horizontalCollision)
			return;
		// Example: amplifier 0 climbs at 0.20 and amplifier 3 at 0.32. Amplifier 4 would give 0.36
		// but is capped at 0.35.
		double climbSpeed = Math.min(0.35, 0.20 + crawler.getAmplifier() * 0.04);
		Vec3 motion = player.getDeltaMovement();
		// Max keeps a faster upward motion, for example from a jump, instead of slowing it down.
		player.setDeltaMovement(motion.x, Math.max(motion.y, climbSpeed), motion.z);
		player.fallDistance = 0.0F;
		player.hasImpulse = true;
	}

	@SubscribeEvent
	public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
		if (startEatingStone(event.getEntity(), event.getHand(), event.getItemStack())) {
			// sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
			// server. Cancelling stops the usual right-click handling.
			event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide()));
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		// The block path is needed too, because a stone used on a block would otherwise take the
		// block-click route, for example placing it.
		if (startEatingStone(event.getEntity(), event.getHand(), event.getItemStack())) {
			event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide()));
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onStoneEatingStopped(LivingEntityUseItemEvent.Stop event) {
		if (!isPreparedStone(event.getItem()))
			return;
		clearStoneFood(event.getItem());
		// The stack in use can be a different object from the event's stack, so both are cleared
		// to leave no food component behind.
		clearStoneFood(event.getEntity().getUseItem());
	}

	@SubscribeEvent
	public static void onStoneEaten(LivingEntityUseItemEvent.Finish event) {
		if (!isPreparedStone(event.getItem()))
			return;
		ItemStack result = event.getResultStack();
		if (!result.isEmpty()) {
			// The leftover stack after a bite keeps its tags, so the food component is removed
			// before it goes back to the player.
			clearStoneFood(result);
			event.setResultStack(result);
		}
		if (!event.getEntity().level().isClientSide())
			event.getEntity().hurt(event.getEntity().damageSources().magic(), 1.0F);
	}

	private static boolean startEatingStone(Player player, InteractionHand hand, ItemStack stack) {
		// Stacks that already have a food component are left alone, which covers real food and
		// stones already prepared. A player already using an item also cannot start.
		if (player.isShiftKeyDown() || player.isUsingItem() || !player.hasEffect(DwarfsTyrannyModMobEffects.STONE_STOMACH) || !stack.is(Tags.Items.STONES) || stack.has(DataComponents.FOOD))
			return false;
		stack.set(DataComponents.FOOD, STONE_FOOD);
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(STONE_FOOD_MARKER, true));
		player.startUsingItem(hand);
		return true;
	}

	private static boolean isPreparedStone(ItemStack stack) {
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		// A missing custom-data component or a missing marker both count as not prepared.
		return data != null && data.copyTag().getBoolean(STONE_FOOD_MARKER);
	}

	private static void clearStoneFood(ItemStack stack) {
		// Only prepared stones are stripped, so a real food item passed in here keeps its food
		// component.
		if (stack.isEmpty() || !isPreparedStone(stack))
			return;
		stack.remove(DataComponents.FOOD);
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.remove(STONE_FOOD_MARKER));
	}

	private static void extinguishMoltenBlood(Player player) {
		if (!(player.level() instanceof ServerLevel level))
			return;
		level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + player.getBbHeight() * 0.5, player.getZ(), 28, player.getBbWidth() * 0.55, player.getBbHeight() * 0.4, player.getBbWidth() * 0.55, 0.04);
		level.playSound(null, player.blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 1.0F, 0.8F + player.getRandom().nextFloat() * 0.3F);
		player.removeEffect(DwarfsTyrannyModMobEffects.MOLTEN_BLOOD);
	}

	private static boolean randomTeleport(LivingEntity entity) {
		if (!(entity.level() instanceof ServerLevel level))
			return false;
		double oldX = entity.getX();
		double oldY = entity.getY();
		double oldZ = entity.getZ();
		// The rider is dismounted first, since teleport leaves a mounted entity riding in place.
		if (entity.isPassenger())
			entity.stopRiding();
		for (int i = 0; i < 16; i++) {
			double x = oldX + (entity.getRandom().nextDouble() - 0.5) * 16.0;
			// Each try lands within ±8 blocks horizontally and -8 to +7 vertically, clamped to the
			// level's buildable height.
			double y = Mth.clamp(oldY + entity.getRandom().nextInt(16) - 8.0, level.getMinBuildHeight(), level.getMinBuildHeight() + level.getLogicalHeight() - 1);
			double z = oldZ + (entity.getRandom().nextDouble() - 0.5) * 16.0;
			// The final true argument makes the teleport show the usual teleport particles. A
			// failed landing spot moves on to the next of the sixteen tries.
			if (entity.randomTeleport(x, y, z, true)) {
				SoundSource source = entity instanceof Player ? SoundSource.PLAYERS : SoundSource.NEUTRAL;
				level.playSound(null, oldX, oldY, oldZ, SoundEvents.CHORUS_FRUIT_TELEPORT, source, 1.0F, 1.0F);
				level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.CHORUS_FRUIT_TELEPORT, source, 1.0F, 1.0F);
				entity.fallDistance = 0.0F;
				Vec3 start = new Vec3(oldX, oldY, oldZ);
				Vec3 end = entity.position();
				// The visual is centred halfway between the start and end so it reaches players
				// near either point.
				sendVisual(level, start.add(end).scale(0.5), DeepbrewEffectVisualPayload.spectralStep(entity, start, end, level.getGameTime() * 211L + entity.getId() * 83L));
				return true;
			}
		}
		return false;
	}

	private static void sendVisual(ServerLevel level, Vec3 center, DeepbrewEffectVisualPayload payload) {
		// The excluded player is null, so every player in range gets the payload, including the
		// one affected.
		PacketDistributor.sendToPlayersNear(level, null, center.x, center.y, center.z, 96.0, payload);
	}
}
