/*
 * Plain item type whose only setting is uncommon rarity; it adds no behaviour.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class GreenNyralItem extends Item {
    public GreenNyralItem() {
        super(new Properties().rarity(Rarity.UNCOMMON));
    }
}
