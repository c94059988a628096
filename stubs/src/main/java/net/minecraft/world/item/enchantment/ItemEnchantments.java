// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;

/** The enchantments on a stack with their levels (immutable). */
public final class ItemEnchantments {
	public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

	private final Map<Holder<Enchantment>, Integer> levels;

	private ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
		this.levels = levels;
	}

	public int getLevel(Holder<Enchantment> enchantment) {
		return levels.getOrDefault(enchantment, 0);
	}

	/** A copy with the enchantment set to the level (removed at 0 or below). */
	public ItemEnchantments with(Holder<Enchantment> enchantment, int level) {
		Map<Holder<Enchantment>, Integer> copy = new LinkedHashMap<>(levels);
		if (level > 0) copy.put(enchantment, Math.min(level, 255));
		else copy.remove(enchantment);
		return copy.isEmpty() ? EMPTY : new ItemEnchantments(Collections.unmodifiableMap(copy));
	}

	public Set<Holder<Enchantment>> keySet() {
		return levels.keySet();
	}

	public Set<Map.Entry<Holder<Enchantment>, Integer>> entrySet() {
		return levels.entrySet();
	}

	public int size() {
		return levels.size();
	}

	public boolean isEmpty() {
		return levels.isEmpty();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ItemEnchantments other && levels.equals(other.levels);
	}

	@Override
	public int hashCode() {
		return levels.hashCode();
	}
}
