// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;

public class Abilities {
	public boolean invulnerable;
	public boolean flying;
	public boolean mayfly;
	public boolean instabuild;
	public boolean mayBuild = true;

	public void addSaveData(CompoundTag tag) {
		CompoundTag abilities = new CompoundTag();
		abilities.putBoolean("invulnerable", this.invulnerable);
		abilities.putBoolean("flying", this.flying);
		abilities.putBoolean("mayfly", this.mayfly);
		abilities.putBoolean("instabuild", this.instabuild);
		abilities.putBoolean("mayBuild", this.mayBuild);
		tag.put("abilities", abilities);
	}

	public void loadSaveData(CompoundTag tag) {
		if (tag.contains("abilities", 10)) {
			CompoundTag abilities = tag.getCompound("abilities");
			this.invulnerable = abilities.getBoolean("invulnerable");
			this.flying = abilities.getBoolean("flying");
			this.mayfly = abilities.getBoolean("mayfly");
			this.instabuild = abilities.getBoolean("instabuild");
			// This is read even when the key is absent, so such a tag turns building off; the game
			// keeps the old value then.
			this.mayBuild = abilities.getBoolean("mayBuild");
		}
	}
}
