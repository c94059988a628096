package net.mellanex.dwarfstyranny.quest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.network.DwarfsTyrannyModVariables;

import org.slf4j.Logger;

public final class QuestManager {
	/**
	 * Key of the player's persistent-data compound that holds the active quest; hasActiveQuest and
	 * getActiveQuest both require it to be a compound tag.
	 */
	public static final String ACTIVE_QUEST_KEY = "DwarfsTyrannyActiveQuest";
	public static final String LAST_COMPLETED_QUEST_KEY = "DwarfsTyrannyLastCompletedQuest";
	/**
	 * Sentinel target for DISCOVER_BIOME quests; onBiomeTick then counts any new biome instead of
	 * a single matching one.
	 */
	public static final ResourceLocation ANY_BIOME = ResourceLocation.parse("dwarfs_tyranny:any_biome");

	private static final Logger LOGGER = LogUtils.getLogger();
	private static final QuestReloadListener RELOAD_LISTENER = new QuestReloadListener();
	/**
	 * Replaced as a whole by the reload listener's apply and never changed in place, so readers
	 * always get one complete list; volatile makes a new list visible to every thread.
	 */
	private static volatile List<QuestDefinition> definitions = List.of();

	private QuestManager() {
	}

	public static SimplePreparableReloadListener<List<QuestDefinition>> reloadListener() {
		return RELOAD_LISTENER;
	}

	public static List<QuestDefinition> definitions() {
		return definitions;
	}

	/**
	 * Refuses when a quest is already active or the id is not among the loaded definitions;
	 * otherwise it rolls a fresh offer with the player's own random and stores it.
	 */
	public static boolean giveCommand(ServerPlayer player, ResourceLocation id) {
		if (hasActiveQuest(player))
			return false;
		QuestDefinition definition = definitions.stream().filter(definitionOption -> definitionOption.id().equals(id)).findFirst().orElse(null);
		if (definition == null)
			return false;
		acceptQuest(player, definition.roll(player.getRandom()));
		player.closeContainer();
		return true;
	}

	/**
	 * Succeeds only if the active quest has this definition id and that definition is still
	 * loaded. It then finishes the quest directly, skipping the progress check and the item
	 * removal that handleOfferClick does.
	 */
	public static boolean completeCommand(ServerPlayer player, ResourceLocation id) {
		CompoundTag active = getActiveQuest(player);
		if (active == null || !id.toString().equals(active.getString("Definition")) || definitions.stream().noneMatch(definition -> definition.id().equals(id)))
			return false;
		finishQuest(player, active, id);
		return true;
	}

	/**
	 * Clears the active quest and also the last-completed id, so the next offer list no longer
	 * excludes that quest.
	 */
	public static void resetCommand(ServerPlayer player) {
		player.getPersistentData().remove(ACTIVE_QUEST_KEY);
		player.getPersistentData().remove(LAST_COMPLETED_QUEST_KEY);
		player.closeContainer();
	}

	/**
	 * Stores a new random long on the king; it is one of the terms in the createOffers seed, so
	 * this changes that king's offers for every player at once.
	 */
	public static void rerollCommand(LivingEntity king) {
		king.getPersistentData().putLong("DwarfsTyrannyQuestReroll", king.getRandom().nextLong());
	}

	public static boolean hasActiveQuest(Player player) {
		return player.getPersistentData().contains(ACTIVE_QUEST_KEY, Tag.TAG_COMPOUND);
	}

