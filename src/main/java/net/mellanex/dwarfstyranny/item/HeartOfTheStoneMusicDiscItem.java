/*
 * A rare, single-stack item that a jukebox can play. It is tied to its song through the SONG key,
 * not through a sound event set here.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.Rarity;

/**
 * Music disc playing "Heart of the Stone". The song, its sound event and its length come from the
 * data file jukebox_song/heart_of_the_stone.json.
 */
public class HeartOfTheStoneMusicDiscItem extends Item {
	/**
	 * The key resolves to dwarfs_tyranny:heart_of_the_stone in the jukebox-song registry.
	 */
	public static final ResourceKey<JukeboxSong> SONG = ResourceKey.create(Registries.JUKEBOX_SONG,
			ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "heart_of_the_stone"));

	public HeartOfTheStoneMusicDiscItem() {
		super(new Item.Properties().stacksTo(1).rarity(Rarity.RARE).jukeboxPlayable(SONG));
	}
}
