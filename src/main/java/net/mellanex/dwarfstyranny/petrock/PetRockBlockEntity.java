/*
 * Holds an 8 by 6 grid of colour indices, a wax flag and a custom name for a pet rock block, saves
 * them to NBT and sends them to clients. A new painting is refused once the rock is waxed or when
 * the array fails isValidPainting. Each accepted change marks the block dirty and, on the server,
 * triggers a block update whose packet carries the full saved tag. The custom name is taken from
 * the placed item's components and handed back when components are collected. A menu opens only
 * while the rock is unwaxed, and it starts from a copy of the current painting.
 */
package net.mellanex.dwarfstyranny.petrock;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Block entity of a pet rock: stores its painting, wax state and custom name. */
public class PetRockBlockEntity extends BlockEntity implements MenuProvider {

    public static final int PAINT_WIDTH = 8;
    public static final int PAINT_HEIGHT = 6;
    /**
     * 8 * 6 = 48 entries. Each entry is TRANSPARENT (-1) or a colour index 0..13.
     */
    public static final int PAINT_SIZE = PAINT_WIDTH * PAINT_HEIGHT;
    public static final byte TRANSPARENT = -1;
    public static final int COLOR_COUNT = 14;

    /**
     * Final and always PAINT_SIZE long; new paintings are copied into it in place.
     */
    private final byte[] painting = createBlankPainting();
    private boolean waxed = false;

    /** Name taken from the placed item's custom name component; saved with the block. */
    private Component customName;

    public PetRockBlockEntity(BlockPos pos, BlockState state) {
        super(PetRockRegistry.PET_ROCK_BLOCK_ENTITY, pos, state);
    }

    public static byte[] createBlankPainting() {
        byte[] paint = new byte[PAINT_SIZE];
        Arrays.fill(paint, TRANSPARENT);
        return paint;
    }

    public static boolean isValidPainting(byte[] candidate) {
        if (candidate == null || candidate.length != PAINT_SIZE) return false;
        // Bytes are signed, so for example -2 and 14 are rejected while -1 and 13 pass.
        for (byte entry : candidate) if (entry < TRANSPARENT || entry >= COLOR_COUNT) return false;
        return true;
    }

    public byte[] getPainting() {
        // Hands out a copy, so callers cannot change the stored grid without going through
        // setPainting and its sync.
        return painting.clone();
    }

    public void setPainting(byte[] candidate) {
        // Refusal is silent, with no error and no sync.
        if (waxed || !isValidPainting(candidate)) return;
        // Copying rather than keeping the caller's array means later edits to that array do not
        // reach the stored painting.
        System.arraycopy(candidate, 0, painting, 0, PAINT_SIZE);
        sync();
    }

    public boolean isWaxed() {
        return waxed;
    }

    public void setWaxed(boolean waxed) {
        // An unchanged flag returns early, which avoids a needless save mark and block update.
        if (this.waxed == waxed) return;
        this.waxed = waxed;
        sync();
    }

    private void sync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            BlockState state = getBlockState();
            // Flag 3 combines neighbour notification with sending the update to clients, which
            // then fetch getUpdatePacket.
            level.sendBlockUpdated(worldPosition, state, state, 3);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Reset first, so a missing or malformed stored array loads as blank instead of keeping
        // earlier contents. An absent key yields an empty array, which fails the length check.
        Arrays.fill(painting, TRANSPARENT);
        byte[] stored = tag.getByteArray("PetRockPainting");
        if (isValidPainting(stored)) {
            System.arraycopy(stored, 0, painting, 0, PAINT_SIZE);
        }
        // Missing in older tags reads as false, meaning unwaxed.
        waxed = tag.getBoolean("Waxed");

        // The name is read only when stored as a string tag; any other case clears it to null.
        customName = tag.contains("CustomName", Tag.TAG_STRING)
                ? parseCustomNameSafe(tag.getString("CustomName"), registries)
                : null;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putByteArray("PetRockPainting", painting);
        tag.putBoolean("Waxed", waxed);

        if (customName != null) {
            // Stored as JSON text, which matches the string-tag check in loadAdditional.
            tag.putString("CustomName", Component.Serializer.toJson(customName, registries));
        }
    }

    public Component getCustomName() {
        return customName;
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput input) {
        super.applyImplicitComponents(input);
        // Null when the item had no custom name, which clears any earlier name; sync then sends
        // the change.
        customName = input.get(DataComponents.CUSTOM_NAME);
        sync();
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        components.set(DataComponents.CUSTOM_NAME, customName);
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        super.removeComponentsFromTag(tag);
        // The name already travels as the item component collected above, so the raw tag entry is
        // dropped.
        tag.remove("CustomName");
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full saved tag, with painting, wax and name, so the client copy matches the
        // server after each update.
        return saveWithFullMetadata(registries);
    }

    @Override
    public Component getDisplayName() {
        // The custom name wins. Otherwise a PetRockBlock gives its translated block name with a
        // fallback, and any other block gets the generic container key.
        if (customName != null) return customName;

        if (getBlockState().getBlock() instanceof PetRockBlock type) {
            return Component.translatableWithFallback(
                "block.dwarfs_tyranny." + PetRockRegistry.idForBlock(type),
                type.getFallbackName());
        }

        return Component.translatable("container.dwarfs_tyranny.pet_rock");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // A null menu means nothing opens for a waxed rock.
        if (waxed) return null;
        return new PetRockGuiMenu(containerId, inventory, worldPosition, getPainting());
    }
}
