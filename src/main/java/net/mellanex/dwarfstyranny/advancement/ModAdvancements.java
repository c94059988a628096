/*
 * Awards the mod's "progression/" advancements from gameplay hooks and NeoForge events. Counted
 * and collected progress lives in a compound inside the player's persistent data. Machines credit
 * their owner, who is found in the block entity's data or in AdvancementWorldData, and credits for
 * offline owners are queued there. Each earned progression advancement cascades into root, the
 * engineering advancement and three umbrella advancements whose criteria are named after other
 * advancement paths. On login the queued credits are delivered and these derived criteria are
 * rebuilt from the player's current state.
 */
package net.mellanex.dwarfstyranny.advancement;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.AnvilRepairEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.mellanex.dwarfstyranny.block.AirExtractorBlock;
import net.mellanex.dwarfstyranny.block.BridgerBlock;
import net.mellanex.dwarfstyranny.block.EngravingTableBlock;
import net.mellanex.dwarfstyranny.block.MythrilFurnaceBlock;
import net.mellanex.dwarfstyranny.block.MythrilTankBlock;
import net.mellanex.dwarfstyranny.block.PropulserBlock;
import net.mellanex.dwarfstyranny.block.SeparatorBlock;
import net.mellanex.dwarfstyranny.block.entity.MythrilFurnaceBlockEntity;
import net.mellanex.dwarfstyranny.deepbrew.DeepbrewInfusionManager;
import net.mellanex.dwarfstyranny.entity.DwarfGuardEntity;
import net.mellanex.dwarfstyranny.gas.GasColumn;
import net.mellanex.dwarfstyranny.network.DwarfsTyrannyModVariables;
import net.mellanex.dwarfstyranny.petrock.PetRockBlockItem;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class ModAdvancements {
	private static final String DATA = "DwarfsTyrannyAdvancements";
	/**
	 * Key under which own writes a machine's owner UUID into its block entity data, read back by
	 * machine.
	 */
	public static final String OWNER = "DwarfsTyrannyAdvancementOwner";
	private static final String PREFIX = "progression/";
	/**
	 * Maps an advancement path to the criterion it grants in they_have_a_system_for_everything.
	 */
	private static final Map<String, String> ENGINEERING = Map.of("gas_gas_gas", "gas", "mind_the_gap", "bridger", "rails_are_optional", "rail",
			"spin_to_win", "separator", "ancient_engineering", "chest", "runic_furnace", "furnace", "wake_up_little_guy", "golem");

	private ModAdvancements() {}

	public static ResourceLocation id(String path) {
		return ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", path);
	}

	/**
	 * Creates the progress compound on first use, so writes through the returned tag persist on
	 * the player.
	 */
	private static CompoundTag data(ServerPlayer player) {
		var persistent = player.getPersistentData();
		if (!persistent.contains(DATA)) persistent.put(DATA, new CompoundTag());
		return persistent.getCompound(DATA);
	}

	public static void award(Entity entity, String path) {
		if (entity instanceof ServerPlayer player) criterion(player, path, "done");
	}

	/**
	 * An id with no loaded advancement does nothing.
	 */
	public static void criterion(ServerPlayer player, String path, String criterion) {
		var advancement = player.server.getAdvancements().get(id(PREFIX + path));
		if (advancement != null) player.getAdvancements().award(advancement, criterion);
	}

	public static boolean done(ServerPlayer player, String path) {
		var advancement = player.server.getAdvancements().get(id(PREFIX + path));
		return advancement != null && player.getAdvancements().getOrStartProgress(advancement).isDone();
	}

	/**
	 * Thresholds overlap. For example, reputation 6 awards both mind_your_reputation and
	 * friend_of_the_dwarves, and -5 awards only enemy_of_the_mountain.
	 */
	public static void reputation(Entity entity) {
		if (!(entity instanceof ServerPlayer player)) return;
		double value = player.getData(DwarfsTyrannyModVariables.PLAYER_VARIABLES).dwarfs_reputation;
		if (value > 0.0D) award(player, "mind_your_reputation");
		if (value >= 5.0D) award(player, "friend_of_the_dwarves");
		if (value <= -5.0D) award(player, "enemy_of_the_mountain");
	}

	public static void count(Entity entity, String path, double amount, double target) {
		// Once the advancement is done, stored totals stop changing. Zero or negative amounts are
		// ignored.
		if (!(entity instanceof ServerPlayer player) || amount <= 0.0D || done(player, path)) return;
		var data = data(player);
		// The total is clamped to target. For example, a stored 99.5 plus 2 with target 100 stores
		// 100 and awards.
		double total = Math.min(target, data.getDouble(path) + amount);
		data.putDouble(path, total);
		if (total >= target) award(player, path);
	}

	private static void collect(ServerPlayer player, String advancement, ResourceLocation item, Collection<ResourceLocation> required) {
		// An empty required list never awards, so a missing or empty tag blocks the advancement.
		if (done(player, advancement) || required.isEmpty() || !required.contains(item)) return;
		var data = data(player);
		var seen = data.getCompound(advancement);
		seen.putBoolean(item.toString(), true);
		data.put(advancement, seen);
		if (required.stream().allMatch(entry -> seen.getBoolean(entry.toString()))) award(player, advancement);
	}

	private static Collection<ResourceLocation> items(String tagPath) {
		// Resolves a mod item tag to registry ids, or to an empty list when the tag does not
		// exist.
		return BuiltInRegistries.ITEM.getTag(TagKey.create(net.minecraft.core.registries.Registries.ITEM, id(tagPath)))
			.map(tag -> tag.stream().map(item -> BuiltInRegistries.ITEM.getKey(item.value())).toList()).orElse(List.of());
	}

	public static void inventoryChanged(ServerPlayer player, ItemStack stack) {
		if (stack.isEmpty() || done(player, "pocket_full_of_rocks")) return;
		if (stack.is(TagKey.create(net.minecraft.core.registries.Registries.ITEM, id("gems"))))
			collect(player, "pocket_full_of_rocks", BuiltInRegistries.ITEM.getKey(stack.getItem()), items("gems"));
	}

	public static void rune(Entity entity, ItemStack stack, String kind) {
		if (!(entity instanceof ServerPlayer player)) return;
		// Furnace runes come from testing every registered item with isRune. Other kinds read the
		// "<kind>_runes" tag, so any kind other than chest or furnace counts as a companion rune.
		var runes = kind.equals("furnace") ? BuiltInRegistries.ITEM.stream().filter(item -> MythrilFurnaceBlockEntity.isRune(new ItemStack(item))).map(BuiltInRegistries.ITEM::getKey).toList() : items(kind + "_runes");
		var item = BuiltInRegistries.ITEM.getKey(stack.getItem());
		if (stack.isEmpty() || !runes.contains(item)) return;
		String first = switch (kind) {
			case "chest" -> "ancient_engineering";
			case "furnace" -> "runic_furnace";
			default -> "runic_companion";
		};
		String all = switch (kind) {
			case "chest" -> "fully_enchanted_storage";
			case "furnace" -> "fully_enchanted_furnace";
			default -> "fully_enchanted_companion";
		};
		award(player, first);
		// The umbrella criterion is named after the rune's item path.
		criterion(player, all, item.getPath());
	}

	public static void brewed(ServerPlayer player, ResourceLocation ingredient) {
		// The required set is built by testing every registered item against the level's infusion
		// ingredients on each call.
		collect(player, "master_brewer", ingredient,
				BuiltInRegistries.ITEM.stream().filter(item -> DeepbrewInfusionManager.isIngredient(player.serverLevel(), new ItemStack(item))).map(BuiltInRegistries.ITEM::getKey).toList());
	}

	public static void gemRequest(Entity entity, ItemStack stack) {
		award(entity, "a_dwarf_in_need");
		String[] tiers = {"uncommon", "rare", "epic"};
		String[] paths = {"shiny_enough", "now_were_talking", "a_kings_ransom"};
		// Tiers are checked independently, so a stack in several tier tags earns each of them.
		for (int i = 0; i < tiers.length; i++) if (stack.is(TagKey.create(net.minecraft.core.registries.Registries.ITEM, id("gems/" + tiers[i])))) award(entity, paths[i]);
	}

	public static void nearby(Level level, BlockPos pos, double radius, String path) {
		if (!(level instanceof ServerLevel server)) return;
		// Compares squared distance from the block centre. For example, radius 8 means within 64.
		// Spectators are excluded.
		for (var player : server.players()) if (!player.isSpectator() && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= radius * radius) award(player, path);
	}

	public static void own(BlockEntity block, Player player) {
		if (block != null && player instanceof ServerPlayer) {
			block.getPersistentData().putUUID(OWNER, player.getUUID());
			block.setChanged();
		}
	}

	/**
	 * The owner is looked up first in the block entity's data and then in world ownership, which
	 * is where bridgers are recorded. The award goes through credit, so offline owners receive it
	 * later. Unowned machines award the nearest player within 8 blocks.
	 */
	public static void machine(Level level, BlockPos pos, String path) {
		if (!(level instanceof ServerLevel server)) return;
		var block = level.getBlockEntity(pos);
		var owner = block != null && block.getPersistentData().hasUUID(OWNER) ? block.getPersistentData().getUUID(OWNER) : AdvancementWorldData.get(server).owner(pos);
		if (owner != null) AdvancementWorldData.get(server).credit(server, owner, path, "");
		else if (server.getNearestPlayer(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, 8.0D, false) instanceof ServerPlayer player)
			award(player, path);
	}

	@SubscribeEvent
	public static void placed(BlockEvent.EntityPlaceEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		var block = event.getPlacedBlock().getBlock();
		if (block instanceof AirExtractorBlock || block instanceof MythrilTankBlock || block instanceof SeparatorBlock
				|| block instanceof MythrilFurnaceBlock || block instanceof PropulserBlock || block instanceof EngravingTableBlock)
			own(player.level().getBlockEntity(event.getPos()), player);
		if (block instanceof BridgerBlock) AdvancementWorldData.get(player.serverLevel()).own(event.getPos(), player.getUUID());
		// A column of 4 or more tank blocks counts, including the one just placed.
		if (block instanceof MythrilTankBlock && GasColumn.at(player.level(), event.getPos()).blocks().size() >= 4) award(player, "more_tank_than_house");
	}

	/**
	 * Also receives cancelled interactions, so meeting a mob still counts when another handler
	 * blocks the interaction. The criterion is the entity type path.
	 */
	@SubscribeEvent(receiveCanceled = true)
	public static void met(PlayerInteractEvent.EntityInteract event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		var key = BuiltInRegistries.ENTITY_TYPE.getKey(event.getTarget().getType());
		if (key.getNamespace().equals("dwarfs_tyranny")) criterion(player, "meet_the_locals", key.getPath());
	}

	@SubscribeEvent
	public static void killed(LivingDeathEvent event) {
		// getEntity is the responsible entity, so a player's projectile also counts.
		if (event.getEntity() instanceof DwarfGuardEntity && event.getSource().getEntity() instanceof ServerPlayer player
				&& player.getData(DwarfsTyrannyModVariables.PLAYER_VARIABLES).dwarfs_reputation < 0.0D)
			award(player, "you_asked_for_this");
	}

	@SubscribeEvent
	public static void renamed(AnvilRepairEvent event) {
		var output = event.getOutput();
		// Requires a custom name on the output that differs from the left input's name, so an
		// unchanged name does not count.
		if (output.getItem() instanceof PetRockBlockItem && output.has(DataComponents.CUSTOM_NAME)
				&& !Objects.equals(output.get(DataComponents.CUSTOM_NAME), event.getLeft().get(DataComponents.CUSTOM_NAME)))
			award(event.getEntity(), "this_is_my_rock_there_are_many_like_it");
	}

	@SubscribeEvent
	public static void earned(AdvancementEvent.AdvancementEarnEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		var id = event.getAdvancement().id();
		if (!id.getNamespace().equals("dwarfs_tyranny") || !id.getPath().startsWith(PREFIX)) return;
		String path = id.getPath().substring(PREFIX.length());
		// root itself is excluded so it does not grant itself.
		if (!path.equals("root")) award(player, "root");
		if (ENGINEERING.containsKey(path)) criterion(player, "they_have_a_system_for_everything", ENGINEERING.get(path));
		criterion(player, "armed_to_the_teeth", path);
		criterion(player, "dwarven_infrastructure", path);
		criterion(player, "master_of_dwarfs_tyranny", path);
	}

	@SubscribeEvent
	public static void clone(PlayerEvent.Clone event) {
		// Copies progress to the new player object when it replaces the old one. The copy keeps
		// the two from sharing one tag.
		event.getEntity().getPersistentData().put(DATA, event.getOriginal().getPersistentData().getCompound(DATA).copy());
	}

	/**
	 * Turns any item map stored under a fully_enchanted_* path into criteria named by each id's
	 * path, then removes the map so it is processed once. Keys that do not parse are skipped.
	 */
	private static void migrateRunes(ServerPlayer player) {
		var saved = data(player);
		for (String path : List.of("fully_enchanted_storage", "fully_enchanted_furnace", "fully_enchanted_companion")) {
			var advancement = player.server.getAdvancements().get(id(PREFIX + path));
			if (advancement == null || !saved.contains(path)) continue;
			var seen = saved.getCompound(path);
			for (String key : seen.getAllKeys()) {
				var resource = ResourceLocation.tryParse(key);
				if (resource != null && seen.getBoolean(key)) criterion(player, path, resource.getPath());
			}
			saved.remove(path);
		}
	}

	@SubscribeEvent
	public static void login(PlayerEvent.PlayerLoggedInEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		// Queued credits from every level are delivered first, so the scans below see their
		// results.
		for (var level : player.server.getAllLevels()) AdvancementWorldData.get(level).deliver(player);
		reputation(player);
		for (int i = 0; i < player.getInventory().getContainerSize(); i++) inventoryChanged(player, player.getInventory().getItem(i));
		migrateRunes(player);
		// Rebuilds root and engineering criteria from progression advancements that are already
		// complete.
		for (var advancement : player.server.getAdvancements().getAllAdvancements()) {
			if (!advancement.id().getNamespace().equals("dwarfs_tyranny") || !advancement.id().getPath().startsWith(PREFIX)
					|| !player.getAdvancements().getOrStartProgress(advancement).isDone()) continue;
			String path = advancement.id().getPath().substring(PREFIX.length());
			if (!path.equals("root")) award(player, "root");
			if (ENGINEERING.containsKey(path)) criterion(player, "they_have_a_system_for_everything", ENGINEERING.get(path));
		}
		// Each umbrella criterion is named after another advancement path. It is granted if that
		// advancement is done and revoked otherwise, so it mirrors the current state.
		for (String path : List.of("armed_to_the_teeth", "dwarven_infrastructure", "master_of_dwarfs_tyranny")) {
			var advancement = player.server.getAdvancements().get(id(PREFIX + path));
			if (advancement == null) continue;
			for (String criterion : advancement.value().criteria().keySet()) {
				if (done(player, criterion)) criterion(player, path, criterion);
				else player.getAdvancements().revoke(advancement, criterion);
			}
		}
	}
}
