/*
 * Attaches the item-handler capability, under the id dwarfs_tyranny:inventory, to five block
 * entity types and to GolemMoleEntity. Block entities are cast to WorldlyContainer and wrapped by
 * Provider, which gives an unsided wrapper for a null side and a SidedInvWrapper for each
 * direction. The golem exposes the result of getCombinedInventory. Each attachment registers an
 * invalidation listener, so the optionals it handed out are invalidated when the owner invalidates
 * its capabilities.
 */
package net.mellanex.dwarfstyranny.util;

import java.util.EnumMap;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;
import net.minecraftforge.items.wrapper.SidedInvWrapper;
import net.mellanex.dwarfstyranny.block.entity.AbstractPotBlockEntity;
import net.mellanex.dwarfstyranny.block.entity.AncientChestBlockEntity;
import net.mellanex.dwarfstyranny.block.entity.InfusionCauldronBlockEntity;
import net.mellanex.dwarfstyranny.block.entity.MythrilFurnaceBlockEntity;
import net.mellanex.dwarfstyranny.block.entity.SeparatorBlockEntity;
import net.mellanex.dwarfstyranny.entity.GolemMoleEntity;

@Mod.EventBusSubscriber(modid = "dwarfs_tyranny")
public final class InventoryCapabilities {
    @SubscribeEvent
    public static void blocks(AttachCapabilitiesEvent<BlockEntity> event) {
        if (event.getObject() instanceof MythrilFurnaceBlockEntity ||
            event.getObject() instanceof AbstractPotBlockEntity ||
            event.getObject() instanceof InfusionCauldronBlockEntity ||
            event.getObject() instanceof AncientChestBlockEntity ||
            event.getObject() instanceof SeparatorBlockEntity) {
            // The cast relies on each of the five listed classes implementing WorldlyContainer; if
            // one does not, this line throws ClassCastException.
            WorldlyContainer container = (WorldlyContainer) event.getObject();
            var provider = new Provider(container);
            event.addCapability(new ResourceLocation("dwarfs_tyranny", "inventory"), provider);
            // Registering invalidate as a listener lets callers holding these optionals learn that
            // the inventory is gone.
            event.addListener(provider::invalidate);
        }
    }

    @SubscribeEvent
    public static void entities(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof GolemMoleEntity golem) {
            // The supplier defers calling getCombinedInventory until a caller resolves the
            // optional.
            var inventory = LazyOptional.of(golem::getCombinedInventory);
            event.addCapability(new ResourceLocation("dwarfs_tyranny", "inventory"), new ICapabilityProvider() {
                @Override
                public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
                    // Any side, including null, gets the same combined inventory, and every other
                    // capability is reported empty.
                    return capability == ForgeCapabilities.ITEM_HANDLER ? inventory.cast() : LazyOptional.empty();
                }
            });
            event.addListener(inventory::invalidate);
        }
    }

    /**
     * Holds seven lazily built handlers: one unsided handler and one for each of the six
     * directions.
     */
    private final static class Provider implements ICapabilityProvider {
        private final LazyOptional<IItemHandler> all;
        private final EnumMap<Direction, LazyOptional<IItemHandler>> sides = new EnumMap<>(Direction.class);

        private Provider(WorldlyContainer container) {
            this.all = LazyOptional.of(() -> new InvWrapper(container));
            for (Direction side : Direction.values()) {
                // Each direction gets its own wrapper, bound to that side through the loop
                // variable captured by the lambda.
                this.sides.put(side, LazyOptional.of(() -> new SidedInvWrapper(container, side)));
            }
        }

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
            // A null side returns the whole container through InvWrapper. A side such as UP
            // returns the SidedInvWrapper, which limits access to the slots the container reports
            // for that face.
            return capability == ForgeCapabilities.ITEM_HANDLER ?
                    (side == null ? all : sides.get(side)).cast() : LazyOptional.empty();
        }

        /**
         * Invalidates all seven optionals so that no stale handler stays usable.
         */
        private void invalidate() {
            this.all.invalidate();
            this.sides.values().forEach(LazyOptional::invalidate);
        }
    }
}
