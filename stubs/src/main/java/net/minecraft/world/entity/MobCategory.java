// Stand-in for the game's enum: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity;

public enum MobCategory {
	MONSTER("monster", 128),
	CREATURE("creature", 128),
	AMBIENT("ambient", 128),
	AXOLOTLS("axolotls", 128),
	UNDERGROUND_WATER_CREATURE("underground_water_creature", 128),
	WATER_CREATURE("water_creature", 128),
	WATER_AMBIENT("water_ambient", 64),
	MISC("misc", 128);

	private final String name;
	private final int despawnDistance;

	MobCategory(String name, int despawnDistance) {
		this.name = name;
		this.despawnDistance = despawnDistance;
	}

	public String getName() {
		return this.name;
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
