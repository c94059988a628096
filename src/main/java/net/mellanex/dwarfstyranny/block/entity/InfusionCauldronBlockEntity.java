/*
 * Runs a cauldron's infusion cycle by stepping the block's STAGE property and remembering when the
 * current infusion ends and what tint it has. fillWithWater sets stage 1, startInfusion sets stage
 * 2 and stores an end time, serverTick moves stage 2 to 3 once that time has passed, and
 * takeBottle walks 3 to 4 to 5 and then empties back to 0. Every stage change goes through
 * setStage, which writes the block state only on the server and always pushes a block update. The
 * end time and colour are saved to NBT and sent to clients in the update tag. The container side
 * has no slots and refuses every item.
 */
package net.mellanex.dwarfstyranny.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.mellanex.dwarfstyranny.advancement.AdvancementWorldData;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.block.InfusionCauldronBlock;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModBlockEntities;

public class InfusionCauldronBlockEntity extends BlockEntity implements WorldlyContainer {
    /**
     * Ticks added to the current game time when an infusion starts; 24000 ticks is one full
     * in-game day.
     */
    public static final long INFUSION_DURATION = 24000L;
    /**
     * Tint used whenever no infusion colour applies: after filling, after emptying, and when saved
     * data has no colour key.
     */
    public static final int DEFAULT_INFUSION_COLOR = 0x4F927D;
    private static final int[] NO_SLOTS = new int[0];
    private static final String END_DATA_KEY = "InfusionEnd";
    private static final String COLOR_DATA_KEY = "InfusionColor";

    /**
     * Game time at which the running infusion finishes; reset to 0 by fillWithWater and empty.
     */
    private long infusionEnd;
    private int infusionColor = DEFAULT_INFUSION_COLOR;

    public InfusionCauldronBlockEntity(BlockPos position, BlockState state) {
        super(DwarfsTyrannyModBlockEntities.INFUSION_CAULDRON.get(), position, state);
    }

    public int getInfusionColor() {
        return this.infusionColor;
    }

    /**
     * Clears any earlier timer and tint before moving to stage 1, so a refilled cauldron never
     * carries an old colour.
     */
    public void fillWithWater() {
        this.infusionEnd = 0L;
        this.infusionColor = DEFAULT_INFUSION_COLOR;
        this.setStage(1);
    }

    /**
     * The mask keeps only the low 24 RGB bits, so 0xFF4F927D is stored as 0x4F927D; with game time
     * 1000 the infusion ends at 25000.
     */
    public void startInfusion(Level level, int color) {
        this.infusionEnd = level.getGameTime() + INFUSION_DURATION;
        this.infusionColor = color & 0xFFFFFF;
        this.setStage(2);
    }

    /**
     * Does nothing without a level, on a block lacking STAGE, or in stages 0 to 2, so a filled or
     * still-infusing cauldron yields nothing here.
     */
    public void takeBottle() {
        if (this.level == null) {
            return;
        }

        BlockState state = this.level.getBlockState(this.worldPosition);

        if (!state.hasProperty(InfusionCauldronBlock.STAGE)) {
            return;
        }

        // Each bottle taken lowers the fill stage until the cauldron is empty.
        switch (state.getValue(InfusionCauldronBlock.STAGE)) {
            case 3 -> this.setStage(4);
            case 4 -> this.setStage(5);
            case 5 -> this.empty();
            default -> {
            }
        }
    }

    public void empty() {
        this.infusionEnd = 0L;
        this.infusionColor = DEFAULT_INFUSION_COLOR;
        this.setStage(0);
    }

