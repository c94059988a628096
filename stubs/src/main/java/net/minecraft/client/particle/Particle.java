// Stand-in for the game's class: only what this mod calls. It moves, ages and expires like the game's; no collision.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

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
	private AABB bb;
	protected boolean onGround;
	protected boolean hasPhysics = true;
	protected boolean removed;
	protected float bbWidth = 0.6F;
	protected float bbHeight = 1.8F;
	protected int age;
	protected int lifetime;
	protected float gravity;
	protected float rCol = 1.0F;
	protected float gCol = 1.0F;
	protected float bCol = 1.0F;
	protected float alpha = 1.0F;
	protected float roll;
	protected float oRoll;
	protected float friction = 0.98F;
	protected boolean speedUpWhenYMotionIsBlocked;

	protected Particle(ClientLevel level, double x, double y, double z) {
		this.level = level;
		setSize(0.2F, 0.2F);
		setPos(x, y, z);
		this.xo = x;
		this.yo = y;
		this.zo = z;
		this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
	}

	public Particle setPower(float multiplier) {
		xd *= multiplier;
		yd = (yd - 0.1F) * multiplier + 0.1F;
		zd *= multiplier;
		return this;
	}

	public Particle scale(float scale) {
		setSize(0.2F * scale, 0.2F * scale);
		return this;
	}

	public void setColor(float red, float green, float blue) {
		rCol = red;
		gCol = green;
		bCol = blue;
	}

	protected void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void setLifetime(int lifetime) {
		this.lifetime = lifetime;
	}

	public int getLifetime() {
		return lifetime;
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
		if (speedUpWhenYMotionIsBlocked && y == yo) {
			xd *= 1.1;
			zd *= 1.1;
		}
		xd *= friction;
		yd *= friction;
		zd *= friction;
		if (onGround) {
			xd *= 0.7F;
			zd *= 0.7F;
		}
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

	protected void setSize(float width, float height) {
		if (width != bbWidth || height != bbHeight) {
			bbWidth = width;
			bbHeight = height;
			if (bb != null) {
				double minX = (bb.minX + bb.maxX - width) / 2.0;
				double minZ = (bb.minZ + bb.maxZ - width) / 2.0;
				setBoundingBox(new AABB(minX, bb.minY, minZ, minX + bbWidth, bb.minY + bbHeight, minZ + bbWidth));
			}
		}
	}

	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
		float halfWidth = bbWidth / 2.0F;
		setBoundingBox(new AABB(x - halfWidth, y, z - halfWidth, x + halfWidth, y + bbHeight, z + halfWidth));
	}

	/** Plain movement: the box moves by the whole offset, nothing blocks it. */
	public void move(double x, double y, double z) {
		if (x == 0 && y == 0 && z == 0) return;
		setBoundingBox(getBoundingBox().move(x, y, z));
		this.x = (bb.minX + bb.maxX) / 2.0;
		this.y = bb.minY;
		this.z = (bb.minZ + bb.maxZ) / 2.0;
		onGround = false;
	}

	protected int getLightColor(float partialTick) {
		return LevelRenderer.getLightColor(level, BlockPos.containing(x, y, z));
	}

	public AABB getBoundingBox() {
		return bb;
	}

	public void setBoundingBox(AABB bb) {
		this.bb = bb;
	}
}
