// Stand-in for the game's class: only what this mod calls. It moves by its speed with the mod's gravity and friction, ages and expires; nothing collides.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public abstract class Particle {
	protected final ClientLevel level;
	protected final RandomSource random = RandomSource.create();
	protected double xo;
	protected double yo;
	protected double zo;
	protected double x;
	protected double y;
	protected double z;
	protected double xd;
	protected double yd;
	protected double zd;
	protected boolean onGround;
	protected boolean hasPhysics;
	protected boolean removed;
	protected int age;
	protected int lifetime;
	protected float gravity;
	protected float alpha;
	protected float roll;
	protected float oRoll;
	protected float friction;

	/**
	 * Leaves lifetime, friction and alpha at zero, where the game starts them at a random
	 * lifetime, 0.98 and 1, so a subclass setting no lifetime expires on its first tick.
	 */
	protected Particle(ClientLevel level, double x, double y, double z) {
		this.level = level;
		setPos(x, y, z);
		this.xo = x;
		this.yo = y;
		this.zo = z;
	}

	public Particle scale(float scale) {
		return this;
	}

	/** Nothing is drawn, so the colour is not kept. */
	public void setColor(float red, float green, float blue) {
	}

	protected void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void setLifetime(int lifetime) {
		this.lifetime = lifetime;
	}

	public void tick() {
		xo = x;
		yo = y;
		zo = z;
		if (age++ >= lifetime) {
			remove();
			return;
		}
		yd -= 0.04 * gravity;
		move(xd, yd, zd);
		xd *= friction;
		yd *= friction;
		zd *= friction;
	}

	/** Drawing does nothing. */
	public abstract void render(VertexConsumer consumer, Camera camera, float partialTick);

	public abstract ParticleRenderType getRenderType();

	public void remove() {
		removed = true;
	}

	public boolean isAlive() {
		return !removed;
	}

	/** Nothing collides, so the size is not kept. */
	protected void setSize(float width, float height) {
	}

	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void move(double x, double y, double z) {
		this.x += x;
		this.y += y;
		this.z += z;
	}

	protected int getLightColor(float partialTick) {
		return LevelRenderer.getLightColor(level, BlockPos.containing(x, y, z));
	}
}
