// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
	UUID getOwnerUUID();

	LivingEntity getOwner();
}
