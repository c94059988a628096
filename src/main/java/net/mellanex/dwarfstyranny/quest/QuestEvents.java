/*
 * Forwards server-side player events to static QuestManager calls, acting only when the relevant
 * entity is a ServerPlayer, so client-side copies of the events do nothing. Kills and block breaks
 * arrive at lowest priority, biome progress is sampled on a fixed tick interval, and cloning hands
 * quest data from the old entity to the new one.
 */
package net.mellanex.dwarfstyranny.quest;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Feeds game events to QuestManager: kills, broken blocks and visited biomes count toward the
 * active quest, and the quest follows the player through death.
 */
@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class QuestEvents {
	/**
	 * The biome under the player is checked once a second.
	 */
	private static final int BIOME_CHECK_INTERVAL = 20;

	/**
	 * Holds only static handlers and is never instantiated.
	 */
	private QuestEvents() {
	}

	/**
	 * LOWEST, so a death that another handler cancels, such as Last Breath's, does not count.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onEntityKilled(LivingDeathEvent event) {
		// The credited entity is the damage source's causing entity, so a shot arrow counts for
		// its shooter, while a kill by a tamed mob or by the environment counts for no one.
		if (event.getSource().getEntity() instanceof ServerPlayer player)
			QuestManager.onEntityKilled(player, event.getEntity());
	}

	/**
	 * LOWEST, so a break that another handler cancels does not count.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onBlockBroken(BlockEvent.BreakEvent event) {
		if (event.getPlayer() instanceof ServerPlayer player)
			QuestManager.onBlockBroken(player, event.getState());
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		// With an interval of 20, a player is checked on ticks 20, 40, 60 and so on of its own
		// tickCount, so different players are sampled at different moments.
		if (event.getEntity() instanceof ServerPlayer player && player.tickCount % BIOME_CHECK_INTERVAL == 0)
			QuestManager.onBiomeTick(player);
	}

	/**
	 * The quest is kept in persistent data, which a new player entity does not inherit.
	 */
	@SubscribeEvent
	public static void onClone(PlayerEvent.Clone event) {
		// Clone fires after a death and after a return from the End alike, and the copy runs for
		// both.
		if (event.getOriginal() instanceof ServerPlayer original && event.getEntity() instanceof ServerPlayer replacement)
			QuestManager.copyQuestData(original, replacement);
	}
}
