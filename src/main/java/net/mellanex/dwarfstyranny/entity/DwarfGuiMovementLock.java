/*
 * Freezes a shop or quest dwarf in place while any server player has its menu open, and frees it
 * once the last viewer leaves. Opening a bound menu records the player in a per-dwarf viewer set
 * and in a reverse player-to-dwarf map, then adds a zero-speed attribute modifier and stops
 * pathing. Close and logout events release the player through unlockPlayer, which removes the
 * modifier when the set empties. Each server tick re-checks every lock, pruning dead dwarfs and
 * viewers whose open menu no longer points at that dwarf, re-applying the lock and turning the
 * dwarf toward one viewer. The two static maps are the shared state and must be updated together.
 */
package net.mellanex.dwarfstyranny.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.mellanex.dwarfstyranny.world.inventory.QuestGuiMenu;
import net.mellanex.dwarfstyranny.world.inventory.ShopGuiMenu;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class DwarfGuiMovementLock {
	/**
	 * One fixed id is used to add, detect and remove the modifier, so the lock never stacks and a
	 * single remove clears it.
	 */
	private static final ResourceLocation MOVEMENT_LOCK_ID = ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "gui_movement_lock");

	// A -100% total multiplier brings the dwarf's movement speed to zero while a menu is open
	private static final AttributeModifier MOVEMENT_LOCK = new AttributeModifier(MOVEMENT_LOCK_ID, -1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

	/**
	 * Dwarf UUID to its lock; unlockPlayer and the tick drop an entry as soon as its viewer set is
	 * empty.
	 */
	private static final Map<UUID, LockState> LOCKS = new HashMap<>();
	/**
	 * Player UUID to the dwarf they lock, the reverse of the viewer sets, so a player is counted
	 * against at most one dwarf.
	 */
	private static final Map<UUID, UUID> PLAYER_LOCKS = new HashMap<>();

	private DwarfGuiMovementLock() {
	}

	@SubscribeEvent
	public static void onContainerOpen(PlayerContainerEvent.Open event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}

		PathfinderMob dwarf = getBoundDwarf(event.getContainer());
		if (dwarf == null) {
			return;
		}
		// A busy dwarf refuses the menu: it is closed at once and no lock is taken.
		if (DwarfColonyAlertManager.isBusy(dwarf)) {
			player.closeContainer();
			return;
		}

		// Releases any earlier lock this player held, so moving straight from one dwarf's menu to
		// another's does not leave the first dwarf frozen.
		unlockPlayer(player.getUUID());
		// A second player opening the same dwarf reuses the existing state and only adds to its
		// viewers.
		LockState state = LOCKS.computeIfAbsent(dwarf.getUUID(), id -> new LockState(dwarf));
		state.viewers.add(player.getUUID());
		PLAYER_LOCKS.put(player.getUUID(), dwarf.getUUID());
		applyLock(dwarf);
	}

	@SubscribeEvent
	public static void onContainerClose(PlayerContainerEvent.Close event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			unlockPlayer(player.getUUID());
		}
	}

	@SubscribeEvent
	public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			unlockPlayer(player.getUUID());
		}
	}

	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		if (LOCKS.isEmpty()) {
			return;
		}

		Iterator<Map.Entry<UUID, LockState>> iterator = LOCKS.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, LockState> entry = iterator.next();
			LockState state = entry.getValue();
			PathfinderMob dwarf = state.dwarf;
			// The modifier is not removed for a gone dwarf; only the player mappings are cleared
			// so they do not point at a dropped lock.
			if (!dwarf.isAlive() || dwarf.isRemoved()) {
				clearViewerMappings(state);
				iterator.remove();
				continue;
			}

			// A viewer stays only while online with a menu bound to this same entity instance, so
			// the lock follows the real menu state and not only events.
			state.viewers.removeIf(viewerId -> {
				ServerPlayer player = event.getServer().getPlayerList().getPlayer(viewerId);
				if (player == null || getBoundDwarf(player.containerMenu) != dwarf) {
					PLAYER_LOCKS.remove(viewerId);
					return true;
				}
				return false;
			});

			if (state.viewers.isEmpty()) {
				removeLock(dwarf);
				iterator.remove();
				continue;
			}

			// Re-applied every tick so navigation stays stopped and the modifier returns if
			// something removed it.
			applyLock(dwarf);
			// Takes the first element of a HashSet, so with several viewers which one the dwarf
			// faces is unspecified.
			ServerPlayer viewer = event.getServer().getPlayerList().getPlayer(state.viewers.iterator().next());
			if (viewer != null) {
				dwarf.getLookControl().setLookAt(viewer, 60.0F, 60.0F);
			}
		}
	}

	public static void closeForAlert(PathfinderMob dwarf) {
		LockState state = LOCKS.get(dwarf.getUUID());
		if (state == null || dwarf.getServer() == null) {
			return;
		}

		// Iterates a copy because unlockPlayer, and possibly closing the menu, remove ids from
		// state.viewers during the loop.
		for (UUID id : Set.copyOf(state.viewers)) {
			ServerPlayer player = dwarf.getServer().getPlayerList().getPlayer(id);
			if (player != null && getBoundDwarf(player.containerMenu) == dwarf) {
				player.closeContainer();
			} else {
				unlockPlayer(id);
			}
		}
	}

	private static PathfinderMob getBoundDwarf(AbstractContainerMenu menu) {
		Entity entity = null;
		if (menu instanceof ShopGuiMenu shop) {
			entity = shop.getSeller();
		} else if (menu instanceof QuestGuiMenu quest) {
			entity = quest.getBoundEntity();
		}
		// Returns null for any other menu, a missing entity, or an entity outside the four
		// supported dwarf types.
		return entity instanceof PathfinderMob dwarf && isSupportedDwarf(dwarf) ? dwarf : null;
	}

	private static boolean isSupportedDwarf(PathfinderMob dwarf) {
		return dwarf instanceof DwarfBlacksmithEntity
				|| dwarf instanceof DwarfInnkeeperEntity
				|| dwarf instanceof DwarfJewelerEntity
				|| dwarf instanceof DwarfKingEntity;
	}

	private static void applyLock(PathfinderMob dwarf) {
		AttributeInstance movementSpeed = dwarf.getAttribute(Attributes.MOVEMENT_SPEED);
		// With the innkeeper's base speed 0.2, the total multiplier gives 0.2 × (1 − 1) = 0; the
		// check keeps the per-tick call from adding it twice.
		if (movementSpeed != null && !movementSpeed.hasModifier(MOVEMENT_LOCK_ID)) {
			movementSpeed.addTransientModifier(MOVEMENT_LOCK);
		}
		// Zero speed alone leaves a current path in place, so navigation is cleared as well.
		dwarf.getNavigation().stop();
	}

	private static void removeLock(PathfinderMob dwarf) {
		AttributeInstance movementSpeed = dwarf.getAttribute(Attributes.MOVEMENT_SPEED);
		if (movementSpeed != null) {
			movementSpeed.removeModifier(MOVEMENT_LOCK_ID);
		}
	}

	private static void unlockPlayer(UUID playerId) {
		// A null result means the player held no lock, so there is nothing to release.
		UUID dwarfId = PLAYER_LOCKS.remove(playerId);
		if (dwarfId == null) {
			return;
		}

		LockState state = LOCKS.get(dwarfId);
		// The tick may already have dropped this dwarf's lock while the player mapping remained.
		if (state == null) {
			return;
		}
		state.viewers.remove(playerId);
		if (state.viewers.isEmpty()) {
			removeLock(state.dwarf);
			LOCKS.remove(dwarfId);
		}
	}

	private static void clearViewerMappings(LockState state) {
		// Only the reverse map is cleared here; the caller removes the LOCKS entry itself.
		for (UUID viewerId : state.viewers) {
			PLAYER_LOCKS.remove(viewerId);
		}
	}

	/**
	 * Holds the entity itself so the tick can check liveness and apply modifiers without looking
	 * the dwarf up.
	 */
	private static final class LockState {
		private final PathfinderMob dwarf;
		private final Set<UUID> viewers = new HashSet<>();

		private LockState(PathfinderMob dwarf) {
			this.dwarf = dwarf;
		}
	}
}
