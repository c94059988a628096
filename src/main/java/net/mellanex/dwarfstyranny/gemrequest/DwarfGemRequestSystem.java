/*
 * Gives dwarf villagers a chance each in-game day to ask for one random gem from the gems tag, and
 * swaps that gem for a weighted random reward when a player hands it over. onEntityTick rolls the
 * daily request, storing the last rolled day in persistent data and the requested item id in the
 * REQUESTED_GEM attachment. onEntityInteract checks the held gem and the player's reputation, then
 * picks a reward from the pool that loadRewards builds from a data-pack JSON through the reload
 * cache. For DwarfIdleMob dwarves it stores an exchange compound that tickExchange plays out over
 * later ticks before throwing the reward; other dwarves drop the reward at once.
 */
package net.mellanex.dwarfstyranny.gemrequest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.mellanex.dwarfstyranny.DwarfsTyrannyServerConfig;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.entity.DwarfIdleMob;
import net.mellanex.dwarfstyranny.entity.DwarfKingEntity;
import net.mellanex.dwarfstyranny.entity.DwarfReputationReaction;
import net.mellanex.dwarfstyranny.entity.DwarfVillagerEntity;
import net.mellanex.dwarfstyranny.network.DwarfsTyrannyModVariables;
import net.mellanex.dwarfstyranny.util.ResourceDataCache;

import org.slf4j.Logger;

/**
 * The class is static-only, so the annotation registers its static handlers on the event bus
 * without an instance.
 */
