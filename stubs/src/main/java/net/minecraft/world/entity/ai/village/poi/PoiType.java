// Stand-in for the game's record: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Set;

import net.minecraft.world.level.block.state.BlockState;

public record PoiType(Set<BlockState> matchingStates) {
	// Nothing here takes tickets or checks a range: those two are not kept.
	public PoiType(Set<BlockState> matchingStates, int maxTickets, int validRange) {
		this(matchingStates);
	}

	public boolean is(BlockState state) {
		return this.matchingStates.contains(state);
	}
}
