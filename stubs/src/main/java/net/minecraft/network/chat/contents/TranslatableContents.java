// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

/** A translation key with arguments, resolved through Language when rendered. */
public class TranslatableContents implements ComponentContents {
	private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

	private final String key;
	private final String fallback;
	private final Object[] args;

	public TranslatableContents(String key, String fallback, Object[] args) {
		this.key = key;
		this.fallback = fallback;
		this.args = args;
	}

	public String getKey() {
		return key;
	}

	public String getFallback() {
		return fallback;
	}

	public Object[] getArgs() {
		return args;
	}

	/**
	 * Fills %s, %n$s and %% from the arguments as the game does; a malformed pattern or a missing
	 * argument shows the translated text unformatted.
	 */
	@Override
	public String resolve() {
		String format = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
		StringBuilder out = new StringBuilder();
		Matcher matcher = FORMAT.matcher(format);
		int position = 0;
		int next = 0;
		while (matcher.find(position)) {
			out.append(format, position, matcher.start());
			String type = matcher.group(2);
			if ("%".equals(type) && matcher.group(0).equals("%%")) {
				out.append('%');
			} else if ("s".equals(type)) {
				int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
				if (index < 0 || index >= args.length) return format;
				Object arg = args[index];
				out.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
			} else {
				return format;
			}
			position = matcher.end();
		}
		return out.append(format.substring(position)).toString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TranslatableContents other && other.key.equals(key) && Objects.equals(other.fallback, fallback) && Arrays.equals(other.args, args);
	}

	@Override
	public int hashCode() {
		return Objects.hash(key, fallback, Arrays.hashCode(args));
	}

	@Override
	public String toString() {
		return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
	}
}
