// Stand-in for brigadier's class: only what this mod calls, with plain behaviour.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
	private final String literal;

	public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
		super(command, requirement);
		this.literal = literal;
	}

	@Override
	public String getName() {
		return literal;
	}

	/** The node was chosen because the next word is its literal (getRelevantNodes): skips it. */
	@Override
	public void parse(StringReader reader, Map<String, Object> arguments) {
		// Brigadier checks that the text matches and throws otherwise; this moves on unchecked.
		reader.setCursor(reader.getCursor() + literal.length());
	}

	@Override
	public void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
		if (literal.startsWith(builder.getRemainingLowerCase()))
			builder.suggest(literal);
	}
}
