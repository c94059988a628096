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

	public FriendlyByteBuf writeUtf(String text) {
		return writeUtf(text, MAX_STRING_LENGTH);
	}

	public FriendlyByteBuf writeUtf(String text, int maxLength) {
		Utf8String.write(this, text, maxLength);
		return this;
	}

	/** The limit is checked when the text is written (see Utf8String). */
	public String readUtf(int maxLength) {
		// maxLength is ignored here; the game's readUtf refuses an over-long text on read with a
		// DecoderException.
		return Utf8String.read(this);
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
		// No length limit on read, unlike the game, which reads the id with the 32767 limit.
		return ResourceLocation.parse(Utf8String.read(this));
	}

	public FriendlyByteBuf writeByteArray(byte[] bytes) {
		writeVarInt(bytes.length);
		writeBytes(bytes);
		return this;
	}

	public byte[] readByteArray(int maxLength) {
		int length = readVarInt();
		// Throws IllegalStateException, where the game throws a DecoderException; readVarIntArray
		// below does the same.
		if (length > maxLength) throw new IllegalStateException(length + " bytes are over the limit of " + maxLength);
		byte[] bytes = new byte[length];
		readBytes(bytes);
		return bytes;
	}

	public FriendlyByteBuf writeVarIntArray(int[] values) {
		writeVarInt(values.length);
		for (int value : values) writeVarInt(value);
		return this;
	}

	public int[] readVarIntArray(int maxLength) {
		int length = readVarInt();
		if (length > maxLength) throw new IllegalStateException(length + " ints are over the limit of " + maxLength);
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
