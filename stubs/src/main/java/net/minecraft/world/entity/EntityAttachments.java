// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity;

import java.util.List;

import net.minecraft.world.phys.Vec3;

// The game keeps named attachment points (passenger, name tag...); the stand-in only the default passenger point.
public class EntityAttachments {
	private final List<Vec3> passengers;

	EntityAttachments(List<Vec3> passengers) {
		this.passengers = passengers;
	}

	public static EntityAttachments createDefault(float width, float height) {
		return new EntityAttachments(List.of(new Vec3(0.0, height, 0.0)));
	}

	public EntityAttachments scale(float x, float y, float z) {
		return new EntityAttachments(this.passengers.stream().map(v -> v.multiply(x, y, z)).toList());
	}
}
