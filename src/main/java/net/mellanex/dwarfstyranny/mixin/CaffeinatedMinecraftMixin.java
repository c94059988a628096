/*
 * On the client, shrinks the constant 4 in Minecraft.startUseItem, the delay before a held use
 * repeats. It divides by the local player's caffeine speed multiplier, rounds up and keeps at
 * least 1, so speed 2 turns 4 into 2. Without a player the 4 is kept.
 */
package net.mellanex.dwarfstyranny.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.mellanex.dwarfstyranny.potion.CaffeinatedFrenzyMobEffect;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(Minecraft.class)
public abstract class CaffeinatedMinecraftMixin {
	@Shadow(remap = false)
	public LocalPlayer player;

	@ModifyConstant(method = "startUseItem", constant = @Constant(intValue = 4), remap = false)
	private int accelerateRepeatedUse(int delay) {
		return player == null ? delay : Math.max(1, (int) Math.ceil(delay / CaffeinatedFrenzyMobEffect.speedMultiplier(player)));
	}
}
