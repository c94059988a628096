// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum NoteBlockInstrument implements StringRepresentable {
	HARP("harp"),
	BASEDRUM("basedrum");

	private final String name;

	NoteBlockInstrument(String name) {
		this.name = name;
	}

	@Override
	public String getSerializedName() {
		return name;
	}
}
