/*
 * Registers a "corroded" item property on the mythril tools and armour pieces, returning 1 for a
 * stack MythrilToolBalance reports as corroded and 0 otherwise, so item model overrides can switch
 * textures on it.
 */
package net.mellanex.dwarfstyranny.client;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.mellanex.dwarfstyranny.item.MythrilToolBalance;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class MythrilToolAppearance {
	@SubscribeEvent
	public static void setup(FMLClientSetupEvent event) {
		// enqueueWork runs the registration on the main thread rather than the parallel setup
		// thread.
		event.enqueueWork(() -> {
			ResourceLocation corroded = ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "corroded");
			Item[] items = new Item[] {
					DwarfsTyrannyModItems.MYTHRIL_PICKAXE.get(),
					DwarfsTyrannyModItems.MYTHRIL_AXE.get(),
					DwarfsTyrannyModItems.MYTHRIL_SWORD.get(),
					DwarfsTyrannyModItems.MYTHRIL_SHOVEL.get(),
					DwarfsTyrannyModItems.MYTHRIL_HOE.get(),
					DwarfsTyrannyModItems.MYTHRIL_ARMOR_HELMET.get(),
					DwarfsTyrannyModItems.MYTHRIL_ARMOR_CHESTPLATE.get(),
					DwarfsTyrannyModItems.MYTHRIL_ARMOR_LEGGINGS.get(),
					DwarfsTyrannyModItems.MYTHRIL_ARMOR_BOOTS.get()
			};
			// One shared predicate per item; its value is recomputed from the stack each time the
			// model is resolved.
			for (Item item : items)
				ItemProperties.register(item, corroded,
						(stack, level, entity, seed) -> MythrilToolBalance.isCorroded(stack) ? 1.0F : 0.0F);
		});
	}

}
