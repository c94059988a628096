// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world;

import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface Container extends Clearable {
	int getContainerSize();

	boolean isEmpty();

	ItemStack getItem(int slot);

	ItemStack removeItem(int slot, int amount);

	ItemStack removeItemNoUpdate(int slot);

	void setItem(int slot, ItemStack stack);

	default int getMaxStackSize() {
		return Item.ABSOLUTE_MAX_STACK_SIZE;
	}

	default int getMaxStackSize(ItemStack stack) {
		return Math.min(getMaxStackSize(), stack.getMaxStackSize());
	}

	void setChanged();

	/** A block entity's container stays usable while it is still in its level and the player is within 8 blocks of it. */
	static boolean stillValidBlockEntity(net.minecraft.world.level.block.entity.BlockEntity blockEntity, Player player) {
		net.minecraft.world.level.Level level = blockEntity.getLevel();
		net.minecraft.core.BlockPos pos = blockEntity.getBlockPos();
		// The game measures from the player's eyes to the block's box, against the block
		// interaction range plus 4, rather than a fixed 8 blocks from the feet to the centre.
		return level != null && level.getBlockEntity(pos) == blockEntity
				&& player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
	}

	boolean stillValid(Player player);

	default void startOpen(Player player) {
	}

	default void stopOpen(Player player) {
	}

	default boolean canPlaceItem(int slot, ItemStack stack) {
		return true;
	}

	default boolean canTakeItem(Container target, int slot, ItemStack stack) {
		return true;
	}

	default int countItem(Item item) {
		int count = 0;
		for (int i = 0; i < getContainerSize(); i++) {
			ItemStack stack = getItem(i);
			if (stack.getItem() == item) count += stack.getCount();
		}
		return count;
	}

	default boolean hasAnyOf(Set<Item> items) {
		return hasAnyMatching(stack -> !stack.isEmpty() && items.contains(stack.getItem()));
	}

	default boolean hasAnyMatching(Predicate<ItemStack> predicate) {
		for (int i = 0; i < getContainerSize(); i++)
			if (predicate.test(getItem(i))) return true;
		return false;
	}
}
