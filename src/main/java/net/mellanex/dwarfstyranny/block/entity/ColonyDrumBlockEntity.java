/*
 * Drum block entity: a server-side strike plays a loud sound and sends block event 1, and clients
 * record the strike tick to drive a vibration lasting VIBRATION_TICKS. A plain strike is limited
 * to one per 4 ticks and gathers the colony, while an alarm strike skips both.
 */
package net.mellanex.dwarfstyranny.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.mellanex.dwarfstyranny.entity.ai.DwarfVillageRestrictionHandler;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModBlockEntities;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModSounds;

public class ColonyDrumBlockEntity extends BlockEntity {
	public static final int VIBRATION_TICKS = 30;

	/**
	 * Starts at -100 so the first strike is never blocked by the 4-tick limit.
	 */
	public long lastStrike = -100;
	/**
	 * Client-side start ticks of strikes that are still vibrating; entries 30 or more ticks old
	 * are pruned when the next strike arrives.
	 */
	public final List<Long> activeStrikes = new ArrayList<>();

	public ColonyDrumBlockEntity(BlockPos pos, BlockState blockState) {
		super(DwarfsTyrannyModBlockEntities.COLONY_DRUM.get(), pos, blockState);
	}

	public void strike() {
		if (strike(false)) DwarfVillageRestrictionHandler.gatherColony((ServerLevel) level, worldPosition);
	}

	public boolean strike(boolean alarm) {
		if (level == null || level.isClientSide || !alarm && level.getGameTime() - lastStrike < 4) return false;
		lastStrike = level.getGameTime();
		level.playSound(null, worldPosition, DwarfsTyrannyModSounds.COLONY_DRUM.get(), SoundSource.BLOCKS, 4, 1);
		level.blockEvent(worldPosition, getBlockState().getBlock(), 1, 0);
		return true;
	}

	@Override
	public boolean triggerEvent(int id, int parameter) {
		if (id != 1 || level == null) return super.triggerEvent(id, parameter);
		lastStrike = level.getGameTime();
		if (level.isClientSide) {
			activeStrikes.removeIf(start -> lastStrike - start >= VIBRATION_TICKS);
			activeStrikes.add(lastStrike);
		}
		return true;
	}
}