	/**
	 * maximumOffers counts the active quest too: with an active quest and a maximum of 3, at most
	 * 2 new offers are added.
	 */
	public static List<QuestOffer> createOffers(ServerPlayer player, LivingEntity king, int maximumOffers) {
		List<QuestOffer> result = new ArrayList<>();
		CompoundTag active = getActiveQuest(player);
		ResourceLocation activeDefinitionId = null;
		if (active != null) {
			QuestOffer activeOffer = toOffer(player, active, true);
			activeDefinitionId = activeOffer.definitionId();
			result.add(activeOffer);
		}

		// Offers stay the same for a player, king and day until the king is rerolled
		long day = player.serverLevel().getDayTime() / 24000L;
		// The player and king UUID halves are mixed in with different rotations, the day is
		// multiplied by a constant, and the king's reroll value is added, so any of these changing
		// gives a different seed.
		long seed = player.getUUID().getMostSignificantBits() ^ Long.rotateLeft(player.getUUID().getLeastSignificantBits(), 17)
				^ king.getUUID().getMostSignificantBits() ^ Long.rotateLeft(king.getUUID().getLeastSignificantBits(), 31)
				^ day * 0x9E3779B97F4A7C15L ^ king.getPersistentData().getLong("DwarfsTyrannyQuestReroll");
		RandomSource random = RandomSource.create(seed);
		List<QuestDefinition> candidates = new ArrayList<>(definitions);
		ResourceLocation excludedId = activeDefinitionId;
		// The active definition is removed so it is not offered twice.
		candidates.removeIf(definition -> definition.id().equals(excludedId));
		ResourceLocation lastCompletedId = ResourceLocation.tryParse(player.getPersistentData().getString(LAST_COMPLETED_QUEST_KEY));
		// The last completed quest is dropped only when some other candidate would remain, so a
		// pool with just that one quest still offers it.
		if (lastCompletedId != null && candidates.stream().anyMatch(definition -> !definition.id().equals(lastCompletedId)))
			candidates.removeIf(definition -> definition.id().equals(lastCompletedId));
		// takeWeighted removes each pick from candidates, so one definition never appears twice
		// and the loop ends when the pool runs out.
		while (result.size() < maximumOffers && !candidates.isEmpty()) {
			QuestDefinition selected = takeWeighted(candidates, random);
			result.add(selected.roll(random));
		}
		return List.copyOf(result);
	}

	/**
	 * With no active quest, a click on any offer accepts it. Otherwise the click must hit the
	 * active offer with the same definition id to try a hand-in; any other offer gets the
	 * already-active message.
	 */
	public static void handleOfferClick(ServerPlayer player, QuestOffer clickedOffer) {
		CompoundTag active = getActiveQuest(player);
		if (active == null) {
			acceptQuest(player, clickedOffer);
			player.sendSystemMessage(Component.translatableWithFallback("message.dwarfs_tyranny.quest.accepted", "Quest accepted: %s", clickedOffer.titleComponent()));
			player.closeContainer();
			return;
		}

		ResourceLocation activeId = ResourceLocation.tryParse(active.getString("Definition"));
		if (clickedOffer.active() && activeId != null && activeId.equals(clickedOffer.definitionId())) {
			int progress = currentProgress(player, active);
			int amount = active.getInt("Amount");
			// For COLLECT quests progress is the current inventory count capped at Amount; for
			// other types it is the stored Progress.
			if (progress < amount) {
				player.sendSystemMessage(Component.translatableWithFallback("message.dwarfs_tyranny.quest.progress", "Quest progress: %s/%s",
						progress, amount));
				player.closeContainer();
				return;
			}

			QuestType type = readType(active);
			// The items are counted again and removed here, because they may have left the
			// inventory since the menu was built; the quest stays active if removal fails.
			if (type == QuestType.COLLECT && !removeItems(player, ResourceLocation.parse(active.getString("Target")), amount)) {
				player.sendSystemMessage(Component.translatableWithFallback("message.dwarfs_tyranny.quest.items_missing", "You no longer have all the requested items."));
				player.closeContainer();
				return;
			}

			finishQuest(player, active, activeId);
			return;
		}

		player.sendSystemMessage(Component.translatableWithFallback("message.dwarfs_tyranny.quest.already_active", "You already have an active quest."));
		player.closeContainer();
	}

