// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

public final class CubeDefinition {
	private final float originX, originY, originZ;
	private final float width, height, depth;
	private final CubeDeformation grow;
	private final boolean mirror;
	private final int texU, texV;

	CubeDefinition(int texU, int texV, float originX, float originY, float originZ, float width, float height, float depth,
		CubeDeformation grow, boolean mirror) {
		this.texU = texU;
		this.texV = texV;
		this.originX = originX;
		this.originY = originY;
		this.originZ = originZ;
		this.width = width;
		this.height = height;
		this.depth = depth;
		this.grow = grow;
		this.mirror = mirror;
	}

	public ModelPart.Cube bake(int texWidth, int texHeight) {
		return new ModelPart.Cube(originX - grow.growX, originY - grow.growY, originZ - grow.growZ,
			originX + width + grow.growX, originY + height + grow.growY, originZ + depth + grow.growZ, texU, texV, mirror);
	}
}
