/*
 * Lets a player put items into a pot block entity one at a time, or take everything out with an
 * empty hand. execute is the entry point that acts only server-side and uses the main-hand item.
 * interact returns whether the pot changed, and only then plays smoke and an item-frame sound.
 * insertOne works on any IItemHandler.
 */
package net.mellanex.dwarfstyranny.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;
import net.mellanex.dwarfstyranny.block.entity.AbstractPotBlockEntity;

public final class PlaceInPotProcedure {
	private PlaceInPotProcedure() {}

	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (world instanceof ServerLevel level && entity instanceof Player player)
			interact(level, BlockPos.containing(x, y, z), player, player.getMainHandItem());
	}

	public static boolean interact(ServerLevel level, BlockPos pos, Player player, ItemStack held) {
		if (!(level.getBlockEntity(pos) instanceof AbstractPotBlockEntity pot)) return false;
		// Fills any pending loot first, so the contents read or changed below are the generated
		// ones.
		pot.unpackLootTable(player);
		boolean extracting = held.isEmpty();
		boolean changed = false;
		if (extracting) { // empty hand pulls the entire contents back out
			for (int slot = 0; slot < pot.getContainerSize(); slot++) {
				ItemStack stored = pot.getItem(slot);
				if (stored.isEmpty()) continue;
				ItemEntity drop = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5, stored.copy());
				// A 10-tick pickup delay on each dropped stack.
				drop.setPickUpDelay(10);
				// Commit the slot only after the entity actually went into the world, so a refused
				// spawn can't void the item.
				if (level.addFreshEntity(drop)) {
					pot.setItem(slot, ItemStack.EMPTY);
					changed = true;
				}
			}
		} else { // one item per click
			changed = insertOne(new InvWrapper(pot), held, player.getAbilities().instabuild);
		}
		if (changed) {
			level.sendParticles(ParticleTypes.WHITE_SMOKE, pos.getX() + 0.5, pos.getY() + 0.7, pos.getZ() + 0.5,
					extracting ? 5 : 3, 0.1, 0.1, 0.1, 0);
			level.playSound(null, pos, extracting ? SoundEvents.ITEM_FRAME_REMOVE_ITEM : SoundEvents.ITEM_FRAME_ADD_ITEM,
					SoundSource.BLOCKS, 1, 1);
		}
		return changed;
	}

	public static boolean insertOne(IItemHandler inventory, ItemStack held, boolean creative) {
		if (held.isEmpty()) return false;
		// Only one item is offered, so a full stack is never inserted at once.
		ItemStack offered = held.copyWithCount(1);
		for (int slot = 0; slot < inventory.getSlots(); slot++) {
			// insertItem returns what it could not take, so an empty result means the slot
			// accepted the item; slots are tried in order and the first that accepts wins.
			if (inventory.insertItem(slot, offered, false).isEmpty()) {
				// Example: a survival stack of 16 drops to 15, while a creative stack stays at 16.
				if (!creative) held.shrink(1);
				return true;
			}
		}
		return false;
	}
}
