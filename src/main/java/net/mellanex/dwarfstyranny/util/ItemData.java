/*
 * Hands the CompoundTag returned by the stack's m_41784_ to a caller-supplied consumer that edits
 * it.
 */
package net.mellanex.dwarfstyranny.util;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class ItemData {
    private ItemData() {
    }

    public static void update(ItemStack stack, Consumer<CompoundTag> update) {
        update.accept(stack.m_41784_());
    }
}
