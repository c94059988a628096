// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

// Posted when a player takes the result out of an anvil; the host has no anvil, so nothing posts it.
public class AnvilRepairEvent extends PlayerEvent {
	private final ItemStack left;
	private final ItemStack output;

	public AnvilRepairEvent(Player player, ItemStack left, ItemStack output) {
		super(player);
		this.left = left;
		this.output = output;
	}

	public ItemStack getLeft() {
		return left;
	}

	public ItemStack getOutput() {
		return output;
	}
}
