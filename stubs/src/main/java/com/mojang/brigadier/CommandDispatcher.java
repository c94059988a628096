// Stand-in for brigadier's class: only what this mod calls, with plain behaviour.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Holds the command tree, parses input against it (trying each branch in turn) and runs the command found. */
public class CommandDispatcher<S> {
	private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(new LiteralMessage("Unknown command"));
	private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
	private static final SimpleCommandExceptionType INCOMPLETE = new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command, see below for error"));
	private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(
			new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

	private final RootCommandNode<S> root = new RootCommandNode<>();

	public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
		LiteralCommandNode<S> node = command.build();
		root.addChild(node);
		return node;
	}

	/** Parses the input (without a leading slash) for the source and runs the command, returning its result. */
	public int execute(String input, S source) throws CommandSyntaxException {
		Parse<S> parse = parse(root, new StringReader(input), source, new LinkedHashMap<>());
		if (parse.error() != null) throw parse.error();
		return parse.command().run(new CommandContext<>(source, parse.arguments()));
	}

	/** The completions of the input's last word (after its last space) that the source may use. */
	public List<String> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
		int split = input.lastIndexOf(' ') + 1;
		Parse<S> parse = split == 0 ? new Parse<>(new LinkedHashMap<>(), null, 0, null, root)
				: parse(root, new StringReader(input.substring(0, split - 1)), source, new LinkedHashMap<>());
		if (parse.node() == null) return List.of();
		SuggestionsBuilder builder = new SuggestionsBuilder(input.substring(split));
		for (CommandNode<S> child : parse.node().getChildren())
			if (child.canUse(source)) child.listSuggestions(new CommandContext<>(source, parse.arguments()), builder);
		return builder.buildFuture().join().texts();
	}

	/** How far the input parsed; {@code node} is the last node read when the whole input was read. */
	private record Parse<S>(Map<String, Object> arguments, Command<S> command, int cursor, CommandSyntaxException error, CommandNode<S> node) {
	}

	/** Tries each child the source may use from the cursor; the first full parse wins, else the one that got furthest. */
	private Parse<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
		int start = reader.getCursor();
		Parse<S> best = null;
		List<CommandSyntaxException> errors = new ArrayList<>();
		for (CommandNode<S> child : node.getRelevantNodes(reader)) {
			if (!child.canUse(source)) continue;
			reader.setCursor(start);
			Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
			try {
				child.parse(reader, childArguments);
				if (reader.canRead() && reader.peek() != ' ') throw EXPECTED_SEPARATOR.createWithContext(reader);
			} catch (CommandSyntaxException e) {
				errors.add(e);
				continue;
			}
			Parse<S> result;
			if (reader.canRead()) {
				// Brigadier descends only when a character follows the space; here a lone trailing
				// space also moves on into the child's branches.
				reader.skip();
				result = parse(child, reader, source, childArguments);
			} else if (child.getCommand() == null) {
				result = new Parse<>(childArguments, null, reader.getCursor(), INCOMPLETE.createWithContext(reader), child);
			} else {
				result = new Parse<>(childArguments, child.getCommand(), reader.getCursor(), null, child);
			}
			if (result.error() == null) return result;
			if (best == null || result.cursor() > best.cursor()) best = result;
		}
		if (best != null) return best;
		reader.setCursor(start);
		CommandSyntaxException error = errors.size() == 1 ? errors.get(0)
				: (node == root ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT).createWithContext(reader);
		return new Parse<>(arguments, null, start, error, null);
	}
}
