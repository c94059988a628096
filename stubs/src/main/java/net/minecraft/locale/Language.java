// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/** Translations: every assets/<namespace>/lang/en_us.json found on the classpath. */
public class Language {
	private static Language instance;

	private final Map<String, String> translations;

	private Language(Map<String, String> translations) {
		this.translations = translations;
	}

	public static Language getInstance() {
		if (instance == null) instance = loadDefault();
		return instance;
	}

	public String getOrDefault(String key, String defaultValue) {
		return translations.getOrDefault(key, defaultValue);
	}

	private static Language loadDefault() {
		Map<String, String> translations = new HashMap<>();
		try {
			Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
			while (roots.hasMoreElements()) {
				URL root = roots.nextElement();
				if (root.getProtocol().equals("jar")) {
					JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
					for (JarEntry entry : jar.stream().toList()) {
						if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json")) load(jar.getInputStream(entry), translations);
					}
				} else if (root.getProtocol().equals("file")) {
					try (Stream<Path> namespaces = Files.list(Path.of(root.toURI()))) {
						for (Path namespace : namespaces.toList()) {
							Path file = namespace.resolve("lang/en_us.json");
							if (Files.isRegularFile(file)) load(Files.newInputStream(file), translations);
						}
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
		return new Language(translations);
	}

	private static void load(InputStream in, Map<String, String> translations) throws IOException {
		try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
				// Values are stored exactly as written, but the game's loader also rewrites %d and
				// %f format codes in values to %s.
				translations.put(entry.getKey(), entry.getValue().getAsString());
			}
		}
	}
}
