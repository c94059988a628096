// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** Variable-length ints: seven bits a byte, high bit set while more bytes follow. */
public final class VarInt {
	public static ByteBuf write(ByteBuf buf, int value) {
		while ((value & ~0x7F) != 0) {
			buf.writeByte(value & 0x7F | 0x80);
			value >>>= 7;
		}
		return buf.writeByte(value);
	}

	public static int read(ByteBuf buf) {
		int value = 0;
		// No byte cap; the game throws once a var-int runs past five bytes.
		for (int shift = 0; ; shift += 7) {
			byte b = buf.readByte();
			value |= (b & 0x7F) << shift;
			if ((b & 0x80) == 0) return value;
		}
	}
}
