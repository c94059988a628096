/*
 * Mixin accessor giving read access to a CreativeModeTab's displayItemsGenerator field.
 */
package net.mellanex.dwarfstyranny.mixin;

import net.minecraft.world.item.CreativeModeTab;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(CreativeModeTab.class)
public interface CreativeTabContentsAccessor {
	@Accessor("displayItemsGenerator")
	CreativeModeTab.DisplayItemsGenerator dwarfsTyranny$contents();
}
