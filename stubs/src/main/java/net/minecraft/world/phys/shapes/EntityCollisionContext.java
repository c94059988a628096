// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.phys.shapes;

public class EntityCollisionContext implements CollisionContext {
	static final CollisionContext EMPTY = new EntityCollisionContext();
}
