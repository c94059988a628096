/*
 * Registers the dwarf village structure type and its cavern piece type with the game registries
 * when NeoForge fires its registration event.
 */
package net.mellanex.dwarfstyranny.worldgen.structure;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Registry entries for the dwarf village structure.
 */
@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class DwarfVillageWorldgen {
    /**
     * Key under which STRUCTURE_TYPE is registered.
     */
    public static final ResourceLocation STRUCTURE_TYPE_ID =
            ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "dwarf_village");
    /**
     * Key under which CAVERN_PIECE_TYPE is registered.
     */
    public static final ResourceLocation CAVERN_PIECE_ID =
            ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "dwarf_cavern");

    /**
     * The type only supplies the codec, which decodes dwarf village structure definitions.
     */
    public static final StructureType<DwarfVillageStructure> STRUCTURE_TYPE =
            () -> DwarfVillageStructure.CODEC;
    /**
     * Rebuilds saved cavern pieces from their stored tag through the DwarfCavernPiece constructor.
     */
    public static final StructurePieceType.ContextlessType CAVERN_PIECE_TYPE = DwarfCavernPiece::new;

    private DwarfVillageWorldgen() {
    }

    /**
     * RegisterEvent fires once per registry, and each register call takes effect only when the
     * event is for its matching registry key.
     */
    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(Registries.STRUCTURE_TYPE, STRUCTURE_TYPE_ID, () -> STRUCTURE_TYPE);
        event.register(Registries.STRUCTURE_PIECE, CAVERN_PIECE_ID, () -> CAVERN_PIECE_TYPE);
    }
}
