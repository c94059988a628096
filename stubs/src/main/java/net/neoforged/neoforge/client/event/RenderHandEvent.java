// Stand-in for NeoForge's event: the game posts it before a first-person hand is drawn; the host draws no frames and never does.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class RenderHandEvent extends Event implements ICancellableEvent {
	private final ItemStack stack;

	/**
	 * Only the stack is kept; NeoForge's event also gives the hand, pose stack and buffers.
	 */
	public RenderHandEvent(ItemStack stack) {
		this.stack = stack;
	}

	public ItemStack getItemStack() {
		return stack;
	}
}
