package net.mellanex.dwarfstyranny.gas;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** Speed classes for a gas fan. */
public enum GasFanSpeed implements StringRepresentable {
    STOPPED,
    VERY_SLOW,
    SLOW,
    MEDIUM,
    FAST;

    /** Maps a 0..1 flow ratio onto a small set of fan speeds. */
    public static GasFanSpeed fromFlowRatio(double speed) {
        // Ratios at or below zero stop the fan. Values above 1 stay FAST.
        if (speed <= 0.0)
            return STOPPED;
        if (speed >= GasSettings.FAN_FAST_THRESHOLD) return FAST;
        if (speed >= GasSettings.FAN_MEDIUM_THRESHOLD) return MEDIUM;
        if (speed >= GasSettings.FAN_SLOW_THRESHOLD) return SLOW;
        return VERY_SLOW;
    }

    @Override
    public String getSerializedName() {
        // E.g. VERY_SLOW serializes as "very_slow", so renaming a constant changes its stored
        // name.
        return this.name().toLowerCase(Locale.ROOT);
    }
}
