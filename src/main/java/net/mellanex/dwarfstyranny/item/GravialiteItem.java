/*
 * Plain item type whose only setting is epic rarity; it adds no behaviour.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class GravialiteItem extends Item {
    public GravialiteItem() {
        super(new Item.Properties().rarity(Rarity.EPIC));
    }
}
