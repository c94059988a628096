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
	/**
	 * Only %s, %n$s and %% are matched; another conversion such as %d stays in the text while the
	 * rest are filled, where the game shows the whole text unfilled.
	 */
	private static final Pattern ARGUMENT = Pattern.compile("%%|%(?:(\\d+)\\$)?s");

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

	/** Fills %s and %n$s with the arguments and turns %% into %; with too few arguments the text shows as it is. */
	@Override
	public String resolve() {
		String text = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
		Matcher matcher = ARGUMENT.matcher(text);
		StringBuilder out = new StringBuilder();
		int next = 0;
		while (matcher.find()) {
			String filled = "%";
			if (!matcher.group().equals("%%")) {
				int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
				if (index < 0 || index >= args.length) return text;
				filled = args[index] instanceof Component component ? component.getString() : String.valueOf(args[index]);
			}
			matcher.appendReplacement(out, Matcher.quoteReplacement(filled));
		}
		return matcher.appendTail(out).toString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TranslatableContents other && other.key.equals(key) && Objects.equals(other.fallback, fallback) && Arrays.equals(other.args, args);
	}

	@Override
	public int hashCode() {
		return Objects.hash(key, fallback, Arrays.hashCode(args));
	}
}
