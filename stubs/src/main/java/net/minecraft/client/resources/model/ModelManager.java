// Stand-in for the game's class: only what this mod calls. Model JSON is read on first use for its particle texture, display transforms and layer; no quads.
package net.minecraft.client.resources.model;

import java.io.IOException;
import java.io.Reader;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.joml.Vector3f;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.world.item.ItemDisplayContext;

public class ModelManager {
	private final ResourceProvider resources;
	private final Function<ResourceLocation, TextureAtlasSprite> blockAtlas;
	private final Set<ModelResourceLocation> additionalModels = new HashSet<>();
	private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();
	private BakedModel missingModel;

	public ModelManager(ResourceProvider resources, Function<ResourceLocation, TextureAtlasSprite> blockAtlas) {
		this.resources = resources;
		this.blockAtlas = blockAtlas;
	}

	/** The standalone models registered through ModelEvent.RegisterAdditional; only those load. */
	public Set<ModelResourceLocation> additionalModels() {
		return additionalModels;
	}

	public BakedModel getMissingModel() {
		if (missingModel == null) {
			missingModel = new SimpleBakedModel(false, blockAtlas.apply(TextureAtlas.MISSING), Map.of(), RenderType.solid());
		}
		return missingModel;
	}

	public BakedModel getModel(ModelResourceLocation location) {
		return models.computeIfAbsent(location, this::load);
	}

	private BakedModel load(ModelResourceLocation location) {
		ResourceLocation file = switch (location.variant()) {
			case ModelResourceLocation.STANDALONE_VARIANT -> additionalModels.contains(location) ? location.id() : null;
			case ModelResourceLocation.INVENTORY_VARIANT -> location.id().withPrefix("item/");
			default -> location.id().withPrefix("block/");
		};
		JsonObject model = file == null ? null : read(file);
		if (model == null) return getMissingModel();
		Map<String, String> textures = new HashMap<>();
		Map<ItemDisplayContext, ItemTransform> transforms = new EnumMap<>(ItemDisplayContext.class);
		boolean gui3d = false;
		String renderType = null;
		// Children first: a child's textures and transforms win over its parents'.
		while (model != null) {
			gui3d |= model.has("elements");
			if (renderType == null && model.has("render_type")) renderType = ResourceLocation.parse(model.get("render_type").getAsString()).getPath();
			if (model.has("textures")) {
				model.getAsJsonObject("textures").entrySet().forEach(entry -> textures.putIfAbsent(entry.getKey(), entry.getValue().getAsString()));
			}
			if (model.has("display")) {
				for (var entry : model.getAsJsonObject("display").entrySet()) {
					ItemDisplayContext context = byName(entry.getKey());
					if (context != null) transforms.putIfAbsent(context, transform(entry.getValue().getAsJsonObject()));
				}
			}
			if (!model.has("parent")) break;
			ResourceLocation parent = ResourceLocation.parse(model.get("parent").getAsString());
			gui3d |= parent.getPath().startsWith("block/");
			model = read(parent);
		}
		String particle = textures.get("particle");
		while (particle != null && particle.startsWith("#")) particle = textures.get(particle.substring(1));
		TextureAtlasSprite sprite = blockAtlas.apply(particle == null ? TextureAtlas.MISSING : ResourceLocation.parse(particle));
		// The block layer the model names ("render_type"); without one, the solid layer.
		RenderType layer = renderType == null ? RenderType.solid() : switch (renderType) {
			case "cutout", "cutout_mipped" -> RenderType.cutout();
			case "translucent" -> RenderType.translucent();
			default -> RenderType.solid();
		};
		return new SimpleBakedModel(gui3d, sprite, transforms, layer);
	}

	private JsonObject read(ResourceLocation model) {
		Resource resource = resources.getResource(ResourceLocation.fromNamespaceAndPath(model.getNamespace(), "models/" + model.getPath() + ".json")).orElse(null);
		if (resource == null) return null;
		try (Reader reader = resource.openAsReader()) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		} catch (IOException | RuntimeException exception) {
			return null;
		}
	}

	/** The model's display keys ("firstperson_righthand", ...), matched without their underscores. */
	private static ItemDisplayContext byName(String name) {
		for (ItemDisplayContext context : ItemDisplayContext.values()) {
			if (context.getSerializedName().replace("_", "").equals(name.replace("_", ""))) return context;
		}
		return null;
	}

	private static ItemTransform transform(JsonObject json) {
		// Translation is divided by 16 but not clamped; the game's ItemTransform reader also
		// clamps it to -5..5 and the scale to -4..4.
		Vector3f translation = vector(json, "translation", 0).div(16.0F);
		return new ItemTransform(vector(json, "rotation", 0), translation, vector(json, "scale", 1));
	}

	private static Vector3f vector(JsonObject json, String key, float fallback) {
		if (!json.has(key)) return new Vector3f(fallback);
		JsonArray array = json.getAsJsonArray(key);
		return new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
	}
}
