package net.mellanex.dwarfstyranny.gas;

/**
 * Something that accepts gas units.
 */
public interface GasConsumer {
    /**
     * Room left, counted in the same gas units that insertGas receives.
     */
    int freeGasCapacity();

    int insertGas(int gasUnits);
}
