// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/** A var-int byte length, then the UTF-8 bytes; a text longer than the limit is refused when written. */
public final class Utf8String {
	public static void write(ByteBuf buf, CharSequence text, int maxLength) {
		if (text.length() > maxLength) throw new IllegalStateException("A text of " + text.length() + " characters is over the limit of " + maxLength);
		byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
		VarInt.write(buf, bytes.length);
		buf.writeBytes(bytes);
	}

	/**
	 * Takes no limit; the game's read takes a maxLength and refuses longer text with a
	 * DecoderException.
	 */
	public static String read(ByteBuf buf) {
		byte[] bytes = new byte[VarInt.read(buf)];
		buf.readBytes(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