	/**
	 * Shared by the hand-in click and the complete command. It adds reputation, records the last
	 * completed id, clears the active quest, drops item rewards and grants advancements.
	 */
	private static void finishQuest(ServerPlayer player, CompoundTag active, ResourceLocation activeId) {
		DwarfsTyrannyModVariables.PlayerVariables variables = player.getData(DwarfsTyrannyModVariables.PLAYER_VARIABLES);
		// The reward is capped at 5 and the total is clamped to the range -5 to 5. For example,
		// reputation 4.0 with reward 3 gives 7, which clamps to 5.
		int reward = Math.min(5, active.getInt("Reward"));
		double oldReputation = variables.dwarfs_reputation;
		variables.dwarfs_reputation = Mth.clamp(variables.dwarfs_reputation + reward, -5.0, 5.0);
		variables.markSyncDirty();
		player.getPersistentData().putString(LAST_COMPLETED_QUEST_KEY, activeId.toString());
		player.getPersistentData().remove(ACTIVE_QUEST_KEY);
		// The reported gain is the actual change after clamping: in the example above round(5.0 -
		// 4.0) = 1, not 3.
		int received = (int) Math.round(variables.dwarfs_reputation - oldReputation);
		dropItemReward(player, active);
		ModAdvancements.reputation(player);
		ModAdvancements.count(player, "reliable_hands", 1.0, 10.0);
		// A missing Difficulty counts as 1; values outside 1 to 4 grant no difficulty advancement.
		switch (active.contains("Difficulty") ? active.getInt("Difficulty") : 1) {
			case 1 -> ModAdvancements.award(player, "easy_work");
			case 2 -> ModAdvancements.award(player, "a_proper_job");
			case 3 -> ModAdvancements.award(player, "hard_labor");
			case 4 -> ModAdvancements.award(player, "legendary_contract");
		}
		player.sendSystemMessage(Component.translatableWithFallback("message.dwarfs_tyranny.quest.reward_received", "Quest completed! +%s reputation", received));
		player.closeContainer();
	}

	public static void abandonQuest(ServerPlayer player, QuestOffer clickedOffer) {
		CompoundTag active = getActiveQuest(player);
		// Only the active offer can be abandoned; the definition check below also rejects a stale
		// offer from a menu opened before the quest changed.
		if (active == null || !clickedOffer.active())
			return;
		ResourceLocation activeId = ResourceLocation.tryParse(active.getString("Definition"));
		if (activeId != null && activeId.equals(clickedOffer.definitionId())) {
			player.getPersistentData().remove(ACTIVE_QUEST_KEY);
			player.sendSystemMessage(Component.translatableWithFallback("message.dwarfs_tyranny.quest.abandoned", "Quest abandoned."));
			player.closeContainer();
		}
	}

	public static void onEntityKilled(ServerPlayer player, LivingEntity killed) {
		ResourceLocation target = BuiltInRegistries.ENTITY_TYPE.getKey(killed.getType());
		increaseProgress(player, QuestType.KILL, target, 1);
	}

	public static void onBlockBroken(ServerPlayer player, BlockState state) {
		ResourceLocation target = BuiltInRegistries.BLOCK.getKey(state.getBlock());
		increaseProgress(player, QuestType.BREAK, target, 1);
	}

	/**
	 * Each biome counts once per quest, tracked by the stored VisitedBiomes list of biome id
	 * strings; with ANY_BIOME every distinct biome adds one progress.
	 */
	public static void onBiomeTick(ServerPlayer player) {
		CompoundTag active = getActiveQuest(player);
		if (active == null || readType(active) != QuestType.DISCOVER_BIOME)
			return;
		ResourceLocation currentBiome = player.serverLevel().getBiome(player.blockPosition()).unwrapKey().map(key -> key.location()).orElse(null);
		if (currentBiome == null)
			return;
		ResourceLocation target = ResourceLocation.tryParse(active.getString("Target"));
		// A missing or unparsable target ends the method, so no progress is made.
		if (target == null || !target.equals(ANY_BIOME) && !target.equals(currentBiome))
			return;

		ListTag visited = active.getList("VisitedBiomes", Tag.TAG_STRING);
		for (int i = 0; i < visited.size(); i++) {
			if (currentBiome.toString().equals(visited.getString(i)))
				return;
		}
		visited.add(StringTag.valueOf(currentBiome.toString()));
		active.put("VisitedBiomes", visited);
		int oldProgress = active.getInt("Progress");
		// Progress is capped at Amount, so more visits after completion leave it unchanged.
		int newProgress = Math.min(active.getInt("Amount"), oldProgress + 1);
		active.putInt("Progress", newProgress);
		// Writes the updated compound back under the active key so the change is kept in the
		// player's data.
		player.getPersistentData().put(ACTIVE_QUEST_KEY, active);
		notifyIfCompleted(player, oldProgress, newProgress, active.getInt("Amount"));
	}

