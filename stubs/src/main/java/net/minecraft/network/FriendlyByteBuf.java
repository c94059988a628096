// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamEncoder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * A byte buffer with the game's encodings (var-ints, UTF-8 strings, positions...). It shares the
 * wrapped buffer's bytes but keeps its own reader and writer index (plain: the game delegates both).
 */
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
	public static final int MAX_STRING_LENGTH = 32767;

	public FriendlyByteBuf(ByteBuf source) {
		super(source);
	}

	public FriendlyByteBuf writeVarInt(int value) {
		VarInt.write(this, value);
		return this;
	}

	public int readVarInt() {
		return VarInt.read(this);
	}

	public FriendlyByteBuf writeVarLong(long value) {
		while ((value & ~0x7FL) != 0) {
			writeByte((int) (value & 0x7F) | 0x80);
			value >>>= 7;
		}
		writeByte((int) value);
		return this;
	}

	public long readVarLong() {
		long value = 0;
		for (int shift = 0; ; shift += 7) {
			if (shift >= 70) throw new IllegalStateException("VarLong too big");
			byte b = readByte();
			value |= (long) (b & 0x7F) << shift;
			if ((b & 0x80) == 0) return value;
		}
	}

	public FriendlyByteBuf writeUtf(String text) {
		return writeUtf(text, MAX_STRING_LENGTH);
	}

	public FriendlyByteBuf writeUtf(String text, int maxLength) {
		Utf8String.write(this, text, maxLength);
		return this;
	}

	public String readUtf() {
		return readUtf(MAX_STRING_LENGTH);
	}

	public String readUtf(int maxLength) {
		return Utf8String.read(this, maxLength);
	}

	public FriendlyByteBuf writeUUID(UUID uuid) {
		writeLong(uuid.getMostSignificantBits());
		writeLong(uuid.getLeastSignificantBits());
		return this;
	}

	public UUID readUUID() {
		return new UUID(readLong(), readLong());
	}

	public FriendlyByteBuf writeBlockPos(BlockPos pos) {
		writeLong(pos.asLong());
		return this;
	}

	public BlockPos readBlockPos() {
		return BlockPos.of(readLong());
	}

	public FriendlyByteBuf writeVec3(Vec3 vec) {
		writeDouble(vec.x);
		writeDouble(vec.y);
		writeDouble(vec.z);
		return this;
	}

	public Vec3 readVec3() {
		return new Vec3(readDouble(), readDouble(), readDouble());
	}

	public FriendlyByteBuf writeEnum(Enum<?> value) {
		return writeVarInt(value.ordinal());
	}

	public <T extends Enum<T>> T readEnum(Class<T> type) {
		return type.getEnumConstants()[readVarInt()];
	}

	public FriendlyByteBuf writeResourceLocation(ResourceLocation id) {
		return writeUtf(id.toString());
	}

	public ResourceLocation readResourceLocation() {
		return ResourceLocation.parse(readUtf(MAX_STRING_LENGTH));
	}

	public FriendlyByteBuf writeByteArray(byte[] bytes) {
		writeVarInt(bytes.length);
		writeBytes(bytes);
		return this;
	}

	public byte[] readByteArray() {
		return readByteArray(readableBytes());
	}

	public byte[] readByteArray(int maxLength) {
		int length = readVarInt();
		if (length > maxLength) throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
		byte[] bytes = new byte[length];
		readBytes(bytes);
		return bytes;
	}

	public FriendlyByteBuf writeVarIntArray(int[] values) {
		writeVarInt(values.length);
		for (int value : values) writeVarInt(value);
		return this;
	}

	public int[] readVarIntArray() {
		return readVarIntArray(readableBytes());
	}

	public int[] readVarIntArray(int maxLength) {
		int length = readVarInt();
		if (length > maxLength) throw new IllegalStateException("VarIntArray with size " + length + " is bigger than allowed " + maxLength);
		int[] values = new int[length];
		for (int i = 0; i < values.length; i++) values[i] = readVarInt();
		return values;
	}

	public <T> void writeCollection(Collection<T> collection, StreamEncoder<? super FriendlyByteBuf, T> encoder) {
		writeVarInt(collection.size());
		for (T element : collection) encoder.encode(this, element);
	}

	public <T> List<T> readList(StreamDecoder<? super FriendlyByteBuf, T> decoder) {
		int size = readVarInt();
		List<T> list = new ArrayList<>(size);
		for (int i = 0; i < size; i++) list.add(decoder.decode(this));
		return list;
	}
}
