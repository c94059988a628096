// Stand-in for brigadier's class: only what this mod calls, with plain behaviour.
package com.mojang.brigadier.context;

import com.google.common.primitives.Primitives;

import java.util.Map;

/** A parsed command: its source and argument values. */
public class CommandContext<S> {
	private final S source;
	/**
	 * Holds bare values; brigadier's map holds ParsedArgument objects with text ranges.
	 */
	private final Map<String, Object> arguments;

	public CommandContext(S source, Map<String, Object> arguments) {
		this.source = source;
		this.arguments = arguments;
	}

	public S getSource() {
		return source;
	}

	@SuppressWarnings("unchecked")
	public <V> V getArgument(String name, Class<V> clazz) {
		Object result = arguments.get(name);
		if (result == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
		if (!Primitives.wrap(clazz).isInstance(result)) {
			throw new IllegalArgumentException("Argument '" + name + "' is defined as " + result.getClass().getSimpleName() + ", not " + clazz);
		}
		return (V) result;
	}
}
