// Stand-in for the game's class: only what this mod calls. setup places it at the entity's eyes, looking its way.
package net.minecraft.client;

import org.joml.Quaternionf;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
	private final Quaternionf rotation = new Quaternionf();
	private Vec3 position = Vec3.ZERO;
	private Entity entity;

	/**
	 * Unlike the game's camera, this one never moves back for third-person views and takes no
	 * partial tick.
	 */
	public void setup(Entity entity) {
		this.entity = entity;
		this.position = entity.getEyePosition();
		rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(entity.getYRot()), (float) Math.toRadians(-entity.getXRot()), 0.0F);
	}

	public Vec3 getPosition() {
		return position;
	}

	public Quaternionf rotation() {
		return rotation;
	}

	public Entity getEntity() {
		return entity;
	}
}
