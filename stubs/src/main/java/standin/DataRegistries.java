// The host's part, in place of the game's registry data loader: fills the data-driven registries the mod's data adds to.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagManager;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.slf4j.Logger;

final class DataRegistries {
	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * The template pools, structures, structure sets, configured and placed features of data/<namespace>/worldgen/ and NeoForge's
	 * biome modifiers of data/<namespace>/neoforge/biome_modifier/, each decoded by its codec (a structure by the codec of the
	 * structure type it names), in that order so that each can name the ones before; the loot tables of
	 * data/<namespace>/loot_table/; then the jukebox songs of data/<namespace>/jukebox_song/<id>.json (sound_event, description,
	 * length_in_seconds, comparator_output). Returns the files that failed to decode, each with why (each is logged too).
	 */
	@SuppressWarnings("unchecked")
	static List<String> load(ResourceManager resources) {
		RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY));
		List<String> failures = new ArrayList<>();
		decode(resources, ops, Registries.TEMPLATE_POOL, StructureTemplatePool.DIRECT_CODEC, failures);
		decode(resources, ops, Registries.STRUCTURE, Structure.DIRECT_CODEC, failures);
		decode(resources, ops, Registries.STRUCTURE_SET, StructureSet.DIRECT_CODEC, failures);
		decode(resources, ops, Registries.CONFIGURED_FEATURE, ConfiguredFeature.DIRECT_CODEC, failures);
		decode(resources, ops, Registries.PLACED_FEATURE, PlacedFeature.DIRECT_CODEC, failures);
		decode(resources, ops, NeoForgeRegistries.Keys.BIOME_MODIFIERS, BiomeModifier.DIRECT_CODEC, failures);
		decode(resources, ops, Registries.LOOT_TABLE, LootTable.DIRECT_CODEC, failures);
		MappedRegistry<JukeboxSong> songs = (MappedRegistry<JukeboxSong>) BuiltInRegistries.REGISTRY.get(Registries.JUKEBOX_SONG.location());
		// Unlike the game's registry loader, which decodes songs through their codec and gathers
		// each bad file's error, a song is read here field by field: a missing field or an unknown
		// sound_event throws out of load, and nothing is added to the returned failures.
		resources.listResources("jukebox_song", file -> file.getPath().endsWith(".json")).forEach((file, resource) -> {
			String path = file.getPath();
			ResourceLocation id = file.withPath(path.substring("jukebox_song/".length(), path.length() - ".json".length()));
			try (Reader reader = resource.openAsReader()) {
				JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
				songs.register(ResourceKey.create(Registries.JUKEBOX_SONG, id), new JukeboxSong(
						BuiltInRegistries.SOUND_EVENT.getHolder(ResourceLocation.parse(json.get("sound_event").getAsString())).orElseThrow(),
						Component.Serializer.deserialize(json.get("description")), json.get("length_in_seconds").getAsFloat(),
						json.get("comparator_output").getAsInt()));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		return failures;
	}

	@SuppressWarnings("unchecked")
	private static <T> void decode(ResourceManager resources, RegistryOps<JsonElement> ops, ResourceKey<? extends Registry<T>> key, Codec<T> codec, List<String> failures) {
		MappedRegistry<T> registry = (MappedRegistry<T>) BuiltInRegistries.REGISTRY.get(key.location());
		String directory = TagManager.getTagDir(key).substring("tags/".length());
		resources.listResources(directory, file -> file.getPath().endsWith(".json")).forEach((file, resource) -> {
			String path = file.getPath();
			ResourceLocation id = file.withPath(path.substring(directory.length() + 1, path.length() - ".json".length()));
			try (Reader reader = resource.openAsReader()) {
				DataResult<T> value = codec.parse(ops, JsonParser.parseReader(reader));
				if (value.isSuccess())
					registry.register(ResourceKey.create(key, id), value.getOrThrow());
				else {
					LOGGER.error("Couldn't decode {}: {}", file, value.error().get().message());
					failures.add(file + " (" + value.error().get().message() + ")");
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
	}

	/** NeoForge's biome modifiers applied to each biome, once the biome tags they name are bound. */
	@SuppressWarnings("unchecked")
	static void modifyBiomes() {
		Registry<Biome> biomes = (Registry<Biome>) BuiltInRegistries.REGISTRY.get(Registries.BIOME.location());
		for (BiomeModifier modifier : (Registry<BiomeModifier>) BuiltInRegistries.REGISTRY.get(NeoForgeRegistries.Keys.BIOME_MODIFIERS.location()))
			biomes.holders().forEach(modifier::modify);
	}
}
