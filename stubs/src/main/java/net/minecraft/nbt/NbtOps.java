// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
	public static final NbtOps INSTANCE = new NbtOps();

	protected NbtOps() {
	}

	@Override
	public Tag empty() {
		return EndTag.INSTANCE;
	}

	@Override
	public Tag createInt(int value) {
		return IntTag.valueOf(value);
	}

	@Override
	public Tag createFloat(float value) {
		return FloatTag.valueOf(value);
	}

	@Override
	public Tag createString(String value) {
		return StringTag.valueOf(value);
	}

	@Override
	public Tag createList(Stream<Tag> input) {
		ListTag list = new ListTag();
		input.forEach(list::add);
		return list;
	}

	@Override
	public Tag createMap(Stream<Pair<Tag, Tag>> map) {
		CompoundTag tag = new CompoundTag();
		map.forEach(p -> tag.put(p.getFirst().getAsString(), p.getSecond()));
		return tag;
	}

	@Override
	public DataResult<Number> getNumberValue(Tag input) {
		return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
	}

	@Override
	public DataResult<String> getStringValue(Tag input) {
		return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
	}

	@Override
	public DataResult<Stream<Tag>> getStream(Tag input) {
		// Only ListTag streams here, so byte, int and long array tags give an error, while the
		// game streams their elements too.
		return input instanceof ListTag list ? DataResult.success(list.stream()) : DataResult.error(() -> "Not a list: " + input);
	}

	@Override
	public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
		if (input instanceof CompoundTag tag) {
			return DataResult.success(tag.getAllKeys().stream().map(k -> Pair.of((Tag) StringTag.valueOf(k), tag.get(k))));
		}
		return DataResult.error(() -> "Not a map: " + input);
	}
}
