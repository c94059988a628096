// Stand-in for brigadier's class: only what this mod calls, with plain behaviour.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
	private static final DynamicCommandExceptionType EXPECTED_LITERAL = new DynamicCommandExceptionType(l -> new LiteralMessage("Expected literal " + l));

	private final String literal;

	public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
		super(command, requirement, redirect);
		this.literal = literal;
	}

	public String getLiteral() {
		return literal;
	}

	@Override
	public String getName() {
		return literal;
	}

	@Override
	public void parse(StringReader reader, Map<String, ParsedArgument<S, ?>> arguments) throws CommandSyntaxException {
		int start = reader.getCursor();
		int end = start + literal.length();
		String input = reader.getString();
		if (input.startsWith(literal, start) && (end == input.length() || input.charAt(end) == ' ')) {
			reader.setCursor(end);
			return;
		}
		throw EXPECTED_LITERAL.createWithContext(reader, literal);
	}
}
