/*
 * Holds up to 40000 gas units for a single tank block in a GasStorage. insertLocal and
 * extractLocal change that storage only on the server and mark the block dirty, while syncGas
 * sends the amount to clients and refreshes comparators, at most every 10 ticks and only after a
 * change. The column methods ask GasColumn for totals across the tanks at this position and fall
 * back to the local storage when there is no level. The amount is saved as GasUnits, and an older
 * key is converted on load.
 */
package net.mellanex.dwarfstyranny.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.mellanex.dwarfstyranny.gas.GasColumn;
import net.mellanex.dwarfstyranny.gas.GasSettings;
import net.mellanex.dwarfstyranny.gas.GasStorage;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModBlockEntities;

public final class MythrilTankBlockEntity extends BlockEntity {
    /**
     * Amount last sent to clients; syncGas compares against it to skip unchanged updates.
     */
    private int syncedGas;
    private final GasStorage storage =
            new GasStorage(40000);

    public MythrilTankBlockEntity(
            BlockPos position,
            BlockState state
    ) {
        super(
                DwarfsTyrannyModBlockEntities.MYTHRIL_TANK.get(),
                position,
                state
        );
    }

    /**
     * Integer division drops partial gas, so any amount below UNITS_PER_GAS reports 0.
     */
    public int getLocalGasAmount() {
        return this.storage.amount() / GasSettings.UNITS_PER_GAS;
    }

    public int getLocalGasUnits() {
        return this.storage.amount();
    }

    /**
     * Returns whatever GasStorage accepted, and 0 on the client or after removal.
     */
    public int insertLocal(int amount) {
        if (this.level == null || this.level.isClientSide || this.isRemoved()) {
            return 0;
        }

        final int inserted =
                this.storage.insert(amount);

        if (inserted > 0) {
            this.gasChanged();
        }

        return inserted;
    }

    /**
     * Extracts everything stored through extractLocal, so extractLocal's client and removal checks
     * apply as well.
     */
    public int drainForRemoval() {
        if (this.level == null || this.level.isClientSide) {
            return 0;
        }

        return this.extractLocal(this.storage.amount());
    }

    public int extractLocal(int amount) {
        if (this.level == null || this.level.isClientSide || this.isRemoved()) {
            return 0;
        }

        final int drained =
                this.storage.extract(amount);

        if (drained > 0) {
            this.gasChanged();
        }

        return drained;
    }

    /**
     * Without a level the result is only this tank's storage in whole gas, not a column total.
     */
    public long getColumnGasAmount() {
        return this.level == null
                ? this.storage.amount() / GasSettings.UNITS_PER_GAS
                : GasColumn.at(
                this.level,
                this.worldPosition
        ).amount(this.level);
    }

    public long getColumnCapacity() {
        return this.level == null
                ? GasSettings.TANK_CAPACITY
                : GasColumn.at(
                this.level,
                this.worldPosition
        ).capacity();
    }

    /**
     * Only marks the block dirty; clients learn of the new amount later through syncGas.
     */
    private void gasChanged() {
        this.setChanged();
    }

    public void syncGas() {
        // Sends updates at most every 10 ticks and only when the amount changed.
        if (
                this.level == null
                        || this.level.isClientSide
                        || this.level.getGameTime() % 10L != 0L
                        || this.syncedGas == this.storage.amount()
        ) {
            return;
        }

        this.syncedGas =
                this.storage.amount();

        // Same old and new state, so only the block entity data packet is sent; the next call
        // refreshes comparator output.
        this.level.sendBlockUpdated(
                this.worldPosition,
                this.getBlockState(),
                this.getBlockState(),
                Block.UPDATE_CLIENTS
        );

        this.level.updateNeighbourForOutputSignal(
                this.worldPosition,
                this.getBlockState().getBlock()
        );
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Sends the same fields that saveAdditional writes, so clients receive GasUnits.
     */
    @Override
    public CompoundTag getUpdateTag(
            HolderLookup.Provider registries
    ) {
        return this.saveWithoutMetadata(registries);
    }

    @Override
    protected void saveAdditional(
            CompoundTag tag,
            HolderLookup.Provider registries
    ) {
        super.saveAdditional(tag, registries);
        tag.putInt("GasUnits", this.storage.amount());
    }

    /**
     * The older Gas value is multiplied by 40, so 500 becomes 20000 units, and then clamped to the
     * storage capacity.
     */
    @Override
    protected void loadAdditional(
            CompoundTag tag,
            HolderLookup.Provider registries
    ) {
        super.loadAdditional(tag, registries);

        // Falls back to the older "Gas" key when no "GasUnits" is stored.
        this.storage.restore(
                Math.clamp(
                        tag.contains("GasUnits")
                                ? tag.getInt("GasUnits")
                                : tag.getInt("Gas")
                                * 40L,
                        0,
                        this.storage.capacity()
                )
        );
    }
}
