// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

/** Block particles; the stand-in draws none, so the block state is not kept. */
public class BlockParticleOption implements ParticleOptions {
	private final ParticleType<BlockParticleOption> type;

	public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
		this.type = type;
	}

	@Override
	public ParticleType<BlockParticleOption> getType() {
		return type;
	}
}
