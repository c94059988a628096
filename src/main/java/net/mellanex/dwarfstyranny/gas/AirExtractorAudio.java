/*
 * Plays the air extractor sound at a block position, unless another cue started less than 100
 * ticks ago within 24 blocks in the same level. Recent cue positions are kept per level in a weak
 * map.
 */
package net.mellanex.dwarfstyranny.gas;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModSounds;

public final class AirExtractorAudio {
	private record Start(BlockPos pos, long until) {
	}

	private static final Map<ServerLevel, List<Start>> STARTS = new WeakHashMap<>();

	private AirExtractorAudio() {
	}

	public static void start(ServerLevel level, BlockPos pos) {
		long now = level.getGameTime();
		List<Start> starts = STARTS.computeIfAbsent(level, ignored -> new ArrayList<>());
		// Expired cues are pruned first. A cue made at tick 0 silences neighbours through tick 99,
		// but not at tick 100.
		starts.removeIf(start -> start.until <= now);
		for (Start start : starts) {
			// Nearby extractors share one cue for 100 ticks.
			if (start.pos.distSqr(pos) <= 24 * 24)
				return;
		}
		starts.add(new Start(pos.immutable(), now + 100L));
		level.playSound(null, pos, DwarfsTyrannyModSounds.AIR_EXTRACTOR.get(), SoundSource.BLOCKS,
				0.4F, 1.0F);
	}
}
