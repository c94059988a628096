// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world;

public enum InteractionHand {
	MAIN_HAND,
	OFF_HAND
}
