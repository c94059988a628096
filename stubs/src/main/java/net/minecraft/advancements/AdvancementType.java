// Stand-in for the game's enum: only what the host needs, with plain behaviour.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/** An advancement's frame, which words its chat announcement. */
public enum AdvancementType {
	TASK("task", "%s has made the advancement %s"),
	CHALLENGE("challenge", "%s has completed the challenge %s"),
	GOAL("goal", "%s has reached the goal %s");

	private final String name;
	private final String announcement;

	AdvancementType(String name, String announcement) {
		this.name = name;
		this.announcement = announcement;
	}

	public static AdvancementType byName(String name) {
		for (AdvancementType type : values())
			if (type.name.equals(name))
				return type;
		throw new IllegalArgumentException("Unknown advancement frame " + name);
	}

	public MutableComponent createAnnouncement(AdvancementHolder advancement, ServerPlayer player) {
		// The game passes only the translation key here; this stub also gives an English fallback
		// text.
		return Component.translatableWithFallback("chat.type.advancement." + name, announcement, player.getDisplayName(), advancement.value().name().orElseThrow());
	}
}
