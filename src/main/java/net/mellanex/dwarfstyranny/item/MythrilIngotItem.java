/*
 * Plain item type with default properties and no behaviour.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.world.item.Item;

public class MythrilIngotItem extends Item {
    public MythrilIngotItem() {
        super(new Item.Properties());
    }
}
