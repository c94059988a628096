// Stand-in for the game's class: only what this mod calls. setup places it at the entity's eyes, looking its way.
package net.minecraft.client;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

public class Camera {
	private final Quaternionf rotation = new Quaternionf();
	private final Vector3f forwards = new Vector3f(0, 0, -1);
	private Vec3 position = Vec3.ZERO;
	private Entity entity;
	private BlockGetter level;
	private boolean initialized;
	private boolean detached;
	private float xRot;
	private float yRot;

	public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
		this.level = level;
		this.entity = entity;
		this.detached = detached;
		this.initialized = true;
		setRotation(entity.getViewYRot(partialTick), entity.getViewXRot(partialTick));
		setPosition(entity.getEyePosition(partialTick));
	}

	protected void setRotation(float yRot, float xRot) {
		this.yRot = yRot;
		this.xRot = xRot;
		rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yRot), (float) Math.toRadians(-xRot), 0.0F);
		forwards.set(0, 0, -1).rotate(rotation);
	}

	protected void setPosition(Vec3 position) {
		this.position = position;
	}

	public Vec3 getPosition() {
		return position;
	}

	public BlockPos getBlockPosition() {
		return BlockPos.containing(position);
	}

	public Quaternionf rotation() {
		return rotation;
	}

	public Vector3f getLookVector() {
		return forwards;
	}

	public float getXRot() {
		return xRot;
	}

	public float getYRot() {
		return yRot;
	}

	public Entity getEntity() {
		return entity;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public boolean isDetached() {
		return detached;
	}
}
