// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;

/** The item component naming the song an item plays in a jukebox. */
public record JukeboxPlayable(ResourceKey<JukeboxSong> song) {
}
