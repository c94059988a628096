/*
 * Base for gas network blocks. On the server it throws away cached network data at a node whenever
 * the node appears, disappears or changes its ports. Subclasses pick the plain pipe properties or
 * pass their own, usually built from machineProperties.
 */
package net.mellanex.dwarfstyranny.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.mellanex.dwarfstyranny.gas.GasConnections;
import net.mellanex.dwarfstyranny.gas.GasNetwork;
import net.mellanex.dwarfstyranny.gas.MythrilBlockSounds;

/**
 * Common base of every gas network node: pipes, tanks, furnaces, propulsers and air extractors.
 * It adds no state properties; it only drops the cached networks around a node whose presence or
 * ports change.
 */
public abstract class GasBlock extends Block {
	/**
	 * The pipe's properties. It is not a full cube, so it does not occlude its neighbours.
	 */
	protected GasBlock() {
		this(machineProperties().noOcclusion());
	}

	/**
	 * For machines that pass machineProperties, without noOcclusion, so they stay occluding full
	 * blocks.
	 */
	protected GasBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	/**
	 * Mythril machine material: metal with the mythril break and place sounds.
	 */
	protected static BlockBehaviour.Properties machineProperties() {
		// Strength 3.0 and resistance 6.0. Without the correct tool, breaking drops nothing.
		return BlockBehaviour.Properties.of()
				.sound(MythrilBlockSounds.TYPE)
				.strength(3.0F, 6.0F)
				.requiresCorrectToolForDrops();
	}

	@Override
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
		// Super runs first, and the cache is only dropped on the server.
		super.onPlace(state, level, pos, oldState, movedByPiston);
		// A state change that keeps the block and its ports, such as a fan speed or LIT, keeps
		// the cached network.
		if (level instanceof ServerLevel serverLevel
				&& (oldState.getBlock() != state.getBlock() || GasConnections.portsChanged(oldState, state))) {
			GasNetwork.invalidate(serverLevel, pos);
		}
	}

	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		// This is the same test with old and new swapped. A pipe broken to air changes block and
		// invalidates, while a lit furnace going out keeps its ports and does not.
		if (level instanceof ServerLevel serverLevel
				&& (newState.getBlock() != state.getBlock() || GasConnections.portsChanged(state, newState))) {
			GasNetwork.invalidate(serverLevel, pos);
		}
		// Invalidation comes before super, while the old state is still known here.
		super.onRemove(state, level, pos, newState, movedByPiston);
	}
}
