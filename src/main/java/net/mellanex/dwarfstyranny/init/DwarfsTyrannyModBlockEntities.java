/*
 * Registers the mod's block entity types under the dwarfs_tyranny namespace, each bound to one
 * host block, and exposes item handler capabilities for some of them. Every type is built inside a
 * supplier, so the blocks are read only when the deferred register runs, not at class load.
 * registerCapabilities gives seven container block entities side-aware item handlers and gives the
 * golem mole entity one combined inventory. Capability lookups on the remaining types find nothing
 * registered here.
 */
package net.mellanex.dwarfstyranny.init;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.items.wrapper.SidedInvWrapper;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.mellanex.dwarfstyranny.block.entity.AirExtractorBlockEntity;
import net.mellanex.dwarfstyranny.block.entity.AncientChestBlockEntity;
import net.mellanex.dwarfstyranny.block.entity.ColonyDrumBlockEntity;
import net.mellanex.dwarfstyranny.block.entity.EngravingDisplayBlockEntity;
import net.mellanex.dwarfstyranny.block.entity.InfusionCauldronBlockEntity;
import net.mellanex.dwarfstyranny.block.entity.LargePotBlockEntity;
import net.mellanex.dwarfstyranny.block.entity.MythrilFurnaceBlockEntity;
import net.mellanex.dwarfstyranny.block.entity.MythrilTankBlockEntity;
import net.mellanex.dwarfstyranny.block.entity.PotBlockEntity;
import net.mellanex.dwarfstyranny.block.entity.PropulserBlockEntity;
import net.mellanex.dwarfstyranny.block.entity.ResonantGeodeBlockEntity;
import net.mellanex.dwarfstyranny.block.entity.SeparatorBlockEntity;
import net.mellanex.dwarfstyranny.block.entity.SmallPotBlockEntity;

@EventBusSubscriber
public class DwarfsTyrannyModBlockEntities {
	public static final DeferredRegister<BlockEntityType<?>> REGISTRY = DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "dwarfs_tyranny");
	/**
	 * The capability handler below casts this and the next six block entities to WorldlyContainer,
	 * so their classes must keep implementing it or lookups will throw.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MythrilFurnaceBlockEntity>> MYTHRIL_FURNACE = register("mythril_furnace", DwarfsTyrannyModBlocks.MYTHRIL_FURNACE, MythrilFurnaceBlockEntity::new);
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SmallPotBlockEntity>> SMALLPOT = register("smallpot", DwarfsTyrannyModBlocks.SMALLPOT, SmallPotBlockEntity::new);
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PotBlockEntity>> POT = register("pot", DwarfsTyrannyModBlocks.POT, PotBlockEntity::new);
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<InfusionCauldronBlockEntity>> INFUSION_CAULDRON = register("infusion_cauldron", DwarfsTyrannyModBlocks.INFUSION_CAULDRON, InfusionCauldronBlockEntity::new);
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LargePotBlockEntity>> LARGE_POT = register("large_pot", DwarfsTyrannyModBlocks.LARGE_POT, LargePotBlockEntity::new);
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AncientChestBlockEntity>> ANCIENTCHEST = register("ancientchest", DwarfsTyrannyModBlocks.ANCIENTCHEST, AncientChestBlockEntity::new);
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SeparatorBlockEntity>> SEPARATOR = register("separator", DwarfsTyrannyModBlocks.SEPARATOR, SeparatorBlockEntity::new);
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ColonyDrumBlockEntity>> COLONY_DRUM = register("colony_drum", DwarfsTyrannyModBlocks.COLONY_DRUM, ColonyDrumBlockEntity::new);
	/**
	 * Hosted by the ENGRAVING_TABLE block, so the registry name differs from the block it belongs
	 * to.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EngravingDisplayBlockEntity>> ENGRAVING_DISPLAY = register("engraving_display", DwarfsTyrannyModBlocks.ENGRAVING_TABLE, EngravingDisplayBlockEntity::new);
	/**
	 * Built inline with the same builder steps as register; the geode block is read inside the
	 * supplier, so it resolves at registration time.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ResonantGeodeBlockEntity>> RESONANT_GEODE = REGISTRY.register("resonant_geode", () -> BlockEntityType.Builder.of(ResonantGeodeBlockEntity::new, DwarfsTyrannyModBlocks.GEODE.get()).build(null));
	/**
	 * Propulser, air extractor and tank get no capability registration below, so this class
	 * exposes no item handler for them.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PropulserBlockEntity>> PROPULSER = register("propulser", DwarfsTyrannyModBlocks.PROPULSER, PropulserBlockEntity::new);
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AirExtractorBlockEntity>> AIR_EXTRACTOR = register("air_extractor", DwarfsTyrannyModBlocks.AIR_EXTRACTOR, AirExtractorBlockEntity::new);
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MythrilTankBlockEntity>> MYTHRIL_TANK = register("mythril_tank", DwarfsTyrannyModBlocks.MYTHRIL_TANK, MythrilTankBlockEntity::new);

	/**
	 * Binds each type to exactly one valid block. The block holder is dereferenced only when the
	 * supplier runs, so declaration order here does not depend on the blocks being registered yet.
	 * build(null) passes no data-fixer type.
	 */
	private static <T extends BlockEntity> DeferredHolder<BlockEntityType<?>, BlockEntityType<T>> register(String registryname, DeferredHolder<Block, Block> block, BlockEntityType.BlockEntitySupplier<T> supplier) {
		return REGISTRY.register(registryname, () -> BlockEntityType.Builder.of(supplier, block.get()).build(null));
	}

	@SubscribeEvent
	public static void registerCapabilities(RegisterCapabilitiesEvent event) {
		// SidedInvWrapper routes insertion and extraction through the container's per-side slot
		// rules, so hoppers and pipes see only the slots each face allows.
		event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, MYTHRIL_FURNACE.get(), (blockEntity, side) -> new SidedInvWrapper((WorldlyContainer) blockEntity, side));
		event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, SMALLPOT.get(), (blockEntity, side) -> new SidedInvWrapper((WorldlyContainer) blockEntity, side));
		event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, POT.get(), (blockEntity, side) -> new SidedInvWrapper((WorldlyContainer) blockEntity, side));
		event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, INFUSION_CAULDRON.get(), (blockEntity, side) -> new SidedInvWrapper((WorldlyContainer) blockEntity, side));
		event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, LARGE_POT.get(), (blockEntity, side) -> new SidedInvWrapper((WorldlyContainer) blockEntity, side));
		event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ANCIENTCHEST.get(), (blockEntity, side) -> new SidedInvWrapper((WorldlyContainer) blockEntity, side));
		event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, SEPARATOR.get(), (blockEntity, side) -> new SidedInvWrapper((WorldlyContainer) blockEntity, side));
		// The golem mole exposes its rune, storage, hands and armour as one inventory, from any side.
		event.registerEntity(Capabilities.ItemHandler.ENTITY, DwarfsTyrannyModEntities.GOLEM_MOLE.get(), (golem, context) -> golem.getCombinedInventory());
		// The automation capability is keyed by side, which is ignored, so automated access sees
		// the same combined inventory as the plain entity capability.
		event.registerEntity(Capabilities.ItemHandler.ENTITY_AUTOMATION, DwarfsTyrannyModEntities.GOLEM_MOLE.get(), (golem, side) -> golem.getCombinedInventory());
	}
}
