// Stand-in for brigadier's class: only what this mod calls, with plain behaviour.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
	private final String name;
	private final ArgumentType<T> type;
	private final SuggestionProvider<S> customSuggestions;

	public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect,
			SuggestionProvider<S> customSuggestions) {
		super(command, requirement, redirect);
		this.name = name;
		this.type = type;
		this.customSuggestions = customSuggestions;
	}

	public ArgumentType<T> getType() {
		return type;
	}

	public SuggestionProvider<S> getCustomSuggestions() {
		return customSuggestions;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void parse(StringReader reader, Map<String, ParsedArgument<S, ?>> arguments) throws CommandSyntaxException {
		int start = reader.getCursor();
		T result = type.parse(reader);
		arguments.put(name, new ParsedArgument<>(start, reader.getCursor(), result));
	}

	/** The node's own suggestion provider if it has one, else the argument type's. */
	public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) throws CommandSyntaxException {
		return customSuggestions != null ? customSuggestions.getSuggestions(context, builder) : type.listSuggestions(context, builder);
	}
}
