// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.attachment;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * The game-bus listeners that carry attachments along: copied to a player's replacement, and sent
 * to clients when a player joins, respawns, changes dimension or starts seeing an entity.
 */
public final class AttachmentInternals {
	private static boolean registered;

	private AttachmentInternals() {
	}

	// Called once the first attachment type exists (NeoForge registers these when it loads).
	static synchronized void registerListeners() {
		if (registered)
			return;
		registered = true;
		NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, PlayerEvent.Clone.class, AttachmentInternals::onPlayerClone);
		NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, event -> syncSelf(event.getEntity()));
		NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerRespawnEvent.class, event -> syncSelf(event.getEntity()));
		NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerChangedDimensionEvent.class, event -> syncSelf(event.getEntity()));
		NeoForge.EVENT_BUS.addListener(PlayerEvent.StartTracking.class, event -> {
			if (event.getEntity() instanceof ServerPlayer player)
				AttachmentSync.syncAll(event.getTarget(), player);
		});
	}

	/**
	 * Copies an entity's serializable attachments to its replacement: all of them when it changes
	 * dimension or comes back from the End, only the copyOnDeath ones after a death.
	 */
	public static void copyEntityAttachments(Entity from, Entity to, boolean isDeath) {
		AttachmentHolder.copyAttachments(to.registryAccess(), from, to, type -> !isDeath || type.copyOnDeath);
	}

	private static void onPlayerClone(PlayerEvent.Clone event) {
		copyEntityAttachments(event.getOriginal(), event.getEntity(), event.isWasDeath());
	}

	private static void syncSelf(Entity player) {
		if (player instanceof ServerPlayer serverPlayer)
			AttachmentSync.syncAll(serverPlayer, serverPlayer);
	}
}
