// Stand-in for the game's interface: only what this mod calls.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ClampedItemPropertyFunction {
	/**
	 * Lacks the game's clamping call() method.
	 */
	float unclampedCall(ItemStack stack, ClientLevel level, LivingEntity entity, int seed);
}
