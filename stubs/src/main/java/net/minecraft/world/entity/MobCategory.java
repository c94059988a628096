// Stand-in for the game's enum: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity;

public enum MobCategory {
	MONSTER(128),
	CREATURE(128),
	WATER_AMBIENT(64),
	MISC(128);

	private final int despawnDistance;

	MobCategory(int despawnDistance) {
		this.despawnDistance = despawnDistance;
	}

	// Beyond this distance from every player a mob that may despawn goes at once.
	public int getDespawnDistance() {
		return this.despawnDistance;
	}

	// Within this distance of a player a mob never despawns.
	public int getNoDespawnDistance() {
		return 32;
	}
}
