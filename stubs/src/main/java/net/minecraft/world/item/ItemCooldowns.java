// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.Mth;

// Per-item cooldowns counted in ticks since the holder was made.
public class ItemCooldowns {
	private final Map<Item, CooldownInstance> cooldowns = new HashMap<>();
	private int tickCount;

	public boolean isOnCooldown(Item item) {
		return this.getCooldownPercent(item, 0.0F) > 0.0F;
	}

	public float getCooldownPercent(Item item, float partialTick) {
		CooldownInstance cooldown = this.cooldowns.get(item);
		if (cooldown == null) return 0.0F;
		float total = cooldown.endTime - cooldown.startTime;
		float left = cooldown.endTime - (this.tickCount + partialTick);
		return Mth.clamp(left / total, 0.0F, 1.0F);
	}

	public void tick() {
		this.tickCount++;
		this.cooldowns.values().removeIf(cooldown -> cooldown.endTime <= this.tickCount);
	}

	/**
	 * No start or end hooks, so nothing is sent to clients as the game's server cooldowns do.
	 */
	public void addCooldown(Item item, int ticks) {
		this.cooldowns.put(item, new CooldownInstance(this.tickCount, this.tickCount + ticks));
	}

	public void removeCooldown(Item item) {
		this.cooldowns.remove(item);
	}

	record CooldownInstance(int startTime, int endTime) {
	}
}
