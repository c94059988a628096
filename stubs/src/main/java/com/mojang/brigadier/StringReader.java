// Stand-in for brigadier's class: only what this mod calls, with plain behaviour.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/** A cursor over a command string. */
public class StringReader {
	private static final SimpleCommandExceptionType EXPECTED_INT = simple("Expected integer");
	private static final DynamicCommandExceptionType INVALID_INT = dynamic("Invalid integer '%s'");
	private static final SimpleCommandExceptionType EXPECTED_BOOL = simple("Expected bool");
	private static final DynamicCommandExceptionType INVALID_BOOL = dynamic("Invalid bool, expected true or false but found '%s'");
	private static final SimpleCommandExceptionType EXPECTED_QUOTE = simple("Expected quote to start a string");
	private static final SimpleCommandExceptionType UNCLOSED_QUOTE = simple("Unclosed quoted string");
	private static final DynamicCommandExceptionType INVALID_ESCAPE = dynamic("Invalid escape sequence '%s' in quoted string");
	private static final DynamicCommandExceptionType EXPECTED_SYMBOL = dynamic("Expected '%s'");

	private final String string;
	private int cursor;

	public StringReader(String string) {
		this.string = string;
	}

	private static SimpleCommandExceptionType simple(String message) {
		return new SimpleCommandExceptionType(new LiteralMessage(message));
	}

	private static DynamicCommandExceptionType dynamic(String format) {
		return new DynamicCommandExceptionType(value -> new LiteralMessage(String.format(format, value)));
	}

	public String getString() {
		return string;
	}

	public int getCursor() {
		return cursor;
	}

	public void setCursor(int cursor) {
		this.cursor = cursor;
	}

	public boolean canRead() {
		return cursor < string.length();
	}

	public char peek() {
		return string.charAt(cursor);
	}

	public char read() {
		return string.charAt(cursor++);
	}

	public void skip() {
		cursor++;
	}

	public void skipWhitespace() {
		while (canRead() && Character.isWhitespace(peek())) skip();
	}

	public static boolean isAllowedNumber(char c) {
		return c >= '0' && c <= '9' || c == '.' || c == '-';
	}

	public static boolean isQuotedStringStart(char c) {
		return c == '"' || c == '\'';
	}

	public static boolean isAllowedInUnquotedString(char c) {
		return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
	}

	public int readInt() throws CommandSyntaxException {
		int start = cursor;
		while (canRead() && isAllowedNumber(peek())) skip();
		String number = string.substring(start, cursor);
		if (number.isEmpty()) throw EXPECTED_INT.createWithContext(this);
		try {
			return Integer.parseInt(number);
		} catch (NumberFormatException e) {
			cursor = start;
			throw INVALID_INT.createWithContext(this, number);
		}
	}

	public String readUnquotedString() {
		int start = cursor;
		while (canRead() && isAllowedInUnquotedString(peek())) skip();
		return string.substring(start, cursor);
	}

	public String readQuotedString() throws CommandSyntaxException {
		if (!canRead()) return "";
		char quote = peek();
		if (!isQuotedStringStart(quote)) throw EXPECTED_QUOTE.createWithContext(this);
		skip();
		StringBuilder out = new StringBuilder();
		boolean escaped = false;
		while (canRead()) {
			char c = read();
			if (escaped) {
				if (c != quote && c != '\\') {
					cursor--;
					throw INVALID_ESCAPE.createWithContext(this, String.valueOf(c));
				}
				out.append(c);
				escaped = false;
			} else if (c == '\\') {
				escaped = true;
			} else if (c == quote) {
				return out.toString();
			} else {
				out.append(c);
			}
		}
		throw UNCLOSED_QUOTE.createWithContext(this);
	}

	public String readString() throws CommandSyntaxException {
		if (canRead() && isQuotedStringStart(peek())) return readQuotedString();
		return readUnquotedString();
	}

	public boolean readBoolean() throws CommandSyntaxException {
		int start = cursor;
		String value = readString();
		if (value.isEmpty()) throw EXPECTED_BOOL.createWithContext(this);
		if (value.equals("true")) return true;
		if (value.equals("false")) return false;
		cursor = start;
		throw INVALID_BOOL.createWithContext(this, value);
	}

	public void expect(char c) throws CommandSyntaxException {
		if (!canRead() || peek() != c) throw EXPECTED_SYMBOL.createWithContext(this, String.valueOf(c));
		skip();
	}
}
