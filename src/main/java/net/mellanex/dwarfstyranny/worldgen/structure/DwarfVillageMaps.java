/*
 * Supplies maps that lead to the mod's village structures in three ways: a global loot modifier
 * that adds a map to generated loot, two extra level-3 cartographer trades, and a server-side
 * player tick handler. Maps made by the loot modifier carry a custom-data flag. The tick handler
 * looks for that flag in a player's inventory, renders the biome preview using the level of the
 * map's own dimension, and then removes the flag. The preview is therefore drawn once the map sits
 * in a player inventory, not when the loot is generated.
 */
package net.mellanex.dwarfstyranny.worldgen.structure;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.loot.LootModifier;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class DwarfVillageMaps extends LootModifier {
    /**
     * Each destination resolves to a structure tag, for example "village" becomes
     * dwarfs_tyranny:on_village_maps, and the data for that tag decides which structures a map can
     * point to.
     */
    private static final TagKey<Structure> VILLAGE = destination("village");
    private static final TagKey<Structure> ABANDONED_VILLAGE = destination("abandoned_village");
    // Marks maps whose biome preview still has to be rendered once a player holds them.
    private static final String PENDING_PREVIEW = "dwarfs_tyranny:pending_biome_preview";

    /**
     * The modifier carries no fields of its own; the codec reads only the standard loot
     * conditions.
     */
    public static final MapCodec<DwarfVillageMaps> CODEC = RecordCodecBuilder.mapCodec(
            instance -> codecStart(instance).apply(instance, DwarfVillageMaps::new)
    );

    public DwarfVillageMaps(LootItemCondition[] conditions) {
        super(conditions);
    }

    private static TagKey<Structure> destination(String name) {
        return TagKey.create(Registries.STRUCTURE, ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "on_" + name + "_maps"));
    }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "village_maps"), () -> CODEC);
    }

    @SubscribeEvent
    public static void addTrades(VillagerTradesEvent event) {
        // The trades go into the level-3 list. Each costs 14 emeralds, can be used 12 times and
        // gives the villager 10 experience. Trade maps do not get the pending-preview flag.
        if (event.getType() == VillagerProfession.CARTOGRAPHER) {
            event.getTrades().get(3).add(new VillagerTrades.TreasureMapForEmeralds(14, VILLAGE, "filled_map.dwarfs_tyranny.village", MapDecorationTypes.PLAINS_VILLAGE, 12, 10));
            event.getTrades().get(3).add(new VillagerTrades.TreasureMapForEmeralds(14, ABANDONED_VILLAGE, "filled_map.dwarfs_tyranny.abandoned_village", MapDecorationTypes.RED_X, 12, 10));
        }
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // The random choice is made before the origin check, so the loot random is consumed even
        // when no map is added.
        boolean abandoned = context.getRandom().nextBoolean();
        Vec3 origin = context.getParamOrNull(LootContextParams.ORIGIN);
        if (origin == null) {
            return generatedLoot;
        }
        ServerLevel level = context.getLevel();
        // Searches with radius 100 and does not skip structures that were already found. It
        // returns null when nothing matching the tag is in range, and the loot is then returned
        // unchanged.
        BlockPos targetPos = level.findNearestMapStructure(abandoned ? ABANDONED_VILLAGE : VILLAGE, BlockPos.containing(origin), 100, false);
        if (targetPos == null) {
            return generatedLoot;
        }
        // Scale 2 map centred on the target, with position tracking and unlimited tracking turned
        // on.
        ItemStack mapStack = MapItem.create(level, targetPos.getX(), targetPos.getZ(), (byte) 2, true, true);
        MapItemSavedData.addTargetDecoration(mapStack, targetPos, "+", abandoned ? MapDecorationTypes.RED_X : MapDecorationTypes.PLAINS_VILLAGE);
        // The preview is left to the tick handler; this flag is the only link between the two.
        CustomData.update(DataComponents.CUSTOM_DATA, mapStack, tag -> tag.putBoolean(PENDING_PREVIEW, true));
        mapStack.set(DataComponents.ITEM_NAME, Component.translatable(abandoned ? "filled_map.dwarfs_tyranny.abandoned_village" : "filled_map.dwarfs_tyranny.village"));
        generatedLoot.add(mapStack);
        return generatedLoot;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            // Every slot is scanned on every tick, but the break after a successful render means
            // at most one map is rendered per player per tick.
            for (int i = 0; i < serverPlayer.getInventory().getContainerSize(); i++) {
                ItemStack mapStack = serverPlayer.getInventory().getItem(i);
                if (mapStack.is(Items.FILLED_MAP) && mapStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).contains(PENDING_PREVIEW)) {
                    MapItemSavedData mapData = MapItem.getSavedData(mapStack, serverPlayer.serverLevel());
                    if (mapData != null) {
                        // Uses the dimension stored in the map data rather than the player's
                        // current level. If the map data or that level is missing, the flag stays
                        // set and the map is tried again on the next tick.
                        ServerLevel savedDataLevel = serverPlayer.serverLevel().getServer().getLevel(mapData.dimension);
                        if (savedDataLevel != null) {
                            MapItem.renderBiomePreviewMap(savedDataLevel, mapStack);
                            CustomData.update(DataComponents.CUSTOM_DATA, mapStack, tag -> tag.remove(PENDING_PREVIEW));
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public MapCodec<DwarfVillageMaps> codec() {
        return CODEC;
    }
}
