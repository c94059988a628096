/*
 * Registers fourteen pet rock blocks, one block item per block, one block entity type shared by
 * all the blocks and one menu type, then puts the items into the mod's own creative tab. The
 * public static fields are assigned inside the registry callbacks of register, so they stay null
 * until those callbacks run. The ITEM callback reads the block fields, so it depends on the BLOCK
 * callback having run first. allBlocks and allItems give the fields back in one fixed order,
 * idForBlock maps a block instance back to its registry path, and id builds every resource
 * location in the "dwarfs_tyranny" namespace.
 */
package net.mellanex.dwarfstyranny.petrock;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The modid here matches the namespace that id uses for every registered object and for the
 * creative tab check.
 */
@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class PetRockRegistry {

    /**
     * Block instances, one per variant, created in the BLOCK callback of register; each is null
     * before that callback runs and is assigned only once there.
     */
    public static net.mellanex.dwarfstyranny.petrock.PetRockBlock STONE_PET_ROCK;
    public static net.mellanex.dwarfstyranny.petrock.PetRockBlock GRANITE_PET_ROCK;
    public static net.mellanex.dwarfstyranny.petrock.PetRockBlock DIORITE_PET_ROCK;
    public static net.mellanex.dwarfstyranny.petrock.PetRockBlock ANDESITE_PET_ROCK;
    public static net.mellanex.dwarfstyranny.petrock.PetRockBlock CALCITE_PET_ROCK;
    public static net.mellanex.dwarfstyranny.petrock.PetRockBlock TUFF_PET_ROCK;
    public static net.mellanex.dwarfstyranny.petrock.PetRockBlock SANDSTONE_PET_ROCK;
    public static net.mellanex.dwarfstyranny.petrock.PetRockBlock RED_SANDSTONE_PET_ROCK;
    public static net.mellanex.dwarfstyranny.petrock.PetRockBlock DEEPSLATE_PET_ROCK;
    public static net.mellanex.dwarfstyranny.petrock.PetRockBlock DRIPSTONE_PET_ROCK;
    public static net.mellanex.dwarfstyranny.petrock.PetRockBlock NETHERRACK_PET_ROCK;
    public static net.mellanex.dwarfstyranny.petrock.PetRockBlock BLACKSTONE_PET_ROCK;
    public static net.mellanex.dwarfstyranny.petrock.PetRockBlock END_STONE_PET_ROCK;
    public static net.mellanex.dwarfstyranny.petrock.PetRockBlock GOLD_PET_ROCK;
    /**
     * Item instances created in the ITEM callback; each wraps the block field with the same
     * variant prefix, so an item field is only valid after its block field is set.
     */
    public static net.mellanex.dwarfstyranny.petrock.PetRockBlockItem STONE_PET_ROCK_ITEM;
    public static net.mellanex.dwarfstyranny.petrock.PetRockBlockItem GRANITE_PET_ROCK_ITEM;
    public static net.mellanex.dwarfstyranny.petrock.PetRockBlockItem DIORITE_PET_ROCK_ITEM;
    public static net.mellanex.dwarfstyranny.petrock.PetRockBlockItem ANDESITE_PET_ROCK_ITEM;
    public static net.mellanex.dwarfstyranny.petrock.PetRockBlockItem CALCITE_PET_ROCK_ITEM;
    public static net.mellanex.dwarfstyranny.petrock.PetRockBlockItem TUFF_PET_ROCK_ITEM;
    public static net.mellanex.dwarfstyranny.petrock.PetRockBlockItem SANDSTONE_PET_ROCK_ITEM;
    public static net.mellanex.dwarfstyranny.petrock.PetRockBlockItem RED_SANDSTONE_PET_ROCK_ITEM;
    public static net.mellanex.dwarfstyranny.petrock.PetRockBlockItem DEEPSLATE_PET_ROCK_ITEM;
    public static net.mellanex.dwarfstyranny.petrock.PetRockBlockItem DRIPSTONE_PET_ROCK_ITEM;
    public static net.mellanex.dwarfstyranny.petrock.PetRockBlockItem NETHERRACK_PET_ROCK_ITEM;
    public static net.mellanex.dwarfstyranny.petrock.PetRockBlockItem BLACKSTONE_PET_ROCK_ITEM;
    public static net.mellanex.dwarfstyranny.petrock.PetRockBlockItem END_STONE_PET_ROCK_ITEM;
    public static net.mellanex.dwarfstyranny.petrock.PetRockBlockItem GOLD_PET_ROCK_ITEM;
    /**
     * One block entity type whose valid-block set is all fourteen pet rock blocks, so every
     * variant shares the same block entity class.
     */
    public static BlockEntityType<PetRockBlockEntity> PET_ROCK_BLOCK_ENTITY;
    /**
     * Menu type for the pet rock screen, built with IMenuTypeExtension so its factory also gets
     * extra data sent when the menu opens.
     */
    public static MenuType<PetRockGuiMenu> PET_ROCK_MENU;

    /**
     * Static holder only, so it is never instantiated.
     */
    private PetRockRegistry() {
    }

    /**
     * RegisterEvent fires once per registry, and event.register runs each consumer only when the
     * event is for that consumer's registry key, so each lambda below runs at most once.
     */
    @SubscribeEvent
    public static void register(RegisterEvent event) {
        // Each block is constructed from a display name and a vanilla block, and all of them are
        // created before any is registered so that every field is set by the time the first
        // helper.register call runs.
        event.register(Registries.BLOCK, helper -> {
            STONE_PET_ROCK = new net.mellanex.dwarfstyranny.petrock.PetRockBlock("Stone Pet Rock", Blocks.STONE);
            GRANITE_PET_ROCK = new net.mellanex.dwarfstyranny.petrock.PetRockBlock("Granite Pet Rock", Blocks.GRANITE);
            DIORITE_PET_ROCK = new net.mellanex.dwarfstyranny.petrock.PetRockBlock("Diorite Pet Rock", Blocks.DIORITE);
            ANDESITE_PET_ROCK = new net.mellanex.dwarfstyranny.petrock.PetRockBlock("Andesite Pet Rock", Blocks.ANDESITE);
            CALCITE_PET_ROCK = new net.mellanex.dwarfstyranny.petrock.PetRockBlock("Calcite Pet Rock", Blocks.CALCITE);
            TUFF_PET_ROCK = new net.mellanex.dwarfstyranny.petrock.PetRockBlock("Tuff Pet Rock", Blocks.TUFF);
            SANDSTONE_PET_ROCK = new net.mellanex.dwarfstyranny.petrock.PetRockBlock("Sandstone Pet Rock", Blocks.SANDSTONE);
            RED_SANDSTONE_PET_ROCK = new net.mellanex.dwarfstyranny.petrock.PetRockBlock("Red Sandstone Pet Rock", Blocks.RED_SANDSTONE);
            DEEPSLATE_PET_ROCK = new net.mellanex.dwarfstyranny.petrock.PetRockBlock("Deepslate Pet Rock", Blocks.DEEPSLATE);
            DRIPSTONE_PET_ROCK = new net.mellanex.dwarfstyranny.petrock.PetRockBlock("Dripstone Pet Rock", Blocks.DRIPSTONE_BLOCK);
            NETHERRACK_PET_ROCK = new net.mellanex.dwarfstyranny.petrock.PetRockBlock("Netherrack Pet Rock", Blocks.NETHERRACK);
            BLACKSTONE_PET_ROCK = new net.mellanex.dwarfstyranny.petrock.PetRockBlock("Blackstone Pet Rock", Blocks.BLACKSTONE);
            END_STONE_PET_ROCK = new net.mellanex.dwarfstyranny.petrock.PetRockBlock("End Stone Pet Rock", Blocks.END_STONE);
            GOLD_PET_ROCK = new net.mellanex.dwarfstyranny.petrock.PetRockBlock("Gold Pet Rock", Blocks.GOLD_BLOCK);
            // These path strings must stay identical to the ones idForBlock returns, for example
            // GRANITE_PET_ROCK is registered as dwarfs_tyranny:granite_pet_rock and idForBlock
            // gives "granite_pet_rock" for the same instance.
            helper.register(id("stone_pet_rock"), STONE_PET_ROCK);
            helper.register(id("granite_pet_rock"), GRANITE_PET_ROCK);
            helper.register(id("diorite_pet_rock"), DIORITE_PET_ROCK);
            helper.register(id("andesite_pet_rock"), ANDESITE_PET_ROCK);
            helper.register(id("calcite_pet_rock"), CALCITE_PET_ROCK);
            helper.register(id("tuff_pet_rock"), TUFF_PET_ROCK);
            helper.register(id("sandstone_pet_rock"), SANDSTONE_PET_ROCK);
            helper.register(id("red_sandstone_pet_rock"), RED_SANDSTONE_PET_ROCK);
            helper.register(id("deepslate_pet_rock"), DEEPSLATE_PET_ROCK);
            helper.register(id("dripstone_pet_rock"), DRIPSTONE_PET_ROCK);
            helper.register(id("netherrack_pet_rock"), NETHERRACK_PET_ROCK);
            helper.register(id("blackstone_pet_rock"), BLACKSTONE_PET_ROCK);
            helper.register(id("end_stone_pet_rock"), END_STONE_PET_ROCK);
            helper.register(id("gold_pet_rock"), GOLD_PET_ROCK);
        });

        // Items reuse the block paths; this does not clash because blocks and items live in
        // separate registries.
        event.register(Registries.ITEM, helper -> {
            // Reads the block fields, so if this callback ran before the BLOCK callback every item
            // would wrap null.
            STONE_PET_ROCK_ITEM = new net.mellanex.dwarfstyranny.petrock.PetRockBlockItem(STONE_PET_ROCK);
            GRANITE_PET_ROCK_ITEM = new net.mellanex.dwarfstyranny.petrock.PetRockBlockItem(GRANITE_PET_ROCK);
            DIORITE_PET_ROCK_ITEM = new net.mellanex.dwarfstyranny.petrock.PetRockBlockItem(DIORITE_PET_ROCK);
            ANDESITE_PET_ROCK_ITEM = new net.mellanex.dwarfstyranny.petrock.PetRockBlockItem(ANDESITE_PET_ROCK);
            CALCITE_PET_ROCK_ITEM = new net.mellanex.dwarfstyranny.petrock.PetRockBlockItem(CALCITE_PET_ROCK);
            TUFF_PET_ROCK_ITEM = new net.mellanex.dwarfstyranny.petrock.PetRockBlockItem(TUFF_PET_ROCK);
            SANDSTONE_PET_ROCK_ITEM = new net.mellanex.dwarfstyranny.petrock.PetRockBlockItem(SANDSTONE_PET_ROCK);
            RED_SANDSTONE_PET_ROCK_ITEM = new net.mellanex.dwarfstyranny.petrock.PetRockBlockItem(RED_SANDSTONE_PET_ROCK);
            DEEPSLATE_PET_ROCK_ITEM = new net.mellanex.dwarfstyranny.petrock.PetRockBlockItem(DEEPSLATE_PET_ROCK);
            DRIPSTONE_PET_ROCK_ITEM = new net.mellanex.dwarfstyranny.petrock.PetRockBlockItem(DRIPSTONE_PET_ROCK);
            NETHERRACK_PET_ROCK_ITEM = new net.mellanex.dwarfstyranny.petrock.PetRockBlockItem(NETHERRACK_PET_ROCK);
            BLACKSTONE_PET_ROCK_ITEM = new net.mellanex.dwarfstyranny.petrock.PetRockBlockItem(BLACKSTONE_PET_ROCK);
            END_STONE_PET_ROCK_ITEM = new net.mellanex.dwarfstyranny.petrock.PetRockBlockItem(END_STONE_PET_ROCK);
            GOLD_PET_ROCK_ITEM = new net.mellanex.dwarfstyranny.petrock.PetRockBlockItem(GOLD_PET_ROCK);
            helper.register(id("stone_pet_rock"), STONE_PET_ROCK_ITEM);
            helper.register(id("granite_pet_rock"), GRANITE_PET_ROCK_ITEM);
            helper.register(id("diorite_pet_rock"), DIORITE_PET_ROCK_ITEM);
            helper.register(id("andesite_pet_rock"), ANDESITE_PET_ROCK_ITEM);
            helper.register(id("calcite_pet_rock"), CALCITE_PET_ROCK_ITEM);
            helper.register(id("tuff_pet_rock"), TUFF_PET_ROCK_ITEM);
            helper.register(id("sandstone_pet_rock"), SANDSTONE_PET_ROCK_ITEM);
            helper.register(id("red_sandstone_pet_rock"), RED_SANDSTONE_PET_ROCK_ITEM);
            helper.register(id("deepslate_pet_rock"), DEEPSLATE_PET_ROCK_ITEM);
            helper.register(id("dripstone_pet_rock"), DRIPSTONE_PET_ROCK_ITEM);
            helper.register(id("netherrack_pet_rock"), NETHERRACK_PET_ROCK_ITEM);
            helper.register(id("blackstone_pet_rock"), BLACKSTONE_PET_ROCK_ITEM);
            helper.register(id("end_stone_pet_rock"), END_STONE_PET_ROCK_ITEM);
            helper.register(id("gold_pet_rock"), GOLD_PET_ROCK_ITEM);
        });

        event.register(Registries.BLOCK_ENTITY_TYPE, helper -> {
            // The valid-block array comes from allBlocks, so a new variant is only accepted by
            // this block entity type if it is also added to that list; build(null) passes no data
            // fixer type.
            PET_ROCK_BLOCK_ENTITY = BlockEntityType.Builder.of(net.mellanex.dwarfstyranny.petrock.PetRockBlockEntity::new,
                            allBlocks().toArray(Block[]::new))
                    .build(null);
            // Uses the generic path "pet_rock", the same string idForBlock returns for a block it
            // does not recognise.
            helper.register(id("pet_rock"), PET_ROCK_BLOCK_ENTITY);
        });

        event.register(Registries.MENU, helper -> {
            // The menu constructor reference is handed to the extension factory, which calls it on
            // the client with the extra data buffer.
            PET_ROCK_MENU = IMenuTypeExtension.create(net.mellanex.dwarfstyranny.petrock.PetRockGuiMenu::new);
            helper.register(id("pet_rock"), PET_ROCK_MENU);
        });
    }

    /**
     * Runs for every creative tab being built, not just the mod's tab.
     */
    @SubscribeEvent
    public static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the tab whose key is dwarfs_tyranny:dwarfs_tyranny gets the items; for all other
        // tabs the method returns before adding anything.
        if (!event.getTabKey().location().equals(id("dwarfs_tyranny"))) {
            return;
        }
        // Iterating allItems adds the items in the order of that list, stone first and gold last,
        // which is the order they appear in the tab.
        for (PetRockBlockItem item : allItems()) {
            // PARENT_AND_SEARCH_TABS lists each stack both in this tab and in the creative search
            // results.
            event.accept(new ItemStack(item), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }

    /**
     * Builds a new immutable list on every call; List.of throws NullPointerException for a null
     * element, so calling this before the BLOCK callback has run fails instead of returning nulls.
     */
    public static List<PetRockBlock> allBlocks() {
        return List.of(
                STONE_PET_ROCK,
                GRANITE_PET_ROCK,
                DIORITE_PET_ROCK,
                ANDESITE_PET_ROCK,
                CALCITE_PET_ROCK,
                TUFF_PET_ROCK,
                SANDSTONE_PET_ROCK,
                RED_SANDSTONE_PET_ROCK,
                DEEPSLATE_PET_ROCK,
                DRIPSTONE_PET_ROCK,
                NETHERRACK_PET_ROCK,
                BLACKSTONE_PET_ROCK,
                END_STONE_PET_ROCK,
                GOLD_PET_ROCK
        );
    }

    /**
     * Same order and null rule as allBlocks, so index i here is the item for the block at index i
     * there.
     */
    public static List<PetRockBlockItem> allItems() {
        return List.of(
                STONE_PET_ROCK_ITEM,
                GRANITE_PET_ROCK_ITEM,
                DIORITE_PET_ROCK_ITEM,
                ANDESITE_PET_ROCK_ITEM,
                CALCITE_PET_ROCK_ITEM,
                TUFF_PET_ROCK_ITEM,
                SANDSTONE_PET_ROCK_ITEM,
                RED_SANDSTONE_PET_ROCK_ITEM,
                DEEPSLATE_PET_ROCK_ITEM,
                DRIPSTONE_PET_ROCK_ITEM,
                NETHERRACK_PET_ROCK_ITEM,
                BLACKSTONE_PET_ROCK_ITEM,
                END_STONE_PET_ROCK_ITEM,
                GOLD_PET_ROCK_ITEM
        );
    }

    /**
     * Matches by reference identity against each field in turn, so only the exact registered
     * instances are recognised; null or any other block falls through to "pet_rock", and so does a
     * null argument before registration, since null == null would match STONE_PET_ROCK first and
     * return "stone_pet_rock".
     */
    public static String idForBlock(net.mellanex.dwarfstyranny.petrock.PetRockBlock block) {
        if (block == STONE_PET_ROCK) return "stone_pet_rock";
        if (block == GRANITE_PET_ROCK) return "granite_pet_rock";
        if (block == DIORITE_PET_ROCK) return "diorite_pet_rock";
        if (block == ANDESITE_PET_ROCK) return "andesite_pet_rock";
        if (block == CALCITE_PET_ROCK) return "calcite_pet_rock";
        if (block == TUFF_PET_ROCK) return "tuff_pet_rock";
        if (block == SANDSTONE_PET_ROCK) return "sandstone_pet_rock";
        if (block == RED_SANDSTONE_PET_ROCK) return "red_sandstone_pet_rock";
        if (block == DEEPSLATE_PET_ROCK) return "deepslate_pet_rock";
        if (block == DRIPSTONE_PET_ROCK) return "dripstone_pet_rock";
        if (block == NETHERRACK_PET_ROCK) return "netherrack_pet_rock";
        if (block == BLACKSTONE_PET_ROCK) return "blackstone_pet_rock";
        if (block == END_STONE_PET_ROCK) return "end_stone_pet_rock";
        if (block == GOLD_PET_ROCK) return "gold_pet_rock";
        // Fallback path shared with the block entity type id.
        return "pet_rock";
    }

    /**
     * Every id in this class goes through here, so the namespace is always "dwarfs_tyranny" and
     * only the path varies, for example id("tuff_pet_rock") gives dwarfs_tyranny:tuff_pet_rock.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", path);
    }
}
