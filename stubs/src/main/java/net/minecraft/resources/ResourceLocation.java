// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.resources;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ResourceLocation implements Comparable<ResourceLocation> {
	private static final Set<ResourceLocation> TEXTURES = ConcurrentHashMap.newKeySet();
	private final String namespace;
	private final String path;

	private ResourceLocation(String namespace, String path) {
		// This throws IllegalArgumentException, where the game throws its
		// ResourceLocationException.
		if (!isValidNamespace(namespace) || !isValidPath(path))
			throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + namespace + ":" + path);
		this.namespace = namespace;
		this.path = path;
		// Every location whose path starts with textures/ stays in this set for the life of the
		// program, and the set never shrinks; the game's class keeps no such record.
		if (path.startsWith("textures/"))
			TEXTURES.add(this);
	}

	/** Host hook: every image location made so far ("textures/..."), so that the client can tell which images the code names. */
	public static Set<ResourceLocation> namedTextures() {
		return TEXTURES;
	}

	public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
		return new ResourceLocation(namespace, path);
	}

	public static ResourceLocation withDefaultNamespace(String path) {
		return new ResourceLocation("minecraft", path);
	}

	public static ResourceLocation parse(String location) {
		int colon = location.indexOf(':');
		return colon < 0 ? withDefaultNamespace(location) : new ResourceLocation(colon == 0 ? "minecraft" : location.substring(0, colon), location.substring(colon + 1));
	}

	public static ResourceLocation tryParse(String location) {
		try {
			return location == null ? null : parse(location);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static boolean isValidNamespace(String s) {
		return s.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'));
	}

	private static boolean isValidPath(String s) {
		return s.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'));
	}

	public String getNamespace() {
		return namespace;
	}

	public String getPath() {
		return path;
	}

	public ResourceLocation withPath(String path) {
		return new ResourceLocation(namespace, path);
	}

	public ResourceLocation withPrefix(String prefix) {
		return withPath(prefix + path);
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ResourceLocation other && namespace.equals(other.namespace) && path.equals(other.path);
	}

	@Override
	public int hashCode() {
		return Objects.hash(namespace, path);
	}

	@Override
	public int compareTo(ResourceLocation o) {
		int c = path.compareTo(o.path);
		return c != 0 ? c : namespace.compareTo(o.namespace);
	}
}