@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class DwarfGemRequestSystem {
	private static final Logger LOGGER = LogUtils.getLogger();
	/**
	 * Every tick and interaction handler ignores entities outside this tag.
	 */
	public static final TagKey<EntityType<?>> DWARVES = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "dwarves"));
	/**
	 * assignRandomRequest draws from this tag, and a forced request must name an item in it.
	 */
	public static final TagKey<Item> GEMS = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "gems"));
	public static final TagKey<Item> UNCOMMON_GEMS = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "gems/uncommon"));
	/**
	 * getReputationValue turns epic gems into 3, rare gems into 2 and any other gem into 1.
	 */
	public static final TagKey<Item> RARE_GEMS = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "gems/rare"));
	public static final TagKey<Item> EPIC_GEMS = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "gems/epic"));
	/**
	 * Compared against nextFloat(), so roughly one day in ten gives a dwarf a request.
	 */
	public static final float REQUEST_CHANCE_PER_DAY = 0.10F;
	public static final double DEBUG_SEARCH_RADIUS = 16.0D;
	public static final int EXPERIENCE_PER_REPUTATION = 2;

	/**
	 * The tick handler adds the entity id to tickCount, so dwarves with different ids check on
	 * different ticks.
	 */
	private static final int CHECK_INTERVAL = 20;
	/**
	 * A day index is dayTime divided by this, so a day time of 50000 falls on day 2.
	 */
	private static final long DAY_LENGTH = 24000L;
	/**
	 * A missing key reads as Long.MIN_VALUE, which getCurrentDay cannot return, so a dwarf with no
	 * stored day always rolls on its next check.
	 */
	private static final String LAST_ROLLED_DAY = "DwarfsTyrannyGemRequestLastRolledDay";
	/**
	 * This compound holds Gem, Reward, Player and Ticks, and its presence alone marks an exchange
	 * in progress.
	 */
	private static final String EXCHANGE = "DwarfsTyrannyGemExchange";
	/**
	 * Gesture ids go to setReputationGesture, and tickExchange sets the gesture back to 0 when it
	 * finishes.
	 */
	public static final int EAT_GEM = 4;
	public static final int PRESENT_REWARD = 5;
	private static final ResourceLocation REWARDS_FILE = ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "dwarf_gem_rewards/rewards.json");
	/**
	 * Each resource reload rebuilds the pool with loadRewards, and getRandomReward reads it
	 * through get.
	 */
	private static final ResourceDataCache<RewardPool> REWARDS = new ResourceDataCache<>(DwarfGemRequestSystem::loadRewards);

	/**
	 * The cache is itself a reload listener, so it can be registered with the resource reload
	 * system.
	 */
	public static ResourceManagerReloadListener reloadListener() { return REWARDS; }

	private DwarfGemRequestSystem() {
	}

	/**
	 * Exchanges advance on every tick, and only the daily roll below is throttled.
	 */
	@SubscribeEvent
	public static void onEntityTick(EntityTickEvent.Post event) {
		if (!(event.getEntity() instanceof LivingEntity dwarf) || !(dwarf.level() instanceof ServerLevel level) || !dwarf.getType().is(DWARVES)) {
			return;
		}

		if (dwarf instanceof DwarfIdleMob customDwarf && isExchanging(customDwarf)) {
			tickExchange(level, customDwarf);
			return;
		}

		// With id 7, the check passes when tickCount is 13, 33, 53 and so on.
		if ((dwarf.tickCount + dwarf.getId()) % CHECK_INTERVAL != 0) {
			return;
		}

		// Dwarves that are not villagers, and any dwarf while the config disables requests, lose
		// their request here.
		if (!(dwarf instanceof DwarfVillagerEntity) || !DwarfsTyrannyServerConfig.ENABLE_GEM_REQUESTS.get()) {
			clearRequest(dwarf);
			return;
		}

		long today = getCurrentDay(level);
		CompoundTag persistentData = dwarf.getPersistentData();
		long lastRolledDay = persistentData.contains(LAST_ROLLED_DAY) ? persistentData.getLong(LAST_ROLLED_DAY) : Long.MIN_VALUE;
		if (lastRolledDay == today) {
			return;
		}

		// A new day clears yesterday's request before the day is recorded and the roll is made, so
		// an unfulfilled request lasts at most one day.
		clearRequest(dwarf);
		persistentData.putLong(LAST_ROLLED_DAY, today);
		if (dwarf.getRandom().nextFloat() < REQUEST_CHANCE_PER_DAY) {
			assignRandomRequest(dwarf);
		}
	}

	/**
	 * Runs for a specific entity interaction and only acts when the held item's registry id equals
	 * the stored request string.
	 */
	@SubscribeEvent
	public static void onEntityInteract(PlayerInteractEvent.EntityInteractSpecific event) {
		if (!(event.getTarget() instanceof LivingEntity dwarf) || !dwarf.getType().is(DWARVES)) {
			return;
		}

		String requestedGem = DwarfGemRequestSystem.getRequestedGem(dwarf);
		if (requestedGem.isEmpty()) {
			return;
		}

		Player player = event.getEntity();
		ItemStack gemStack = player.getItemInHand(event.getHand());
		ResourceLocation gemId = BuiltInRegistries.ITEM.getKey(gemStack.getItem());
		if (!gemId.toString().equals(requestedGem)) {
			return;
		}

		double reputation = DwarfReputationReaction.getReputation(player);
		// A player at or below -5 reputation is refused by the king, and one at or below -2 by
		// other dwarves. The event is still canceled, so the gem is neither used nor consumed.
		if (reputation <= (dwarf instanceof DwarfKingEntity ? -5 : -2)) {
			if (dwarf instanceof PathfinderMob mob) DwarfReputationReaction.tryRefuseInteraction(mob, player);
			event.setCanceled(true);
			event.setCancellationResult(InteractionResult.SUCCESS);
			return;
		}

		// Cancelling happens before the server-only check below, so both sides treat the matching
		// gem as handled.
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);

		if (!(player instanceof ServerPlayer) || !(dwarf.level() instanceof ServerLevel level)) {
			return;
		}

		// A dwarf that cannot start an exchange leaves the event canceled while the gem and the
		// request stay.
		if (dwarf instanceof DwarfIdleMob customDwarf && !customDwarf.canBeginGemExchange()) return;
		// The value serves both as the reputation gain and as the reward tier: epic gives 3, rare
		// gives 2, and an uncommon gem gives 1, which matches gem_tier "uncommon" entries.
		int value = getReputationValue(gemStack);
		ItemStack reward = getRandomReward(level, dwarf.getRandom(), value);
		// With no reward available, nothing is consumed and the request remains open.
		if (reward.isEmpty()) {
			return;
		}

		// This runs before shrink, so the advancement sees the stack before it can become empty.
		ModAdvancements.gemRequest(player, gemStack);
		if (dwarf instanceof DwarfIdleMob custom) {
			// The gem is copied into the compound before the held stack shrinks, so a stack
			// emptied by shrink cannot change what is stored.
			CompoundTag data = new CompoundTag();
			data.put("Gem", gemStack.copyWithCount(1).save(dwarf.registryAccess()));
			data.put("Reward", reward.save(dwarf.registryAccess()));
			data.putUUID("Player", player.getUUID());
			dwarf.getPersistentData().put(EXCHANGE, data);
			custom.setReputationGift(gemStack.copyWithCount(1));
			custom.setReputationGesture(EAT_GEM);
			custom.getNavigation().stop();
		} else {
			dropReward(level, dwarf, reward);
		}
		// In creative mode (instabuild) the gem is not taken from the hand.
		if (!player.getAbilities().instabuild) {
			gemStack.shrink(1);
		}

		ExperienceOrb.award(level, dwarf.position().add(0.0D, 0.3D, 0.0D), value * EXPERIENCE_PER_REPUTATION);
		spawnHappyParticle(level, dwarf, value);

		DwarfsTyrannyModVariables.PlayerVariables variables = player.getData(DwarfsTyrannyModVariables.PLAYER_VARIABLES);
		// Reputation is clamped to the range -5 to 5, so 4.5 plus an epic gem's 3 gives 5.
		variables.dwarfs_reputation = Mth.clamp(variables.dwarfs_reputation + value, -5.0D, 5.0D);
		variables.markSyncDirty();
		ModAdvancements.reputation(player);
		clearRequest(dwarf);
		level.playSound(null, dwarf.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL, 0.9F, 1.0F + dwarf.getRandom().nextFloat() * 0.15F);
	}

	public static boolean isExchanging(LivingEntity dwarf) { return dwarf.getPersistentData().contains(EXCHANGE); }

	/**
	 * Timeline by stored tick: from 0 to 39 the dwarf shows the gem with the EAT_GEM gesture, and
	 * from 40 it shows the reward with PRESENT_REWARD. On tick 65, or when the dwarf dies, it
	 * throws the reward. The player can be null if the UUID is absent or the player is not in this
	 * level.
	 */
	private static void tickExchange(ServerLevel level, DwarfIdleMob dwarf) {
		CompoundTag data = dwarf.getPersistentData().getCompound(EXCHANGE);
		int ticks = data.getInt("Ticks");
		Player player = data.hasUUID("Player") ? level.getPlayerByUUID(data.getUUID("Player")) : null;
		dwarf.getNavigation().stop();
		if (player != null) dwarf.getLookControl().setLookAt(player, 40F, 40F);
		int gesture = ticks < 40 ? EAT_GEM : PRESENT_REWARD;
		if (dwarf.getReputationGesture() != gesture) dwarf.setReputationGesture(gesture);
		// The displayed gift is re-read from the compound whenever it is empty, and tick 40 swaps
		// it from the gem to the reward.
		if (dwarf.getReputationGift().isEmpty() || ticks == 40) dwarf.setReputationGift(ItemStack.parseOptional(dwarf.registryAccess(), data.getCompound(ticks < 40 ? "Gem" : "Reward")));
		// Eating effects fire on ticks 10, 15, 20, 25, 30 and 35.
		if (ticks >= 10 && ticks < 36 && ticks % 5 == 0) {
			// Places the particles 0.3 blocks along the look direction and 0.2 below eye height.
			Vec3 mouth = dwarf.getLookAngle().scale(0.30D).add(dwarf.getX(), dwarf.getEyeY() - 0.20D, dwarf.getZ());
			level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, dwarf.getReputationGift()), mouth.x, mouth.y, mouth.z, 4, 0.08D, 0.06D, 0.08D, 0.02D);
			dwarf.playSound(SoundEvents.GENERIC_EAT, 0.7F, 0.9F + dwarf.getRandom().nextFloat() * 0.2F);
		}
		if (ticks < 65 && dwarf.isAlive()) {
			data.putInt("Ticks", ticks + 1);
		} else {
			ItemStack reward = ItemStack.parseOptional(dwarf.registryAccess(), data.getCompound("Reward"));
			if (!reward.isEmpty()) {
				// The throw aims horizontally at the player, or along the dwarf's look if no
				// player was found, with a fixed upward speed of 0.2.
				Vec3 direction = player == null ? dwarf.getLookAngle() : player.position().subtract(dwarf.position()).normalize();
				ItemEntity item = new ItemEntity(level, dwarf.getX(), dwarf.getY() + 1.0D, dwarf.getZ(), reward);
				item.setDeltaMovement(direction.x * 0.22D, 0.20D, direction.z * 0.22D);
				item.setDefaultPickUpDelay();
				level.addFreshEntity(item);
			}
			// Removing the compound ends the exchange, so the next tick takes the normal request
			// path.
			dwarf.getPersistentData().remove(EXCHANGE);
			dwarf.setReputationGift(ItemStack.EMPTY);
			dwarf.setReputationGesture(0);
		}
	}

	public static boolean hasRequest(LivingEntity dwarf) {
		return !DwarfGemRequestSystem.getRequestedGem(dwarf).isEmpty();
	}

	/**
	 * Returns an empty string for non-villagers, when requests are disabled, or when the
	 * attachment type is null, so hasRequest is false in each of those cases.
	 */
	public static String getRequestedGem(LivingEntity dwarf) {
		if (!(dwarf instanceof DwarfVillagerEntity) || !DwarfsTyrannyServerConfig.ENABLE_GEM_REQUESTS.get() || DwarfGemRequestAttachments.REQUESTED_GEM == null) {
			return "";
		}

		return dwarf.getExistingData(DwarfGemRequestAttachments.REQUESTED_GEM).orElse("");
	}

	public static void clearRequest(LivingEntity dwarf) {
		if (DwarfGemRequestAttachments.REQUESTED_GEM != null) {
			dwarf.removeData(DwarfGemRequestAttachments.REQUESTED_GEM);
		}

	}

	/**
	 * Picks uniformly from the GEMS tag and returns false if the tag is absent or empty. It does
	 * not touch the rolled-day marker, so callers set that themselves.
	 */
	public static boolean assignRandomRequest(LivingEntity dwarf) {
		if (!(dwarf instanceof DwarfVillagerEntity) || !DwarfsTyrannyServerConfig.ENABLE_GEM_REQUESTS.get()) {
			clearRequest(dwarf);
			return false;
		}

		Optional<Holder<Item>> randomGem = BuiltInRegistries.ITEM.getTag(GEMS).flatMap((gems) -> gems.getRandomElement(dwarf.getRandom()));
		if (randomGem.isEmpty()) {
			return false;
		}

		ResourceLocation gemId = BuiltInRegistries.ITEM.getKey(randomGem.get().value());
		dwarf.setData(DwarfGemRequestAttachments.REQUESTED_GEM, gemId.toString());
		return true;
	}

	public static long getCurrentDay(ServerLevel level) {
		// floorDiv rounds negative day times down, so -1 maps to day -1 rather than 0.
		return Math.floorDiv(level.getDayTime(), DAY_LENGTH);
	}

	public static long getLastRolledDay(LivingEntity dwarf) {
		CompoundTag persistentData = dwarf.getPersistentData();
		return persistentData.contains(LAST_ROLLED_DAY) ? persistentData.getLong(LAST_ROLLED_DAY) : Long.MIN_VALUE;
	}

	/**
	 * Skips the daily chance but marks today as rolled, so the tick handler will not replace the
	 * new request before the next day.
	 */
	public static boolean forceRequestForToday(LivingEntity dwarf) {
		if (!(dwarf.level() instanceof ServerLevel level)) {
			return false;
		}

		clearRequest(dwarf);
		dwarf.getPersistentData().putLong(LAST_ROLLED_DAY, getCurrentDay(level));
		return assignRandomRequest(dwarf);
	}

	/**
	 * Sets a specific gem only after every check passes, including that the item is in the GEMS
	 * tag.
	 */
	public static boolean forceRequestForToday(LivingEntity dwarf, Item gem) {
		if (!(dwarf instanceof DwarfVillagerEntity) || !(dwarf.level() instanceof ServerLevel level) || !dwarf.getType().is(DWARVES) || !DwarfsTyrannyServerConfig.ENABLE_GEM_REQUESTS.get() || !new ItemStack(gem).is(GEMS) || DwarfGemRequestAttachments.REQUESTED_GEM == null) return false;
		dwarf.setData(DwarfGemRequestAttachments.REQUESTED_GEM, BuiltInRegistries.ITEM.getKey(gem).toString());
		dwarf.getPersistentData().putLong(LAST_ROLLED_DAY, getCurrentDay(level));
		return true;
	}

	public static boolean rerollRequestForToday(LivingEntity dwarf) {
		return forceRequestForToday(dwarf);
	}

	/**
	 * Marking today as rolled stops the tick handler from giving a new request until the next day.
	 */
	public static void clearRequestForToday(LivingEntity dwarf) {
		clearRequest(dwarf);
		if (dwarf.level() instanceof ServerLevel level) {
			dwarf.getPersistentData().putLong(LAST_ROLLED_DAY, getCurrentDay(level));
		}
	}

	/**
	 * Uses the same chance as the tick handler but runs right away.
	 */
	public static boolean rollRequestForToday(LivingEntity dwarf) {
		if (!(dwarf.level() instanceof ServerLevel level)) {
			return false;
		}

		clearRequest(dwarf);
		dwarf.getPersistentData().putLong(LAST_ROLLED_DAY, getCurrentDay(level));
		if (dwarf.getRandom().nextFloat() < REQUEST_CHANCE_PER_DAY) {
			return assignRandomRequest(dwarf);
		}

		return false;
	}

	/**
	 * Removing the marker makes the dwarf's next throttled check roll again, even on the same day.
	 */
	public static void resetRequestDay(LivingEntity dwarf) {
		clearRequest(dwarf);
		dwarf.getPersistentData().remove(LAST_ROLLED_DAY);
	}

	private static int getReputationValue(ItemStack stack) {
		// Epic is checked first, so an item in both the epic and rare tags is worth 3.
		if (stack.is(EPIC_GEMS)) {
			return 3;
		} else if (stack.is(RARE_GEMS)) {
			return 2;
		} else {
			return 1;
		}
	}

	/**
	 * Drops a copy 0.25 above the dwarf with no initial motion.
	 */
	private static void dropReward(ServerLevel level, LivingEntity dwarf, ItemStack reward) {
		ItemEntity itemEntity = new ItemEntity(level, dwarf.getX(), dwarf.getY() + 0.25D, dwarf.getZ(), reward.copy());
		itemEntity.setDefaultPickUpDelay();
		itemEntity.setDeltaMovement(0.0D, 0.0D, 0.0D);
		level.addFreshEntity(itemEntity);
	}

	/**
	 * Returns false when no matching particle type is registered, and nothing is shown.
	 */
	public static boolean spawnHappyParticle(ServerLevel level, LivingEntity dwarf, int reputationGain) {
		SimpleParticleType particle = findHappyParticle(reputationGain);
		if (particle == null) {
			return false;
		} else {
			level.sendParticles(
				particle,
				dwarf.getX(),
				dwarf.getY() + dwarf.getBbHeight() + 0.32D,
				dwarf.getZ(),
				1,
				0.0D,
				0.0D,
				0.0D,
				0.0D
			);
			return true;
		}
	}

	private static SimpleParticleType findHappyParticle(int reputationGain) {
		// A gain of 5 is clamped to "happy3". Underscores and hyphens are stripped and case is
		// lowered, so a path like happy_3_particle also matches.
		String expected = "happy" + Mth.clamp(reputationGain, 1, 3);
		for (ResourceLocation id : BuiltInRegistries.PARTICLE_TYPE.keySet()) {
			if (!id.getNamespace().equals("dwarfs_tyranny")) {
				continue;
			}

			String normalizedPath = id.getPath().replace("_", "").replace("-", "").toLowerCase();
			if (!normalizedPath.equals(expected) && !normalizedPath.equals(expected + "particle")) {
				continue;
			}

			// The first registry key that matches and is a SimpleParticleType wins.
			ParticleType<?> type = BuiltInRegistries.PARTICLE_TYPE.get(id);
			if (type instanceof SimpleParticleType simpleType) {
				return simpleType;
			}
		}

		return null;
	}

	/**
	 * Every failure returns an empty pool, which makes getRandomReward return EMPTY, so exchanges
	 * stop without consuming gems.
	 */
	private static RewardPool loadRewards(ResourceManager resourceManager) {
		Optional<Resource> resource = resourceManager.getResource(REWARDS_FILE);
		if (resource.isEmpty()) {
			LOGGER.warn("Missing gem reward file {}. Gem exchanges are unavailable.", REWARDS_FILE);
			return new RewardPool(List.of(), 0);
		}

		try (Reader reader = resource.get().openAsReader()) {
			JsonElement parsed = JsonParser.parseReader(reader);
			if (!parsed.isJsonObject()) {
				LOGGER.warn("Expected a JSON object in gem reward file {}", REWARDS_FILE);
				return new RewardPool(List.of(), 0);
			}

			JsonObject root = parsed.getAsJsonObject();
			if (!root.has("rewards") || !root.get("rewards").isJsonArray()) {
				LOGGER.warn("Missing or invalid 'rewards' array in {}", REWARDS_FILE);
				return new RewardPool(List.of(), 0);
			}

			JsonArray rewardArray = root.getAsJsonArray("rewards");
			List<RewardEntry> entries = new ArrayList<>();
			int totalWeight = 0;
			for (int index = 0; index < rewardArray.size(); index++) {
				JsonElement element = rewardArray.get(index);
				if (!element.isJsonObject()) {
					LOGGER.warn("Ignoring reward entry {} in {}: expected an object", index, REWARDS_FILE);
					continue;
				}

				JsonObject object = element.getAsJsonObject();
				if (!object.has("item")) {
					LOGGER.warn("Ignoring reward entry {} in {}: missing 'item'", index, REWARDS_FILE);
					continue;
				}

				ResourceLocation itemId = ResourceLocation.tryParse(object.get("item").getAsString());
				if (itemId == null || !BuiltInRegistries.ITEM.containsKey(itemId)) {
					LOGGER.warn("Ignoring reward entry {} in {}: unknown item {}", index, REWARDS_FILE, object.get("item"));
					continue;
				}

				// Weight and min are raised to at least 1 and max to at least min, so min 3 with
				// max 1 yields exactly 3.
				int weight = object.has("weight") ? Math.max(1, object.get("weight").getAsInt()) : 1;
				int min = object.has("min") ? Math.max(1, object.get("min").getAsInt()) : 1;
				int max = object.has("max") ? Math.max(min, object.get("max").getAsInt()) : min;
				// Entries without a gem_tier are available for every tier (0)
				int gemTier = object.has("gem_tier") ? switch (object.get("gem_tier").getAsString()) {
					case "uncommon" -> 1;
					case "rare" -> 2;
					case "epic" -> 3;
					default -> throw new IllegalArgumentException("Unknown gem_tier at reward entry " + index);
				} : 0;

				List<RewardEnchantment> enchantments = new ArrayList<>();
				if (object.has("enchantments")) {
					for (Map.Entry<String, JsonElement> entry : object.getAsJsonObject("enchantments").entrySet()) {
						ResourceLocation enchantmentId = ResourceLocation.tryParse(entry.getKey());
						// Only the id and a level of at least 1 are checked here. Whether the
						// enchantment fits the item is checked when a reward is rolled.
						int level = entry.getValue().getAsInt();
						if (enchantmentId == null || level < 1) {
							throw new IllegalArgumentException("Invalid enchantment at reward entry " + index + ": " + entry);
						}
						enchantments.add(new RewardEnchantment(enchantmentId, level));
					}
				}

				Item reward = BuiltInRegistries.ITEM.get(itemId);
				entries.add(new RewardEntry(reward, weight, min, max, gemTier, List.copyOf(enchantments)));
				// addExact throws on int overflow, and that empties the whole pool through the
				// catch.
				totalWeight = Math.addExact(totalWeight, weight);
			}

			if (entries.isEmpty() || totalWeight <= 0) {
				LOGGER.warn("No usable gem rewards in {} (entries: {}, total weight: {})", REWARDS_FILE, entries.size(), totalWeight);
				return new RewardPool(List.of(), 0);
			}

			return new RewardPool(List.copyOf(entries), totalWeight);
		} catch (Exception exception) {
			LOGGER.error("Unable to load gem rewards from {}. Check item, weight, min, max, gem_tier and enchantments fields.", REWARDS_FILE, exception);
			return new RewardPool(List.of(), 0);
		}
	}

	/**
	 * Makes a weighted choice among entries whose tier is 0 or equals gemTier. Example: with A
	 * (tier 0, weight 3), B (tier 2, weight 1) and C (tier 3, weight 5) at tier 2, the total is 4,
	 * so rolls 0 to 2 pick A and roll 3 picks B.
	 */
	public static ItemStack getRandomReward(ServerLevel level, RandomSource random, int gemTier) {
		RewardPool pool = REWARDS.get(level.getServer().getResourceManager());
		List<RewardEntry> entries = pool.entries();
		int totalWeight = 0;
		for (RewardEntry entry : entries) {
			if (entry.gemTier() == 0 || entry.gemTier() == gemTier) {
				totalWeight += entry.weight();
			}
		}
		if (entries.isEmpty() || totalWeight <= 0) {
			return ItemStack.EMPTY;
		}

		try {
			int roll = random.nextInt(totalWeight);
			// Because the roll is always below the filtered total, the loop always ends on a
			// matching entry, and this initial value is replaced.
			RewardEntry selected = entries.getFirst();
			for (RewardEntry candidate : entries) {
				if (candidate.gemTier() == 0 || candidate.gemTier() == gemTier) {
					selected = candidate;
					roll -= candidate.weight();
					if (roll < 0) break;
				}
			}
			int amount = selected.min();
			if (selected.max() > selected.min()) {
				// Gives an inclusive range, so min 2 with max 4 yields 2 plus nextInt(3), that is
				// 2 to 4, before the count is capped at the max stack size.
				amount += random.nextInt(selected.max() - selected.min() + 1);
			}
			ItemStack stack = new ItemStack(selected.item());
			stack.setCount(Math.min(amount, stack.getMaxStackSize()));
			Registry<Enchantment> enchantments = level.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
			List<Holder<Enchantment>> applied = new ArrayList<>();
			for (RewardEnchantment definition : selected.enchantments()) {
				Holder.Reference<Enchantment> holder = enchantments.getHolder(ResourceKey.create(Registries.ENCHANTMENT, definition.id()))
						.orElseThrow(() -> new IllegalArgumentException("Unknown reward enchantment: " + definition.id()));
				// An enchantment that does not fit the item, is above its max level or conflicts
				// with one already applied makes this roll return EMPTY through the catch.
				if (!holder.value().canEnchant(stack) || definition.level() > holder.value().getMaxLevel() || applied.stream().anyMatch(other -> !Enchantment.areCompatible(other, holder))) {
					throw new IllegalArgumentException("Invalid enchantment " + definition.id() + " level " + definition.level() + " for reward " + BuiltInRegistries.ITEM.getKey(selected.item()));
				}
				stack.enchant(holder, definition.level());
				applied.add(holder);
			}
			return stack;
		} catch (Exception exception) {
			LOGGER.error("Unable to select a gem reward from {}", REWARDS_FILE, exception);
			return ItemStack.EMPTY;
		}
	}

	/**
	 * totalWeight sums every entry, while getRandomReward recomputes the sum for each tier.
	 */
	private record RewardPool(List<RewardEntry> entries, int totalWeight) {
	}

	/**
	 * A gemTier of 0 makes the entry available for every gem value.
	 */
	private record RewardEntry(Item item, int weight, int min, int max, int gemTier, List<RewardEnchantment> enchantments) {
	}

	private record RewardEnchantment(ResourceLocation id, int level) {
	}
}