	/**
	 * Copies only the two quest keys, and only when each has the expected tag type; the active
	 * compound is copied as a separate tag.
	 */
	public static void copyQuestData(ServerPlayer original, ServerPlayer replacement) {
		CompoundTag originalData = original.getPersistentData();
		if (originalData.contains(ACTIVE_QUEST_KEY, Tag.TAG_COMPOUND)) {
			replacement.getPersistentData().put(ACTIVE_QUEST_KEY, originalData.getCompound(ACTIVE_QUEST_KEY).copy());
		}
		if (originalData.contains(LAST_COMPLETED_QUEST_KEY, Tag.TAG_STRING)) {
			replacement.getPersistentData().putString(LAST_COMPLETED_QUEST_KEY, originalData.getString(LAST_COMPLETED_QUEST_KEY));
		}
	}

	/**
	 * Stores a snapshot of the offer, so later definition reloads do not change an accepted quest.
	 * "Text" also gets the title as the fallback that toOffer reads when Title or Description is
	 * missing.
	 */
	private static void acceptQuest(ServerPlayer player, QuestOffer offer) {
		CompoundTag quest = new CompoundTag();
		quest.putString("Definition", offer.definitionId().toString());
		quest.putString("Type", offer.type().name());
		quest.putString("Target", offer.target().toString());
		quest.putInt("Amount", offer.amount());
		quest.putInt("Progress", 0);
		quest.putInt("Reward", offer.reward());
		if (offer.hasItemReward()) {
			quest.putString("ItemReward", offer.itemReward().toString());
			quest.putInt("ItemRewardCount", offer.itemRewardCount());
		}
		quest.putInt("Difficulty", offer.difficulty());
		quest.putString("TranslationKey", offer.translationKey());
		quest.putString("Title", offer.title());
		quest.putString("Description", offer.description());
		quest.putString("Text", offer.title());
		quest.put("VisitedBiomes", new ListTag());
		player.getPersistentData().put(ACTIVE_QUEST_KEY, quest);
		ModAdvancements.award(player, "got_a_job_for_me");
	}

	// Treats deepslate ore variants as their regular ore
	private static ResourceLocation normalizeMiningTarget(ResourceLocation target) {
		// For example, minecraft:deepslate_iron_ore becomes minecraft:iron_ore. Ids from other
		// namespaces, or without both the prefix and the suffix, are returned unchanged.
		if (target != null && target.getNamespace().equals("minecraft") && target.getPath().startsWith("deepslate_") && target.getPath().endsWith("_ore"))
			return ResourceLocation.tryParse("minecraft:" + target.getPath().substring("deepslate_".length()));
		return target;
	}

	/**
	 * Shared by the kill and break hooks. It is a no-op unless the active quest has the expected
	 * type and its target equals the event's target, which for BREAK is compared after both are
	 * normalized.
	 */
	private static void increaseProgress(ServerPlayer player, QuestType expectedType, ResourceLocation actualTarget, int amount) {
		CompoundTag active = getActiveQuest(player);
		if (active == null || readType(active) != expectedType)
			return;
		ResourceLocation target = ResourceLocation.tryParse(active.getString("Target"));
		if (expectedType == QuestType.BREAK) {
			target = normalizeMiningTarget(target);
			actualTarget = normalizeMiningTarget(actualTarget);
		}
		if (target == null || !target.equals(actualTarget))
			return;

		int oldProgress = active.getInt("Progress");
		int required = active.getInt("Amount");
		// A completed quest is not raised further, and the completion message is not sent again.
		if (oldProgress >= required)
			return;
		int newProgress = Math.min(required, oldProgress + amount);
		active.putInt("Progress", newProgress);
		player.getPersistentData().put(ACTIVE_QUEST_KEY, active);
		notifyIfCompleted(player, oldProgress, newProgress, required);
	}

