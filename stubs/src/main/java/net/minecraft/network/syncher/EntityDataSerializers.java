// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

/**
 * These serializers only copy values: none reads or writes bytes, and none is registered by id as
 * the game's are.
 */
public class EntityDataSerializers {
	public static final EntityDataSerializer<Byte> BYTE = EntityDataSerializer.simple();
	public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.simple();
	public static final EntityDataSerializer<Long> LONG = EntityDataSerializer.simple();
	public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.simple();
	public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.simple();
	public static final EntityDataSerializer<ItemStack> ITEM_STACK = new EntityDataSerializer<>() {
		@Override
		public ItemStack copy(ItemStack value) {
			return value.copy();
		}
	};
	public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = EntityDataSerializer.simple();
	public static final EntityDataSerializer<Optional<BlockPos>> OPTIONAL_BLOCK_POS = EntityDataSerializer.simple();
	public static final EntityDataSerializer<Direction> DIRECTION = EntityDataSerializer.simple();
}
