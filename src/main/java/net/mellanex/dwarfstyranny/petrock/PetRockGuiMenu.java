/*
 * Slotless menu tied to a block position and the painting it opened with. The client-side
 * constructor reads both from the menu's extra data. Each constructor falls back to a blank
 * painting when the array is invalid. The menu stays valid only while an unwaxed pet rock sits at
 * the position and the player is within 8 blocks of its centre.
 */
package net.mellanex.dwarfstyranny.petrock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Slotless menu for painting the pet rock at a block position. */
public class PetRockGuiMenu extends AbstractContainerMenu {
    private final Level level;
    private final BlockPos blockPos;
    private final byte[] initialPainting;

    public PetRockGuiMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        // The opener must write the position first and the painting second, matching this read
        // order.
        this(containerId, inventory, extraData.readBlockPos(), readPainting(extraData));
    }

    public PetRockGuiMenu(
        int containerId, Inventory inventory, BlockPos blockPos, byte[] initialPainting) {
        super(PetRockRegistry.PET_ROCK_MENU, containerId);
        this.level = inventory.player.level();
        this.blockPos = blockPos.immutable();
        // A valid array is cloned, so the caller keeps no handle on the menu's copy.
        this.initialPainting = PetRockBlockEntity.isValidPainting(initialPainting)
                ? initialPainting.clone()
                : PetRockBlockEntity.createBlankPainting();
    }

    private static byte[] readPainting(RegistryFriendlyByteBuf extraData) {
        // The length cap makes a longer array fail to decode; a shorter one is caught by
        // isValidPainting below.
        byte[] painting = extraData.readByteArray(PetRockBlockEntity.PAINT_SIZE);
        return PetRockBlockEntity.isValidPainting(painting)
                ? painting
                : PetRockBlockEntity.createBlankPainting();
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    public byte[] getInitialPainting() {
        return initialPainting.clone();
    }

    @Override
    public boolean stillValid(Player player) {
        if (!(level.getBlockEntity(blockPos) instanceof PetRockBlockEntity petRock) || petRock.isWaxed()) return false;

        // 64 is 8 squared, so the reach limit is 8 blocks from the block centre, the same limit
        // the painting handler uses.
        return player.distanceToSqr(
                blockPos.getX() + 0.5, blockPos.getY() + 0.5, blockPos.getZ() + 0.5)
            <= 64.0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        // There are no slots, so shift-clicking never moves anything.
        return ItemStack.EMPTY;
    }
}
