// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.sounds;

/**
 * Only four of the game's categories; the game's enum also has MASTER, MUSIC, AMBIENT and others,
 * so ordinals and values() differ.
 */
public enum SoundSource {
	BLOCKS,
	HOSTILE,
	NEUTRAL,
	PLAYERS
}
