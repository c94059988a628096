// Stand-in for brigadier's class: only what this mod calls, with plain behaviour.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/** A cursor over a command string. */
public class StringReader implements ImmutableStringReader {
	private static final SimpleCommandExceptionType EXPECTED_INT = simple("Expected integer");
	private static final DynamicCommandExceptionType INVALID_INT = dynamic("Invalid integer '%s'");
	private static final SimpleCommandExceptionType EXPECTED_DOUBLE = simple("Expected double");
	private static final DynamicCommandExceptionType INVALID_DOUBLE = dynamic("Invalid double '%s'");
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

	public StringReader(StringReader other) {
		this.string = other.string;
		this.cursor = other.cursor;
	}

	private static SimpleCommandExceptionType simple(String message) {
		return new SimpleCommandExceptionType(new LiteralMessage(message));
	}

	private static DynamicCommandExceptionType dynamic(String format) {
		return new DynamicCommandExceptionType(value -> new LiteralMessage(String.format(format, value)));
	}

	@Override
	public String getString() {
		return string;
	}

	@Override
	public int getCursor() {
		return cursor;
	}

	public void setCursor(int cursor) {
		this.cursor = cursor;
	}

	public String getRead() {
		return string.substring(0, cursor);
	}

	public String getRemaining() {
		return string.substring(cursor);
	}

	public int getRemainingLength() {
		return string.length() - cursor;
	}

	public boolean canRead(int length) {
		return cursor + length <= string.length();
	}

	public boolean canRead() {
		return canRead(1);
	}

	public char peek() {
		return string.charAt(cursor);
	}

	public char peek(int offset) {
		return string.charAt(cursor + offset);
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

	private String readNumber() {
		int start = cursor;
		while (canRead() && isAllowedNumber(peek())) skip();
		return string.substring(start, cursor);
	}

	public int readInt() throws CommandSyntaxException {
		int start = cursor;
		String number = readNumber();
		if (number.isEmpty()) throw EXPECTED_INT.createWithContext(this);
		try {
			return Integer.parseInt(number);
		} catch (NumberFormatException e) {
			cursor = start;
			throw INVALID_INT.createWithContext(this, number);
		}
	}

	public long readLong() throws CommandSyntaxException {
		int start = cursor;
		String number = readNumber();
		if (number.isEmpty()) throw EXPECTED_INT.createWithContext(this);
		try {
			return Long.parseLong(number);
		} catch (NumberFormatException e) {
			cursor = start;
			throw INVALID_INT.createWithContext(this, number);
		}
	}

	public double readDouble() throws CommandSyntaxException {
		int start = cursor;
		String number = readNumber();
		if (number.isEmpty()) throw EXPECTED_DOUBLE.createWithContext(this);
		try {
			return Double.parseDouble(number);
		} catch (NumberFormatException e) {
			cursor = start;
			throw INVALID_DOUBLE.createWithContext(this, number);
		}
	}

	public float readFloat() throws CommandSyntaxException {
		return (float) readDouble();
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
