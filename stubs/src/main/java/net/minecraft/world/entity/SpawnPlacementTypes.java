// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity;

public interface SpawnPlacementTypes {
	SpawnPlacementType NO_RESTRICTIONS = (level, pos, type) -> true;
	// Plain: air (no collision) at the spot and a block with a collision shape below it.
	SpawnPlacementType ON_GROUND = (level, pos, type) -> level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
			&& !level.getBlockState(pos.below()).getCollisionShape(level, pos.below()).isEmpty();
}
