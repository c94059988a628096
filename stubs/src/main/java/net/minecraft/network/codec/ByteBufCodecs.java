// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;

public interface ByteBufCodecs {
	StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
	/**
	 * Reads with no length limit, unlike the game's codec.
	 */
	StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buf, text) -> Utf8String.write(buf, text, 32767), Utf8String::read);
}