	private static void notifyIfCompleted(ServerPlayer player, int oldProgress, int newProgress, int required) {
		// The message is sent only on the step that crosses the requirement, for example 4 to 5 of
		// 5, and not on later calls.
		if (oldProgress < required && newProgress >= required) {
			player.displayClientMessage(Component.translatableWithFallback("message.dwarfs_tyranny.quest.complete", "Quest complete! Return to a Dwarf King."), true);
		}
	}

	private static int currentProgress(ServerPlayer player, CompoundTag active) {
		if (readType(active) == QuestType.COLLECT) {
			ResourceLocation target = ResourceLocation.tryParse(active.getString("Target"));
			return target == null ? 0 : Math.min(active.getInt("Amount"), countItems(player, target));
		}
		return active.getInt("Progress");
	}

	/**
	 * Sums matching stacks over every inventory slot, so a stack split over several slots counts
	 * in full.
	 */
	private static int countItems(ServerPlayer player, ResourceLocation target) {
		Item item = BuiltInRegistries.ITEM.get(target);
		int count = 0;
		for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
			ItemStack stack = player.getInventory().getItem(i);
			if (stack.is(item))
				count += stack.getCount();
		}
		return count;
	}

	private static boolean removeItems(ServerPlayer player, ResourceLocation target, int amount) {
		Item item = BuiltInRegistries.ITEM.get(target);
		// Counts first so nothing is removed unless the whole amount is present.
		if (countItems(player, target) < amount)
			return false;
		int remaining = amount;
		// Takes from the earliest slots first. For example, stacks of 10 and 20 with amount 25
		// give up all 10, then 15, and the loop stops once nothing remains.
		for (int i = 0; i < player.getInventory().getContainerSize() && remaining > 0; i++) {
			ItemStack stack = player.getInventory().getItem(i);
			if (stack.is(item)) {
				int removed = Math.min(remaining, stack.getCount());
				stack.shrink(removed);
				remaining -= removed;
			}
		}
		player.getInventory().setChanged();
		return remaining == 0;
	}

	private static void dropItemReward(ServerPlayer player, CompoundTag active) {
		// Quests with no item reward stored, a bad id, a count of zero or less, or an id that
		// resolves to air give nothing.
		if (!active.contains("ItemReward", Tag.TAG_STRING) || !active.contains("ItemRewardCount", Tag.TAG_INT))
			return;
		ResourceLocation itemId = ResourceLocation.tryParse(active.getString("ItemReward"));
		int remaining = active.getInt("ItemRewardCount");
		if (itemId == null || remaining <= 0)
			return;
		Item item = BuiltInRegistries.ITEM.get(itemId);
		if (item == Items.AIR)
			return;
		int maximumStackSize = new ItemStack(item).getMaxStackSize();
		// The reward is split into stacks of at most the item's stack size, for example 70 with a
		// limit of 64 drops 64 and then 6.
		while (remaining > 0) {
			int droppedCount = Math.min(remaining, maximumStackSize);
			player.drop(new ItemStack(item, droppedCount), false);
			remaining -= droppedCount;
		}
	}

	/**
	 * Rebuilds an offer from the stored compound and fills gaps with defaults: an unknown-quest
	 * id, an air target, difficulty 1, and a translation key built from the id. For example,
	 * dwarfs_tyranny:mine/iron gives quest.dwarfs_tyranny.mine.iron.
	 */
	private static QuestOffer toOffer(ServerPlayer player, CompoundTag active, boolean activeOffer) {
		ResourceLocation definitionId = ResourceLocation.tryParse(active.getString("Definition"));
		ResourceLocation target = ResourceLocation.tryParse(active.getString("Target"));
		if (definitionId == null)
			definitionId = ResourceLocation.parse("dwarfs_tyranny:unknown_quest");
		if (target == null)
			target = ResourceLocation.parse("minecraft:air");
		ResourceLocation itemReward = active.contains("ItemReward", Tag.TAG_STRING) ? ResourceLocation.tryParse(active.getString("ItemReward")) : null;
		int itemRewardCount = active.contains("ItemRewardCount", Tag.TAG_INT) ? Math.max(0, active.getInt("ItemRewardCount")) : 0;
		return new QuestOffer(definitionId, readType(active), target, active.getInt("Amount"), currentProgress(player, active), Math.min(5,
				active.getInt("Reward")), itemReward, itemRewardCount, active.contains("Difficulty", Tag.TAG_INT) ? active.getInt("Difficulty") : 1,
				active.contains("TranslationKey", Tag.TAG_STRING) ? active.getString("TranslationKey") : "quest." + definitionId.getNamespace() + "." + definitionId.getPath().replace('/', '.'),
				active.contains("Title", Tag.TAG_STRING) ? active.getString("Title") : active.getString("Text"), active.contains("Description", Tag.TAG_STRING) ? active.getString("Description") : active.getString("Text"), activeOffer);
	}

	/**
	 * A missing or unrecognised Type string is read as KILL instead of throwing.
	 */
	private static QuestType readType(CompoundTag active) {
		try {
			return QuestType.valueOf(active.getString("Type"));
		} catch (IllegalArgumentException exception) {
			return QuestType.KILL;
		}
	}

	private static CompoundTag getActiveQuest(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		return data.contains(ACTIVE_QUEST_KEY, Tag.TAG_COMPOUND) ? data.getCompound(ACTIVE_QUEST_KEY) : null;
	}

	/**
	 * Picks with probability in proportion to weight and removes the pick from the list. For
	 * example, with weights 3 and 1 (total 4), rolls 0 to 2 pick the first; roll 3 becomes 0 after
	 * the first, then -1 after the second, so the second is picked.
	 */
	private static QuestDefinition takeWeighted(List<QuestDefinition> candidates, RandomSource random) {
		int totalWeight = 0;
		for (QuestDefinition candidate : candidates)
			totalWeight += candidate.weight();
		int roll = random.nextInt(totalWeight);
		for (int i = 0; i < candidates.size(); i++) {
			QuestDefinition candidate = candidates.get(i);
			roll -= candidate.weight();
			if (roll < 0) {
				candidates.remove(i);
				return candidate;
			}
		}
		// Reached only if no weight brought the roll below zero; it returns the last candidate.
		return candidates.remove(candidates.size() - 1);
	}

	private static final class QuestReloadListener extends SimplePreparableReloadListener<List<QuestDefinition>> {
		@Override
		protected List<QuestDefinition> prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
			List<QuestDefinition> loaded = new ArrayList<>();
			Map<ResourceLocation, Resource> resources = resourceManager.listResources("quests", location -> location.getPath().endsWith(".json"));
			resources.entrySet().stream().sorted(Map.Entry.comparingByKey(Comparator.comparing(ResourceLocation::toString))).forEach(entry -> {
				ResourceLocation fileId = entry.getKey();
				String path = fileId.getPath();
				// The "quests/" prefix and ".json" suffix are removed, for example
				// quests/mine/iron.json becomes the id path mine/iron.
				String questPath = path.substring("quests/".length(), path.length() - ".json".length());
				ResourceLocation questId = ResourceLocation.fromNamespaceAndPath(fileId.getNamespace(), questPath);
				try (Reader reader = entry.getValue().openAsReader()) {
					JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
					loaded.add(QuestDefinition.fromJson(questId, json));
				} catch (Exception exception) {
					LOGGER.error("Could not load dwarf quest {}", fileId, exception);
				}
			});
			return List.copyOf(loaded);
		}

		@Override
		protected void apply(List<QuestDefinition> loaded, ResourceManager resourceManager, ProfilerFiller profiler) {
			QuestManager.definitions = loaded;
			LOGGER.info("Loaded {} dwarf quest definitions", loaded.size());
		}
	}
}
