/*
 * Registers the placement modifier type used by the no-dwarf-village filter under
 * dwarfs_tyranny:no_dwarf_village when the registry event fires. The filter's type() returns this
 * same constant, so the registered instance and the one the filter reports are the same object.
 */
package net.mellanex.dwarfstyranny.worldgen.placement;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.RegisterEvent;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class DwarfVillagePlacementTypes {
    public static final ResourceLocation NO_DWARF_VILLAGE_ID =
            ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "no_dwarf_village");

    /**
     * Holds no state and only hands back the filter's unit codec, so data files can name this
     * modifier without giving any settings.
     */
    public static final PlacementModifierType<NoDwarfVillagePlacement> NO_DWARF_VILLAGE =
            () -> NoDwarfVillagePlacement.CODEC;

    private DwarfVillagePlacementTypes() {
    }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(
                Registries.PLACEMENT_MODIFIER_TYPE,
                NO_DWARF_VILLAGE_ID,
                () -> NO_DWARF_VILLAGE
        );
    }
}
