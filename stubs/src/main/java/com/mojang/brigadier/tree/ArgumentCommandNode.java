// Stand-in for brigadier's class: only what this mod calls, with plain behaviour.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Map;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
	private final String name;
	private final ArgumentType<T> type;
	private final SuggestionProvider<S> suggestions;

	public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement, SuggestionProvider<S> suggestions) {
		super(command, requirement);
		this.name = name;
		this.type = type;
		this.suggestions = suggestions;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
		// Stores the bare value; brigadier records a ParsedArgument with start and end cursor and
		// adds this node to the context.
		arguments.put(name, type.parse(reader));
	}

	/** Only the completions of the mod's own provider: the host offers none for the argument types. */
	@Override
	public void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) throws CommandSyntaxException {
		if (suggestions != null)
			suggestions.getSuggestions(context, builder);
	}
}
