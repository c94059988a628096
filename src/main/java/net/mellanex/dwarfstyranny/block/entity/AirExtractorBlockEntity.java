/*
 * Drives an air extractor on the server. Each tick it checks that both vents are open, runs the
 * gas network from its position, and turns the last output it was given into a fan speed and cloud
 * puffs out of the rear. Output arrives through setActualOutput, which stores a ratio and an
 * expiry tick; once that tick passes, the output falls back to zero. Fan speed lives in the block
 * state, is written only when it changes, and a start sound plays at most once per 100 ticks.
 */
package net.mellanex.dwarfstyranny.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.mellanex.dwarfstyranny.block.AirExtractorBlock;
import net.mellanex.dwarfstyranny.gas.AirExtractorAudio;
import net.mellanex.dwarfstyranny.gas.GasFanSpeed;
import net.mellanex.dwarfstyranny.gas.GasNetwork;
import net.mellanex.dwarfstyranny.gas.GasSettings;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModBlockEntities;

public final class AirExtractorBlockEntity extends BlockEntity {
	/**
	 * Fraction of the next exhaust puff, accumulated each tick; a puff is due whenever it reaches
	 * 1.
	 */
	private double exhaustProgress;
	/**
	 * The output amount divided by 8, clamped into 0 to 1.
	 */
	private double flowRatio;
	/**
	 * Game tick at which the current output stops being valid.
	 */
	private long flowUntil;
	/**
	 * Earliest tick at which the start sound may play again; it starts at the minimum so the first
	 * start is never held back.
	 */
	private long nextStartSound = Long.MIN_VALUE;

	public AirExtractorBlockEntity(BlockPos pos, BlockState state) {
		super(DwarfsTyrannyModBlockEntities.AIR_EXTRACTOR.get(), pos, state);
	}

	public void serverTick() {
		if (!(level instanceof ServerLevel server)) return;
		// A blocked vent forces output to zero, which also stops the fan, and the network tick is
		// skipped.
		if (!canOperate()) {
			setActualOutput(0);
			return;
		}
		GasNetwork.tick(server, worldPosition);
		// Output past its expiry is dropped, so the fan keeps running only while output is set
		// again each interval.
		if (server.getGameTime() >= flowUntil) setActualOutput(0);
		if (flowRatio <= 0) return;
		// Example: with a ratio of 1 and an interval of 20, progress grows by 0.05 per tick,
		// giving one puff every 20 ticks; a ratio of 0.5 gives one every 40. Math.max keeps an
		// interval of zero or less from dividing by zero.
		exhaustProgress += flowRatio / Math.max(1, GasSettings.EXHAUST_INTERVAL_AT_FULL_SPEED);
		if (exhaustProgress >= 1) {
			// Subtracting 1 instead of resetting carries any overshoot into the next puff.
			exhaustProgress -= 1;
			var rear = getBlockState().getValue(AirExtractorBlock.FACING).getOpposite();
			var outside = worldPosition.relative(rear);
			// No puff is spawned when the rear block is unloaded or is a full collision cube, but
			// the progress is still spent.
			if (!server.hasChunkAt(outside) || server.getBlockState(outside).isCollisionShapeFullBlock(server, outside)) return;
			var jitter = (server.random.nextDouble() - 0.5) * 0.18;
			// Puff speed scales from 0.25 of EXHAUST_SPEED at no flow to all of it at full flow.
			double strength = 0.25 + 0.75 * flowRatio;
			// Spawns just past the rear face, 0.57 from the centre, with a small jitter across the
			// face. A count of 0 makes the three velocity arguments the particle's own motion.
			server.sendParticles(ParticleTypes.CLOUD,
					worldPosition.getX() + 0.5 + rear.getStepX() * 0.57 + rear.getStepZ() * jitter,
					worldPosition.getY() + 0.5 + (server.random.nextDouble() - 0.5) * 0.15,
					worldPosition.getZ() + 0.5 + rear.getStepZ() * 0.57 + rear.getStepX() * jitter,
					0, rear.getStepX() * GasSettings.EXHAUST_SPEED * strength, 0.005 * strength, rear.getStepZ() * GasSettings.EXHAUST_SPEED * strength, 1);
		}
	}

	public boolean canOperate() {
		var state = currentState();
		if (state == null) return false;
		var front = state.getValue(AirExtractorBlock.FACING);
		// The block in front is checked on its face toward the extractor, and so is the block
		// behind; both must be open.
		return ventClear(level, worldPosition.relative(front), front.getOpposite())
				&& ventClear(level, worldPosition.relative(front.getOpposite()), front);
	}

	private BlockState currentState() {
		// Yields null unless this runs on the server, the chunk is loaded, this entity is still
		// the one registered at its position, and the block is an air extractor, so callers never
		// write to a replaced block.
		if (!(level instanceof ServerLevel) || isRemoved() || !level.hasChunkAt(worldPosition)
				|| level.getBlockEntity(worldPosition) != this) return null;
		var state = level.getBlockState(worldPosition);
		return state.getBlock() instanceof AirExtractorBlock ? state : null;
	}

	public void setActualOutput(int amount) {
		if (level == null) return;
		int interval = Math.max(1, GasSettings.FLOW_UPDATE_INTERVAL);
		// The output stays valid until the start of the next interval.
		setActualOutput(amount, (Math.floorDiv(level.getGameTime(), interval) + 1) * interval);
	}

	public void setActualOutput(int amount, long validUntil) {
		// An amount of 8 or more means full flow, 4 gives 0.5, and negative amounts clamp to 0.
		flowRatio = Math.clamp(amount / 8.0, 0, 1);
		flowUntil = validUntil;
		setFanSpeed(GasFanSpeed.fromFlowRatio(flowRatio));
	}

	private void setFanSpeed(GasFanSpeed speed) {
		var state = currentState();
		// Nothing is written when the speed is unchanged, which avoids a block update every tick.
		if (state == null || state.getValue(AirExtractorBlock.FAN) == speed) return;
		// The start sound plays only on a change from stopped to moving, and then not again for
		// 100 ticks.
		if (state.getValue(AirExtractorBlock.FAN) == GasFanSpeed.STOPPED && speed != GasFanSpeed.STOPPED
				&& level.getGameTime() >= nextStartSound) {
			AirExtractorAudio.start((ServerLevel) level, worldPosition);
			nextStartSound = level.getGameTime() + 100L;
		}
		level.setBlock(worldPosition, state.setValue(AirExtractorBlock.FAN, speed), Block.UPDATE_CLIENTS);
	}

	public static boolean ventClear(Level level, BlockPos pos, Direction face) {
		return level.hasChunkAt(pos) && isVentOpen(level.getBlockState(pos), level, pos, face);
	}

	public static boolean isVentOpen(BlockState state, BlockGetter level, BlockPos pos, Direction face) {
		// Air, or any block whose collision shape leaves a gap on that face, counts as an open
		// vent.
		return !Block.isFaceFull(state.getCollisionShape(level, pos), face);
	}
}
