/*
 * Plain item type whose only setting is rare rarity; it adds no behaviour.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class KatarazItem extends Item {
    public KatarazItem() {
        super(new Properties().rarity(Rarity.RARE));
    }
}
