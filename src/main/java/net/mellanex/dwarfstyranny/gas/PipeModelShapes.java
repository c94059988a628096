/*
 * Builds the mythril pipe's hitboxes from its blockstate and model JSON resources, once, on the
 * first get. Each blockstate variant key yields a bitmask of connected directions and an optional
 * axis. Its model inherits elements and transform from its parents. Every element's corners are
 * turned about the block center, first by the model transform and then by the variant's x and y
 * rotations. The merged boxes go into a 192-slot array at axis ordinal times 64 plus mask, and
 * loading throws IllegalStateException if any slot is left empty.
 */
package net.mellanex.dwarfstyranny.gas;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class PipeModelShapes {
	private PipeModelShapes() {
	}

	/**
	 * The JVM runs load only when Cache is first initialized, which happens on the first read of
	 * SHAPES.
	 */
	private static final class Cache {
		static final VoxelShape[] SHAPES = load();
	}

	// Shapes are indexed by axis, then by the six-bit mask of connected directions.
	public static VoxelShape get(int connections, net.minecraft.core.Direction.Axis axis) {
		// connections must be 0 to 63; for example, axis ordinal 1 with mask 5 reads slot 1 * 64 +
		// 5 = 69.
		return Cache.SHAPES[axis.ordinal() * 64 + connections];
	}

	private static VoxelShape[] load() {
		VoxelShape[] shapes = new VoxelShape[192];
		Map<String, JsonObject> models = new HashMap<>();
		for (Map.Entry<String, JsonElement> entry : read("blockstates/mythril_pipe.json").getAsJsonObject("variants").entrySet()) {
			int mask = 0;
			String axis = null;
			// A property other than axis sets the bit at its direction's ordinal, and only when
			// its value is true.
			for (String property : entry.getKey().split(",")) {
				String[] pair = property.split("=");
				if (pair[0].equals("axis")) {
					axis = pair[1];
				} else if (pair[1].equals("true")) {
					mask |= 1 << Direction.byName(pair[0]).ordinal();
				}
			}

			JsonObject variant = entry.getValue().getAsJsonObject();
			JsonObject model = resolve(variant.get("model").getAsString(), models);
			JsonArray rootRotation = model.has("transform") ? model.getAsJsonObject("transform").getAsJsonArray("rotation") : null;
			VoxelShape shape = Shapes.empty();
			for (JsonElement value : model.getAsJsonArray("elements")) {
				JsonObject element = value.getAsJsonObject();
				if (element.has("rotation") && element.getAsJsonObject("rotation").get("angle").getAsDouble() != 0) {
					throw new IllegalStateException("Pipe hitboxes require axis-aligned model elements");
				}
				double[] min = new double[]{Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY};
				double[] max = new double[]{Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
				for (int corner = 0; corner < 8; corner++) {
					double[] point = new double[3];
					for (int component = 0; component < 3; component++) {
						// Bit n of corner picks from or to for component n, so the eight values
						// cover every corner; subtracting 8 moves the origin to the block's middle
						// so rotations turn about it.
						point[component] = element.getAsJsonArray((corner & 1 << component) == 0 ? "from" : "to").get(component).getAsDouble() - 8;
					}
					if (rootRotation != null) for (int component = 2; component >= 0; component--) {
						rotate(point, component, rootRotation.get(component).getAsInt());
					}
					rotate(point, 0, -integer(variant, "x"));
					rotate(point, 1, -integer(variant, "y"));
					for (int component = 0; component < 3; component++) {
						// Converts back to block units: an unrotated model value of 4 gives (-4 +
						// 8) / 16 = 0.25. Taking min and max over the eight corners rebuilds the
						// turned box.
						min[component] = Math.min(min[component], (point[component] + 8) / 16);
						max[component] = Math.max(max[component], (point[component] + 8) / 16);
					}
				}
				shape = Shapes.or(shape, Shapes.box(min[0], min[1], min[2], max[0], max[1], max[2]));
			}
			shape = shape.optimize();
			for (Direction.Axis candidate : Direction.Axis.values()) {
				// A variant without an axis fills its mask's slot for all three axes; a later
				// variant writing the same slot replaces the earlier shape.
				if (axis == null || axis.equals(candidate.getSerializedName())) shapes[candidate.ordinal() * 64 + mask] = shape;
			}
		}
		for (VoxelShape shape : shapes) if (shape == null || shape.isEmpty()) throw new IllegalStateException("Missing pipe model hitbox");
		return shapes;
	}

	/**
	 * Each quarter turn maps (a, b) to (-b, a), so on axis 1 the point (1, 0, 0) becomes (0, 0,
	 * -1); floorMod makes -90 degrees three turns.
	 */
	private static void rotate(double[] point, int axis, int degrees) {
		if (degrees % 90 != 0) throw new IllegalStateException("Pipe model rotation must be a quarter turn");
		int a = (axis + 1) % 3;
		int b = (axis + 2) % 3;
		for (int turn = 0; turn < Math.floorMod(degrees / 90, 4); turn++) {
			double previous = point[a];
			point[a] = -point[b];
			point[b] = previous;
		}
	}

	private static int integer(JsonObject object, String key) {
		return object.has(key) ? object.get(key).getAsInt() : 0;
	}

	/**
	 * Memoized by id; a child takes elements or transform from its parent, which is resolved
	 * first, only when it lacks them. For example, dwarfs_tyranny:block/pipe is read from
	 * models/block/pipe.json.
	 */
	private static JsonObject resolve(String id, Map<String, JsonObject> models) {
		if (models.containsKey(id)) return models.get(id);
		if (!id.startsWith("dwarfs_tyranny:")) throw new IllegalStateException("Unexpected pipe model parent: " + id);
		JsonObject model = read("models/" + id.substring(id.indexOf(':') + 1) + ".json");
		if (model.has("parent")) {
			JsonObject parent = resolve(model.get("parent").getAsString(), models);
			if (!model.has("elements")) model.add("elements", parent.get("elements"));
			if (!model.has("transform") && parent.has("transform")) model.add("transform", parent.get("transform"));
		}
		models.put(id, model);
		return model;
	}

	private static JsonObject read(String path) {
		try (InputStream stream = PipeModelShapes.class.getResourceAsStream("/assets/dwarfs_tyranny/" + path)) {
			if (stream == null) throw new IllegalStateException("Missing pipe resource: " + path);
			return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException exception) {
			throw new IllegalStateException("Cannot read pipe resource: " + path, exception);
		}
	}
}
