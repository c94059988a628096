/*
 * Plain item type with default properties and no behaviour.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.world.item.Item;

public class MossthrilItem extends Item {
    public MossthrilItem() {
        super(new Item.Properties());
    }
}
