// Stand-in for brigadier's class: only what this mod calls, with plain behaviour.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/** A command error: its message, and where in the input it happened when known. */
public class CommandSyntaxException extends Exception {
	private static final int CONTEXT_AMOUNT = 10;

	private final Message message;
	private final String input;
	private final int cursor;

	public CommandSyntaxException(Message message, String input, int cursor) {
		// Stack traces are never filled in here; brigadier fills them unless its
		// ENABLE_COMMAND_STACK_TRACES flag is cleared.
		super(message.getString(), null, false, false);
		this.message = message;
		this.input = input;
		this.cursor = cursor;
	}

	@Override
	public String getMessage() {
		String context = getContext();
		return context == null ? message.getString() : message.getString() + " at position " + cursor + ": " + context;
	}

	public Message getRawMessage() {
		return message;
	}

	/** Up to ten characters before the error, then <--[HERE]. */
	public String getContext() {
		if (input == null || cursor < 0) return null;
		int at = Math.min(input.length(), cursor);
		return (at > CONTEXT_AMOUNT ? "..." : "") + input.substring(Math.max(0, at - CONTEXT_AMOUNT), at) + "<--[HERE]";
	}
}
