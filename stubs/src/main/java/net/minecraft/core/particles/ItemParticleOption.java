// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

/** Item particles; the stand-in draws none, so the item is not kept. */
public class ItemParticleOption implements ParticleOptions {
	private final ParticleType<ItemParticleOption> type;

	public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack itemStack) {
		this.type = type;
	}

	@Override
	public ParticleType<ItemParticleOption> getType() {
		return type;
	}
}