    /**
     * Checks only on game times divisible by 20, so completion can lag up to 19 ticks; an end of
     * 25003 is reached at 25020. After reaching stage 3 it credits "master_brewer" only when
     * persistent data holds an owner UUID and a non-empty ingredient string.
     */
    public static void serverTick(
            Level level,
            BlockPos position,
            BlockState state,
            InfusionCauldronBlockEntity blockEntity
    ) {
        if (
                state.getValue(InfusionCauldronBlock.STAGE) == 2
                        && level.getGameTime() % 20L == 0L
                        && level.getGameTime() >= blockEntity.infusionEnd
        ) {
            blockEntity.setStage(3);
            CompoundTag persistentData = blockEntity.getPersistentData();

            if (
                    level instanceof ServerLevel serverLevel
                            && persistentData.hasUUID(ModAdvancements.OWNER)
            ) {
                String ingredient = persistentData.getString("DwarfsTyrannyDeepbrewIngredient");

                if (!ingredient.isEmpty()) {
                    AdvancementWorldData
                            .get(serverLevel)
                            .credit(
                                    serverLevel,
                                    persistentData.getUUID(ModAdvancements.OWNER),
                                    "master_brewer",
                                    ingredient
                            );
                }
            }
        }
    }

    /**
     * setChanged runs first, even on the client, so the fields are always marked for saving. The
     * block state is rewritten only when the stage really differs, but sendBlockUpdated always
     * runs, so clients still receive a new colour or timer even when the stage is unchanged, e.g.
     * fillWithWater on a cauldron already at stage 1.
     */
    private void setStage(int stage) {
        this.setChanged();

        if (this.level == null || this.level.isClientSide) {
            return;
        }

        BlockState oldState = this.level.getBlockState(this.worldPosition);

        if (!oldState.hasProperty(InfusionCauldronBlock.STAGE)) {
            return;
        }

        BlockState newState = oldState.setValue(InfusionCauldronBlock.STAGE, stage);

        if (oldState.getValue(InfusionCauldronBlock.STAGE) != stage) {
            this.level.setBlock(this.worldPosition, newState, Block.UPDATE_ALL);
        }

        this.level.sendBlockUpdated(this.worldPosition, oldState, newState, Block.UPDATE_ALL);
    }

    @Override
    public void loadAdditional(CompoundTag data, HolderLookup.Provider provider) {
        super.loadAdditional(data, provider);
        // A missing key reads as 0, the same value empty and fillWithWater store.
        this.infusionEnd = data.getLong(END_DATA_KEY);
        // Masked like startInfusion, so loaded colours never carry alpha bits.
        this.infusionColor = data.contains(COLOR_DATA_KEY)
                ? data.getInt(COLOR_DATA_KEY) & 0xFFFFFF
                : DEFAULT_INFUSION_COLOR;
    }

    @Override
    protected void saveAdditional(CompoundTag data, HolderLookup.Provider provider) {
        super.saveAdditional(data, provider);
        data.putLong(END_DATA_KEY, this.infusionEnd);
        data.putInt(COLOR_DATA_KEY, this.infusionColor);
    }

    /**
     * Reuses saveAdditional so clients receive the end time and colour; getUpdatePacket below
     * builds its packet from this tag.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        CompoundTag data = new CompoundTag();
        this.saveAdditional(data, provider);
        return data;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * The container has zero slots, so every item accessor below returns empty or false.
     */
    @Override
    public int getContainerSize() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return false;
    }

    @Override
    public void clearContent() {
    }

    /**
     * Requires the block entity to still sit at its position and the player to be within 8 blocks
     * (64 is 8 squared) of the block centre.
     */
    @Override
    public boolean stillValid(Player player) {
        return this.level != null
                && this.level.getBlockEntity(this.worldPosition) == this
                && player.distanceToSqr(
                this.worldPosition.getX() + 0.5D,
                this.worldPosition.getY() + 0.5D,
                this.worldPosition.getZ() + 0.5D
        ) <= 64.0D;
    }

    /**
     * No face exposes a slot, so sided item transfer finds nothing to move.
     */
    @Override
    public int[] getSlotsForFace(Direction side) {
        return NO_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(
            int slot,
            ItemStack stack,
            @Nullable Direction side
    ) {
        return false;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return false;
    }
}
