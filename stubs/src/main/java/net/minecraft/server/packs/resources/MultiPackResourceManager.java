// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

/**
 * The resources of one pack type found on the classpath: each classpath root holding an
 * assets/ or data/ folder counts as a pack, in classpath order (the first root is the top pack).
 */
public class MultiPackResourceManager implements ResourceManager {
	private final Map<ResourceLocation, List<Resource>> stacks = new TreeMap<>();

	public MultiPackResourceManager(PackType type) {
		String dir = type.getDirectory();
		try {
			List<URL> roots = Collections.list(MultiPackResourceManager.class.getClassLoader().getResources(dir));
			Collections.reverse(roots);
			for (URL root : roots) {
				if (root.getProtocol().equals("jar"))
					indexJar(root, dir);
				else
					indexDirectory(Path.of(root.toURI()), root.toString());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	private void indexDirectory(Path root, String packId) throws IOException {
		try (Stream<Path> files = Files.walk(root)) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
				add(root.relativize(file).toString().replace('\\', '/'), new Resource(packId, () -> Files.newInputStream(file)));
		}
	}

	private void indexJar(URL root, String dir) throws IOException {
		JarURLConnection connection = (JarURLConnection) root.openConnection();
		URL jarUrl = connection.getJarFileURL();
		String prefix = dir + "/";
		try (JarFile jar = new JarFile(Path.of(URI.create(jarUrl.toString())).toFile())) {
			for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
				JarEntry entry = entries.nextElement();
				if (entry.isDirectory() || !entry.getName().startsWith(prefix))
					continue;
				URL file = URI.create("jar:" + jarUrl + "!/" + entry.getName()).toURL();
				add(entry.getName().substring(prefix.length()), new Resource(jarUrl.toString(), file::openStream));
			}
		}
	}

	// relative is "<namespace>/<path>".
	private void add(String relative, Resource resource) {
		// The game folds a file's .mcmeta partner into that resource as its metadata and leaves it
		// out of listings; here every .mcmeta file is an entry of its own.
		int slash = relative.indexOf('/');
		if (slash <= 0)
			return;
		ResourceLocation id = ResourceLocation.tryParse(relative.substring(0, slash) + ":" + relative.substring(slash + 1));
		if (id != null)
			stacks.computeIfAbsent(id, key -> new ArrayList<>()).add(resource);
	}

	@Override
	public Optional<Resource> getResource(ResourceLocation location) {
		List<Resource> stack = stacks.get(location);
		return stack == null ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
	}

	@Override
	public List<Resource> getResourceStack(ResourceLocation location) {
		return List.copyOf(stacks.getOrDefault(location, List.of()));
	}

	@Override
	public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
		Map<ResourceLocation, Resource> result = new TreeMap<>();
		listResourceStacks(path, filter).forEach((id, stack) -> result.put(id, stack.get(stack.size() - 1)));
		return result;
	}

	@Override
	public Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter) {
		String prefix = path.endsWith("/") ? path : path + "/";
		Map<ResourceLocation, List<Resource>> result = new TreeMap<>();
		stacks.forEach((id, stack) -> {
			if (id.getPath().startsWith(prefix) && filter.test(id))
				result.put(id, List.copyOf(stack));
		});
		return result;
	}
}
