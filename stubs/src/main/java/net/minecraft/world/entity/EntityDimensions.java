// Stand-in for the game's record: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record EntityDimensions(float width, float height, float eyeHeight, EntityAttachments attachments, boolean fixed) {
	private EntityDimensions(float width, float height, boolean fixed) {
		// Unlike the game, which builds attachment points from width and height and scales them in
		// scale, every size here gets the same empty EntityAttachments.NONE.
		this(width, height, height * 0.85F, EntityAttachments.NONE, fixed);
	}

	public static EntityDimensions scalable(float width, float height) {
		return new EntityDimensions(width, height, false);
	}

	public static EntityDimensions fixed(float width, float height) {
		return new EntityDimensions(width, height, true);
	}

	public AABB makeBoundingBox(Vec3 pos) {
		return this.makeBoundingBox(pos.x, pos.y, pos.z);
	}

	public AABB makeBoundingBox(double x, double y, double z) {
		float half = this.width / 2.0F;
		return new AABB(x - half, y, z - half, x + half, y + this.height, z + half);
	}

	public EntityDimensions scale(float factor) {
		return this.scale(factor, factor);
	}

	public EntityDimensions scale(float widthFactor, float heightFactor) {
		if (this.fixed || widthFactor == 1.0F && heightFactor == 1.0F) return this;
		return new EntityDimensions(this.width * widthFactor, this.height * heightFactor, this.eyeHeight * heightFactor, this.attachments, false);
	}

	public EntityDimensions withEyeHeight(float eyeHeight) {
		return new EntityDimensions(this.width, this.height, eyeHeight, this.attachments, this.fixed);
	}
}
