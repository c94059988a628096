// The host's part, in place of the loader: finds the mod from its mods.toml, routes its subscribers' handlers, constructs it.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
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
	/** The mod's classes annotated @JeiPlugin, which the client start loads into JEI. */
	final List<Class<?>> jeiPlugins = new ArrayList<>();
	/** The names of all the mod's classes. */
	final List<String> classes = new ArrayList<>();
	private final Launcher host;
	private final ClassLoader loader = ModLoading.class.getClassLoader();

	ModLoading(Launcher host) {
		this.host = host;
	}

	/** The mod's classes are read from the folder that holds its mods.toml. */
	void construct() {
		Class<?> modClass = null;
		List<Class<?>> subscribers = new ArrayList<>();
		try {
			Path toml = Path.of(loader.getResource("META-INF/neoforge.mods.toml").toURI()), root = toml.getParent().getParent();
			// The mods.toml is only searched with a pattern for a modId line naming this mod, not
			// parsed as TOML the way the loader reads it.
			if (!Files.readString(toml).matches("(?s).*\\bmodId\\s*=\\s*\"" + Launcher.MOD_ID + "\".*"))
				throw new IllegalStateException("mods.toml names no mod " + Launcher.MOD_ID);
			List<Path> files;
			try (Stream<Path> walk = Files.walk(root)) {
				files = walk.filter(p -> p.toString().endsWith(".class")).toList();
			}
			for (Path file : files) {
				String name = className(root.relativize(file));
				classes.add(name);
				// Only classes that name one of the annotations are loaded.
				String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
				if (!bytes.contains("Lnet/neoforged/fml/common/") && !bytes.contains("Lmezz/jei/api/JeiPlugin;"))
					continue;
				Class<?> type = Class.forName(name, false, loader);
				if (type.isAnnotationPresent(JeiPlugin.class))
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
		} catch (ClassNotFoundException | URISyntaxException e) {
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
			// A @SubscribeEvent method that is not static or does not take exactly one parameter
			// is skipped here, whereas NeoForge's bus throws when a class with such a method is
			// registered.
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

	private static String className(Path relative) {
		String name = relative.toString().replace('\\', '/');
		return name.substring(0, name.length() - ".class".length()).replace('/', '.');
	}
}
