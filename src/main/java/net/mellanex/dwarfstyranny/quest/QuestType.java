/*
 * Lists the quest kinds; fromJson maps names case-insensitively, and QuestOffer sends a kind by
 * its position, so the order of the constants matters.
 */
package net.mellanex.dwarfstyranny.quest;

public enum QuestType {
	KILL, COLLECT, BREAK, DISCOVER_BIOME;

	public static QuestType fromJson(String value) {
		return switch (value.toLowerCase()) {
			case "kill" -> KILL;
			case "collect" -> COLLECT;
			case "break" -> BREAK;
			case "discover_biome" -> DISCOVER_BIOME;
			default -> throw new IllegalArgumentException("Unknown quest type: " + value);
		};
	}
}
