// The host's part: what the game loads to show the mod as a client, checked against the mod's resources.
package standin;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Each block state's blockstate variant and model, each item's model (with an override for each property registered for
 * it), the standalone models, the textures that these models, the particle descriptions and the code name, and the sound
 * files of sounds.json: the mod's own that its resources lack.
 */
public final class ClientResources {
	private final ResourceManager resources = Minecraft.getInstance().getResourceManager();
	private final Set<String> missing = new TreeSet<>();

	private ClientResources() {
	}

	/** One line for each missing file, block state without a variant or missing override, sorted. */
	public static List<String> missing() {
		ClientResources check = new ClientResources();
		for (Block block : BuiltInRegistries.BLOCK)
			if (own(BuiltInRegistries.BLOCK.getKey(block)))
				check.blockStates(block);
		for (Item item : BuiltInRegistries.ITEM)
			if (own(BuiltInRegistries.ITEM.getKey(item)))
				check.model(BuiltInRegistries.ITEM.getKey(item).withPrefix("item/"), ItemProperties.names(item));
		for (ModelResourceLocation standalone : Minecraft.getInstance().getModelManager().additionalModels())
			check.model(standalone.id(), Set.of());
		for (ParticleType<?> type : Minecraft.getInstance().particleEngine.registered()) {
			JsonObject description = check.json(file(BuiltInRegistries.PARTICLE_TYPE.getKey(type), "particles/", ".json"));
			if (description != null)
				description.getAsJsonArray("textures").forEach(name -> check.file(file(ResourceLocation.parse(name.getAsString()), "textures/particle/", ".png")));
		}
		List.copyOf(ResourceLocation.namedTextures()).forEach(check::file);
		// The game reads sounds.json from every pack of the namespace and merges them; here one
		// resource is read.
		JsonObject sounds = check.json(ResourceLocation.fromNamespaceAndPath(Launcher.MOD_ID, "sounds.json"));
		if (sounds != null)
			for (JsonElement event : sounds.asMap().values())
				for (JsonElement sound : event.getAsJsonObject().getAsJsonArray("sounds")) {
					JsonObject entry = sound.isJsonObject() ? sound.getAsJsonObject() : new JsonObject();
					// An entry of type "event" names another sound event, not a file.
					if (!entry.has("type") || entry.get("type").getAsString().equals("file"))
						check.file(file(ResourceLocation.parse(entry.has("name") ? entry.get("name").getAsString() : sound.getAsString()), "sounds/", ".ogg"));
				}
		return List.copyOf(check.missing);
	}

	/** Every state needs a variant whose property values all match it (the key "" matches all); each model they name is checked. */
	private void blockStates(Block block) {
		ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
		JsonObject file = json(file(id, "blockstates/", ".json"));
		if (file == null)
			return;
		// The game also reads blockstates written as "multipart", which this check does not: such
		// a file gives no variants here, so each of its states is reported as lacking one.
		JsonObject variants = file.has("variants") ? file.getAsJsonObject("variants") : new JsonObject();
		Set<String> models = new TreeSet<>();
		for (BlockState state : block.getStateDefinition().getPossibleStates()) {
			Set<String> values = state.getValues().entrySet().stream().map(e -> e.getKey().getName() + "=" + valueName(e.getKey(), e.getValue()))
					.collect(Collectors.toCollection(TreeSet::new));
			List<JsonElement> matched = variants.entrySet().stream().filter(v -> v.getKey().isEmpty() || values.containsAll(List.of(v.getKey().split(","))))
					.map(Map.Entry::getValue).toList();
			if (matched.isEmpty())
				missing.add("a variant of " + id + " for " + values);
			for (JsonElement variant : matched)
				for (JsonElement model : variant.isJsonArray() ? variant.getAsJsonArray().asList() : List.of(variant))
					models.add(model.getAsJsonObject().get("model").getAsString());
		}
		models.forEach(model -> model(ResourceLocation.parse(model), Set.of()));
	}

	/** The model and its parents of the mod, the textures and override models they name, and an override on each of the item's properties. */
	private void model(ResourceLocation id, Set<ResourceLocation> properties) {
		Set<String> selected = new HashSet<>();
		for (ResourceLocation at = id; at != null && own(at);) {
			JsonObject model = json(file(at, "models/", ".json"));
			if (model == null)
				return;
			if (model.has("textures"))
				for (JsonElement texture : model.getAsJsonObject("textures").asMap().values())
					if (!texture.getAsString().startsWith("#"))
						file(file(ResourceLocation.parse(texture.getAsString()), "textures/", ".png"));
			if (model.has("overrides"))
				for (JsonElement override : model.getAsJsonArray("overrides")) {
					// The game parses each predicate key as a ResourceLocation, so "pull" there is
					// minecraft:pull; here a key counts only when written as the property's full
					// id.
					selected.addAll(override.getAsJsonObject().getAsJsonObject("predicate").keySet());
					model(ResourceLocation.parse(override.getAsJsonObject().get("model").getAsString()), Set.of());
				}
			at = model.has("parent") ? ResourceLocation.parse(model.get("parent").getAsString()) : null;
		}
		for (ResourceLocation property : properties)
			if (!selected.contains(property.toString()))
				missing.add("an override on " + property + " in " + file(id, "models/", ".json"));
	}

	private void file(ResourceLocation file) {
		if (own(file) && resources.getResource(file).isEmpty())
			missing.add(file.toString());
	}

	private JsonObject json(ResourceLocation file) {
		Resource resource = own(file) ? resources.getResource(file).orElse(null) : null;
		if (resource == null) {
			file(file);
			return null;
		}
		try (Reader reader = resource.openAsReader()) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static ResourceLocation file(ResourceLocation id, String folder, String extension) {
		return id.withPath(folder + id.getPath() + extension);
	}

	private static boolean own(ResourceLocation id) {
		return id.getNamespace().equals(Launcher.MOD_ID);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
		return property.getName((T) value);
	}
}
