// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.neoforged.fml.config.IConfigSpec;

/** Config values defined in order, kept in memory and saved to the file the host bound, one "key = value" line each. */
public class ModConfigSpec implements IConfigSpec {
	private final List<ConfigValue<?>> values;
	private Path file;

	private ModConfigSpec(List<ConfigValue<?>> values) {
		this.values = values;
	}

	@Override
	public void load(Path file) {
		this.file = file;
		try {
			if (Files.exists(file))
				for (String line : Files.readAllLines(file)) {
					int eq = line.indexOf('=');
					if (line.startsWith("#") || eq < 0)
						continue;
					String key = line.substring(0, eq).trim(), text = line.substring(eq + 1).trim();
					values.stream().filter(v -> v.path.equals(key)).forEach(v -> v.parse(text));
				}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		save();
	}

	public void save() {
		StringBuilder out = new StringBuilder();
		for (ConfigValue<?> value : values) {
			if (value.comment != null)
				out.append("# ").append(value.comment).append('\n');
			out.append(value.path).append(" = ").append(value.get()).append('\n');
		}
		try {
			Files.createDirectories(file.toAbsolutePath().getParent());
			Files.writeString(file, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static class Builder {
		private final List<ConfigValue<?>> values = new ArrayList<>();
		private String comment;

		public Builder comment(String comment) {
			this.comment = comment;
			return this;
		}

		public BooleanValue define(String path, boolean defaultValue) {
			BooleanValue value = new BooleanValue(path, defaultValue, comment);
			comment = null;
			values.add(value);
			return value;
		}

		public ModConfigSpec build() {
			return new ModConfigSpec(List.copyOf(values));
		}
	}

	public abstract static class ConfigValue<T> implements java.util.function.Supplier<T> {
		private final String path;
		private final T defaultValue;
		private final String comment;
		private T value;

		ConfigValue(String path, T defaultValue, String comment) {
			this.path = path;
			this.defaultValue = defaultValue;
			this.comment = comment;
			this.value = defaultValue;
		}

		/**
		 * Before load this gives the default, whereas NeoForge's get throws IllegalStateException
		 * until the config is loaded.
		 */
		@Override
		public T get() {
			return value;
		}

		public void set(T value) {
			this.value = value;
		}

		public T getDefault() {
			return defaultValue;
		}

		abstract void parse(String text);
	}

	public static class BooleanValue extends ConfigValue<Boolean> {
		BooleanValue(String path, boolean defaultValue, String comment) {
			super(path, defaultValue, comment);
		}

		/**
		 * Any text but "true" (in any case) reads as false here, whereas NeoForge resets a
		 * non-boolean entry to its default.
		 */
		@Override
		void parse(String text) {
			set(Boolean.parseBoolean(text));
		}
	}
}
