// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/** Reads the binary NBT format (a named root compound), as structure files use it. */
public final class NbtIo {
	/**
	 * The accounter is ignored, so reads have no size or depth limit, while the game charges each
	 * tag to it and throws past its quota or past 512 levels of nesting.
	 */
	public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
		return read(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))));
	}

	private static CompoundTag read(DataInput in) throws IOException {
		byte type = in.readByte();
		if (type != Tag.TAG_COMPOUND) throw new IOException("The file does not start with a compound tag");
		in.readUTF();
		return (CompoundTag) readPayload(in, type);
	}

	private static Tag readPayload(DataInput in, byte type) throws IOException {
		switch (type) {
			case Tag.TAG_END:
				return EndTag.INSTANCE;
			case Tag.TAG_BYTE:
				return ByteTag.valueOf(in.readByte());
			case Tag.TAG_SHORT:
				return ShortTag.valueOf(in.readShort());
			case Tag.TAG_INT:
				return IntTag.valueOf(in.readInt());
			case Tag.TAG_LONG:
				return LongTag.valueOf(in.readLong());
			case Tag.TAG_FLOAT:
				return FloatTag.valueOf(in.readFloat());
			case Tag.TAG_DOUBLE:
				return DoubleTag.valueOf(in.readDouble());
			case Tag.TAG_BYTE_ARRAY: {
				byte[] bytes = new byte[in.readInt()];
				in.readFully(bytes);
				return new ByteArrayTag(bytes);
			}
			case Tag.TAG_STRING:
				return StringTag.valueOf(in.readUTF());
			case Tag.TAG_LIST: {
				byte elementType = in.readByte();
				int size = in.readInt();
				ListTag list = new ListTag();
				// A list with element type TAG_END and a nonzero size fills up with EndTags here,
				// while the game rejects it as a list with a missing type.
				for (int i = 0; i < size; i++) list.add(readPayload(in, elementType));
				return list;
			}
			case Tag.TAG_COMPOUND: {
				CompoundTag compound = new CompoundTag();
				for (byte entryType = in.readByte(); entryType != Tag.TAG_END; entryType = in.readByte()) {
					String name = in.readUTF();
					compound.put(name, readPayload(in, entryType));
				}
				return compound;
			}
			case Tag.TAG_INT_ARRAY: {
				int[] ints = new int[in.readInt()];
				for (int i = 0; i < ints.length; i++) ints[i] = in.readInt();
				return new IntArrayTag(ints);
			}
			case Tag.TAG_LONG_ARRAY: {
				long[] longs = new long[in.readInt()];
				for (int i = 0; i < longs.length; i++) longs[i] = in.readLong();
				return new LongArrayTag(longs);
			}
			default:
				throw new IOException("No tag type " + type);
		}
	}
}
