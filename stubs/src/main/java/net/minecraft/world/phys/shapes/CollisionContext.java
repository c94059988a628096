// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.phys.shapes;

/** Who asks a shape question; no shape here depends on it, so one context serves every question. */
public interface CollisionContext {
	static CollisionContext empty() {
		return EntityCollisionContext.EMPTY;
	}
}
