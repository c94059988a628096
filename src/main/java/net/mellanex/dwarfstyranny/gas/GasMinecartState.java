package net.mellanex.dwarfstyranny.gas;

/** Tracks whether a minecart has been marked for gas flight. */
public interface GasMinecartState {
    /**
     * The interface offers no way to clear the mark once set.
     */
    void dwarfsTyranny$markGasFlight();

    boolean dwarfsTyranny$hasGasFlight();
}
