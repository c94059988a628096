// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world;

// Plain: the regional difficulty is the level's difficulty, without the age and moon terms.
public class DifficultyInstance {
	private final Difficulty base;

	public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
		this.base = base;
	}

	public Difficulty getDifficulty() {
		return base;
	}

	public float getEffectiveDifficulty() {
		return base.getId();
	}
}
