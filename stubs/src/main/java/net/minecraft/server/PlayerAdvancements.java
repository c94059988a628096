// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;

/** One player's advancement progress (kept in memory); finishing one tells the players in chat when its display says so, and posts AdvancementEarnEvent. */
public class PlayerAdvancements {
	private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();
	private ServerPlayer player;

	public PlayerAdvancements(ServerPlayer player) {
		this.player = player;
	}

	public void setPlayer(ServerPlayer player) {
		this.player = player;
	}

	public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
		AdvancementProgress found = progress.computeIfAbsent(advancement, holder -> new AdvancementProgress());
		found.update(advancement.value().requirements());
		return found;
	}

	public boolean award(AdvancementHolder advancement, String criterion) {
		AdvancementProgress found = getOrStartProgress(advancement);
		boolean wasDone = found.isDone();
		if (!found.grantProgress(criterion)) return false;
		// Completing an advancement here grants no rewards and sends the client no update, where
		// the game's award does both.
		if (!wasDone && found.isDone()) {
			advancement.value().display().filter(DisplayInfo::shouldAnnounceChat)
					.ifPresent(display -> player.server.getPlayerList().broadcastSystemMessage(display.getType().createAnnouncement(advancement, player), false));
			NeoForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(player, advancement));
		}
		return true;
	}

	public boolean revoke(AdvancementHolder advancement, String criterion) {
		return getOrStartProgress(advancement).revokeProgress(criterion);
	}
}
