// Stand-in for brigadier's class: only what this mod calls, with plain behaviour.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

public class IntegerArgumentType implements ArgumentType<Integer> {
	private static final DynamicCommandExceptionType TOO_LOW = new DynamicCommandExceptionType(m -> new LiteralMessage("Integer must not be less than " + m));
	private static final DynamicCommandExceptionType TOO_HIGH = new DynamicCommandExceptionType(m -> new LiteralMessage("Integer must not be more than " + m));

	private final int minimum;
	private final int maximum;

	private IntegerArgumentType(int minimum, int maximum) {
		this.minimum = minimum;
		this.maximum = maximum;
	}

	public static IntegerArgumentType integer() {
		return integer(Integer.MIN_VALUE);
	}

	public static IntegerArgumentType integer(int min) {
		return integer(min, Integer.MAX_VALUE);
	}

	public static IntegerArgumentType integer(int min, int max) {
		return new IntegerArgumentType(min, max);
	}

	public static int getInteger(CommandContext<?> context, String name) {
		return context.getArgument(name, Integer.class);
	}

	@Override
	public Integer parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		int value = reader.readInt();
		if (value < minimum || value > maximum) {
			reader.setCursor(start);
			throw (value < minimum ? TOO_LOW.createWithContext(reader, minimum + ", found " + value) : TOO_HIGH.createWithContext(reader, maximum + ", found " + value));
		}
		return value;
	}
}
