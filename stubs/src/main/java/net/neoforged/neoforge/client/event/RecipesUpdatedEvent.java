// Stand-in for NeoForge's event: the game posts it on the game bus when the client receives the recipes; the host does not.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public class RecipesUpdatedEvent extends Event {
}
