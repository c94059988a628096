/*
 * Keeps an integer amount between zero and a fixed capacity. insert and extract move only what
 * fits and return what actually moved. For example, with capacity 100 holding 90, an offer of 25
 * accepts 10, and a negative offer accepts 0.
 */
package net.mellanex.dwarfstyranny.gas;

/** Bounded integer tank. */
public final class GasStorage {
	private final int capacity;
	private int amount;

	public GasStorage(int capacity) {
		if (capacity < 0)
			throw new IllegalArgumentException("Negative capacity");
		this.capacity = capacity;
	}

	public int amount() {
		return amount;
	}

	public int capacity() {
		return capacity;
	}

	public int insert(int offered) {
		int accepted = Math.min(Math.max(0, offered), capacity - amount);
		amount += accepted;
		return accepted;
	}

	public int extract(int requested) {
		int removed = Math.min(Math.max(0, requested), amount);
		amount -= removed;
		return removed;
	}

	/**
	 * A saved value is clamped into range, so out-of-range data loads as 0 or as a full tank.
	 */
	public void restore(int saved) {
		amount = Math.clamp(saved, 0, capacity);
	}
}
