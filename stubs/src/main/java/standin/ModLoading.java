// The host's part, in place of the loader: finds the mod from its mods.toml, routes its subscribers' handlers, constructs it.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import mezz.jei.api.JeiPlugin;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;

final class ModLoading {
	private static final byte[] MOD = "Lnet/neoforged/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);
	private static final byte[] SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;".getBytes(StandardCharsets.UTF_8);
	private static final byte[] JEI_PLUGIN = "Lmezz/jei/api/JeiPlugin;".getBytes(StandardCharsets.UTF_8);
	/** The mod's classes annotated @JeiPlugin, which the client start loads into JEI. */
	final List<Class<?>> jeiPlugins = new ArrayList<>();
	private final Launcher host;
	private final ClassLoader loader = ModLoading.class.getClassLoader();

	ModLoading(Launcher host) {
		this.host = host;
	}

	/** Step 1 to 3: the mod's classes are read from the folder or jar that holds its mods.toml. */
	void construct() {
		URL toml = loader.getResource("META-INF/neoforge.mods.toml");
		if (toml == null)
			throw new IllegalStateException("No META-INF/neoforge.mods.toml on the classpath");
		List<String> modIds = new ArrayList<>();
		try (InputStream in = toml.openStream()) {
			Matcher m = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			if (m.find())
				modIds.add(m.group(1));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		if (!modIds.contains(Launcher.MOD_ID))
			throw new IllegalStateException("mods.toml names no mod " + Launcher.MOD_ID);
		Class<?> modClass = null;
		List<Class<?>> subscribers = new ArrayList<>();
		Path root = root(toml);
		try (Stream<Path> files = Files.walk(root)) {
			for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
				byte[] bytes = Files.readAllBytes(file);
				boolean isMod = contains(bytes, MOD), isSubscriber = contains(bytes, SUBSCRIBER), isJeiPlugin = contains(bytes, JEI_PLUGIN);
				if (!isMod && !isSubscriber && !isJeiPlugin)
					continue;
				Class<?> type = Class.forName(className(root.relativize(file)), false, loader);
				if (isJeiPlugin && type.isAnnotationPresent(JeiPlugin.class))
					jeiPlugins.add(type);
				Mod mod = type.getAnnotation(Mod.class);
				if (mod != null && mod.value().equals(Launcher.MOD_ID))
					modClass = type;
				EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
				if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(Launcher.MOD_ID))
						&& List.of(subscriber.value()).contains(host.client ? Dist.CLIENT : Dist.DEDICATED_SERVER))
					subscribers.add(type);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if (modClass == null)
			throw new IllegalStateException("No class annotated @Mod(\"" + Launcher.MOD_ID + "\")");
		int handlers = 0;
		for (Class<?> subscriber : subscribers)
			handlers += register(subscriber);
		host.report.add("Loaded " + Launcher.MOD_ID + " (" + modClass.getName() + "): " + subscribers.size() + " event subscribers, " + handlers + " handlers.");
		try {
			modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(host.modBus, host.container);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException("The mod's constructor failed", e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Each static handler goes to the bus of its event type: the mod bus for IModBusEvent, the game bus otherwise. */
	@SuppressWarnings("unchecked")
	private int register(Class<?> subscriber) {
		int count = 0;
		for (Method method : subscriber.getDeclaredMethods()) {
			SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
			if (annotation == null || !Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1)
				continue;
			Class<? extends Event> type = (Class<? extends Event>) method.getParameterTypes()[0];
			IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? host.modBus : NeoForge.EVENT_BUS;
			method.setAccessible(true);
			bus.addListener(annotation.priority(), annotation.receiveCanceled(), (Class<Event>) type, event -> {
				try {
					method.invoke(null, event);
				} catch (InvocationTargetException e) {
					if (e.getCause() instanceof RuntimeException runtime)
						throw runtime;
					if (e.getCause() instanceof Error error)
						throw error;
					throw new IllegalStateException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			});
			count++;
		}
		return count;
	}

	/** The folder, or the jar's root, that holds META-INF/neoforge.mods.toml. */
	private static Path root(URL toml) {
		try {
			if (toml.getProtocol().equals("jar")) {
				String jar = toml.toString().substring("jar:".length(), toml.toString().indexOf("!/"));
				FileSystem fs = FileSystems.newFileSystem(Path.of(new URL(jar).toURI()), Map.of());
				return fs.getPath("/");
			}
			return Path.of(toml.toURI()).getParent().getParent();
		} catch (URISyntaxException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String className(Path relative) {
		String name = relative.toString().replace('\\', '/');
		return name.substring(0, name.length() - ".class".length()).replace('/', '.');
	}

	private static boolean contains(byte[] data, byte[] pattern) {
		outer:
		for (int i = 0; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return true;
		}
		return false;
	}
}
