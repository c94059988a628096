/*
 * Item form of a pet rock block. Its name comes from a translation key built from the block's
 * registry id, with the block's own fallback name. Its tooltip adds the paint and wax lines
 * through AdvancedTooltips.
 */
package net.mellanex.dwarfstyranny.petrock;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.mellanex.dwarfstyranny.client.AdvancedTooltips;

/** Pet rock item named after its block, with paint and wax tooltips. */
public class PetRockBlockItem extends BlockItem {
    /**
     * Typed as PetRockBlock so that getName can call idForBlock and getFallbackName without a
     * cast.
     */
    private final PetRockBlock petRockBlock;

    public PetRockBlockItem(PetRockBlock block) {
        super(block, new Item.Properties());
        this.petRockBlock = block;
    }

    @Override
    public Component getName(ItemStack stack) {
        // Uses the same key scheme as PetRockBlockEntity.getDisplayName, so the item and the
        // placed block show the same name. The stack argument is not read.
        return Component.translatableWithFallback(
            "block.dwarfs_tyranny." + PetRockRegistry.idForBlock(petRockBlock),
            petRockBlock.getFallbackName());
    }

    @Override
    public void appendHoverText(
        ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        AdvancedTooltips.append(tooltip,
            "tooltip.dwarfs_tyranny.pet_rock.paint",
            "tooltip.dwarfs_tyranny.pet_rock.wax");
    }
}
