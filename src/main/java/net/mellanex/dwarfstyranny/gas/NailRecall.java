/*
 * Recalls a player's deployed nails and keeps the shared magazine in step with nails joining and
 * leaving server levels. recall works from the magazine's deployed set, and joined rejects
 * recalled or expired nails while registering the rest. left recovers recalling nails unloaded
 * with their chunk and frees the slot of destroyed ones. NAILS indexes loaded nail ids by level
 * and shooter.
 */
package net.mellanex.dwarfstyranny.gas;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.mellanex.dwarfstyranny.entity.NailProjectileEntity;
import net.mellanex.dwarfstyranny.network.NailRecallArrivalPayload;

/** Tracks loaded nails and recalls them to their shooter. */
@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class NailRecall {
	private static final Map<ServerLevel, Map<java.util.UUID, Set<java.util.UUID>>> NAILS = new HashMap<>();

	public static int recall(ServerPlayer player, InteractionHand hand) {
		NailMagazine magazine = NailMagazine.get(player.serverLevel());
		int returning = 0; boolean offline = false;
		Set<java.util.UUID> launchedTargets = new HashSet<>();
		for (java.util.UUID nailId : magazine.deployed(player.getUUID(), player.server.overworld().getGameTime())) {
			// A nail already recalling still counts as returning. launchedTargets is shared across
			// every startRecall call in this pass.
			if (player.serverLevel().getEntity(nailId) instanceof NailProjectileEntity nail && nail.isAlive()) {
				if (nail.recalling() || nail.startRecall(player, hand, launchedTargets))
					returning++;
			} else if (magazine.recover(player.getUUID(), nailId)) {
				for (ServerLevel level : player.server.getAllLevels()) {
					if (level.getEntity(nailId) instanceof NailProjectileEntity offlineNail)
						offlineNail.discard();
				}
				returning++; offline = true;
			}
		}
		// One arrival payload covers all the settled nails.
		if (offline)
			PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new NailRecallArrivalPayload(player.getId(), hand));
		if (returning > 0) {
			player.level().playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
					SoundSource.PLAYERS, 0.7F, 0.65F);
		}
		return returning;
	}

	@SubscribeEvent
	public static void joined(EntityJoinLevelEvent event) {
		if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof NailProjectileEntity nail) || nail.shooterId() == null)
			return;
		NailMagazine magazine = NailMagazine.get(level);
		// A recalled nail, or one whose expiry has passed in overworld time, leaves the magazine
		// and has its join cancelled, so a stale copy never reappears.
		if (magazine.wasRecalled(nail.getUUID()) || nail.magazineExpiry() <= level.getServer().overworld().getGameTime()) {
			magazine.remove(nail.shooterId(), nail.getUUID());
			event.setCanceled(true); nail.discard();
			return;
		}
		NAILS.computeIfAbsent(level, ignored -> new HashMap<>()).computeIfAbsent(nail.shooterId(), ignored -> new HashSet<>()).add(nail.getUUID());
		NailMagazine.get(level).add(nail.shooterId(), nail.getUUID(), nail.magazineExpiry());
	}

	@SubscribeEvent
	public static void left(EntityLeaveLevelEvent event) {
		if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof NailProjectileEntity nail)) return;
		if (nail.recalling() && nail.getRemovalReason() == Entity.RemovalReason.UNLOADED_TO_CHUNK) {
			// A recalling nail unloaded with its chunk counts as recovered.
			NailMagazine.get(level).recover(nail.shooterId(), nail.getUUID());
		}
		// Only removal reasons that destroy the entity free its slot, so a plain unload keeps the
		// nail counted as deployed.
		if (nail.getRemovalReason() != null && nail.getRemovalReason().shouldDestroy())
			NailMagazine.get(level).remove(nail.shooterId(), nail.getUUID());
		// Empty per-shooter sets and empty level maps are pruned so that the index holds only
		// loaded nails.
		Map<java.util.UUID, Set<java.util.UUID>> levelMap = NAILS.get(level); if (levelMap == null) return;
		Set<java.util.UUID> owned = levelMap.get(nail.shooterId());
		if (owned != null) { owned.remove(nail.getUUID()); if (owned.isEmpty()) levelMap.remove(nail.shooterId()); }
		if (levelMap.isEmpty()) NAILS.remove(level);
	}

	@SubscribeEvent public static void unload(LevelEvent.Unload event) { NAILS.remove(event.getLevel()); }
}
