// Stand-in for the game's class: only what this mod calls; drawing does nothing.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
	private final String name;

	public VertexFormat(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	public enum Mode {
		LINES, QUADS
	}
}
