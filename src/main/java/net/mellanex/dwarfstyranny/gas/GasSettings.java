/*
 * Holds the gas system's tuning constants as static fields, plus two helpers: a furnace gas cost
 * picked from two rune flags, and a flow phase spread over the flow update interval.
 */
package net.mellanex.dwarfstyranny.gas;

public final class GasSettings {

	public static final int UNITS_PER_GAS = 40;
	public static final int EXTRACTOR_MAX_OUTPUT = 8;
	public static final int PIPE_MAX_FLOW = 20;
	public static final int CONSUMER_MAX_INPUT = 4;

	public static final int FLOW_UPDATE_INTERVAL = 1;
	public static final int TANK_CAPACITY = 1_000;
	public static final int FURNACE_CAPACITY = 100;
	public static final int PROPULSER_CAPACITY = 40;
	public static final int PROPULSER_GAS_PER_TICK = 4;
	public static final int PROPULSER_COOLDOWN = 10;
	public static final double PROPULSER_JET_LENGTH = 3.0;
	public static final double PROPULSER_UP_SPEED = 2.5;
	public static final double PROPULSER_HORIZONTAL_SPEED = 2.8;
	public static final double PROPULSER_CART_RAIL_SPEED = 0.9;
	public static final int PROPULSER_CART_BOOST_TICKS = 40;

	public static final int FURNACE_BLASTING_TIME_MULTIPLIER = 2;

	// Fan speed thresholds for the exhaust states.
	public static final double FAN_FAST_THRESHOLD = 0.80;
	public static final double FAN_MEDIUM_THRESHOLD = 0.55;
	public static final double FAN_SLOW_THRESHOLD = 0.25;
	public static final int EXHAUST_INTERVAL_AT_FULL_SPEED = 5;
	public static final double EXHAUST_SPEED = 0.045;

	/**
	 * The fuel rune is checked first, so it wins when both flags are set. The base of 6 becomes 3
	 * with the fuel rune and 12 with only the blasting rune.
	 */
	public static int furnaceGasCost(boolean fuelRuneApplied, boolean blastingRuneApplied) {
		int cost = 6;
		if (fuelRuneApplied)
			return cost / 2;
		if (blastingRuneApplied)
			return cost * 2;
		return cost;
	}

	/**
	 * Mixes the salt's bits with shifts and multiplies so that nearby salts scatter. floorMod
	 * keeps the result non-negative even for a negative hash, and Math.max keeps the modulus at
	 * least 1. With FLOW_UPDATE_INTERVAL at 1, every salt gives phase 0.
	 */
	public static int flowPhase(long salt) {
		long x = salt;
		x = (x ^ (x >>> 33)) * 0xff51afd7ed558ccdl;
		x = (x ^ (x >>> 33)) * 0xc4ceb9fe1a85ec53L;
		x = x ^ (x >>> 33);

		// Deterministic per-salt phase within the update interval.
		return (int) Math.floorMod(x,
				(long) Math.max(1, FLOW_UPDATE_INTERVAL));
	}

	private GasSettings() {
	}
}
