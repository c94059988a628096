// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.attachment;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * The game-bus listeners that carry attachments along: copied to a player's replacement, and sent
 * to clients when a player joins, respawns or starts seeing an entity.
 */
public final class AttachmentInternals {
	// Called once the first attachment type exists (NeoForge registers these when it loads).
	static void registerListeners() {
		NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, PlayerEvent.Clone.class, AttachmentInternals::onPlayerClone);
		NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, event -> syncSelf(event.getEntity()));
		NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerRespawnEvent.class, event -> syncSelf(event.getEntity()));
		NeoForge.EVENT_BUS.addListener(PlayerEvent.StartTracking.class, event -> {
			if (event.getEntity() instanceof ServerPlayer player)
				AttachmentSync.syncAll(event.getTarget(), player);
		});
	}

	// Copies the serializable attachments to the player's replacement: after a death only the copyOnDeath ones.
	private static void onPlayerClone(PlayerEvent.Clone event) {
		Player to = event.getEntity();
		AttachmentHolder.copyAttachments(to.registryAccess(), event.getOriginal(), to, type -> !event.isWasDeath() || type.copyOnDeath);
	}

	private static void syncSelf(Entity player) {
		if (player instanceof ServerPlayer serverPlayer)
			AttachmentSync.syncAll(serverPlayer, serverPlayer);
	}
}
