// Stand-in for NeoForge's event: posted on the game bus when the client receives the recipes, as it joins.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/**
 * This event carries no recipe manager, unlike NeoForge's.
 */
public class RecipesUpdatedEvent extends Event {
}
