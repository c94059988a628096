/*
 * Shortens the client's 5-tick wait between breaking one block and starting the next in
 * startDestroyBlock and continueDestroyBlock. The wait is divided by the local player's speed
 * multiplier, rounded up, and kept at 1 or more, so speed 1.5 gives 4. When minecraft.player is
 * null the 5 is kept.
 */
package net.mellanex.dwarfstyranny.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.mellanex.dwarfstyranny.potion.CaffeinatedFrenzyMobEffect;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(MultiPlayerGameMode.class)
public abstract class CaffeinatedMiningMixin {
	@Shadow(remap = false)
	@Final
	private Minecraft minecraft;

	@ModifyConstant(method = {"startDestroyBlock", "continueDestroyBlock"}, constant = @Constant(intValue = 5), remap = false)
	private int accelerateNextBlock(int delay) {
		return minecraft.player == null ? delay : Math.max(1, (int) Math.ceil(delay / CaffeinatedFrenzyMobEffect.speedMultiplier(minecraft.player)));
	}
}
