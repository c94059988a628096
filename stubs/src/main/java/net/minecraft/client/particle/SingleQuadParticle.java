// Stand-in for the game's class: only what this mod calls; drawing does nothing.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

public abstract class SingleQuadParticle extends Particle {
	protected float quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;

	protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
		super(level, x, y, z);
	}

	@Override
	public void render(VertexConsumer consumer, Camera camera, float partialTick) {
	}

	public float getQuadSize(float partialTick) {
		return quadSize;
	}

	@Override
	public Particle scale(float scale) {
		// Unlike the game, skips super.scale, so the box is not resized.
		quadSize *= scale;
		return this;
	}
}
