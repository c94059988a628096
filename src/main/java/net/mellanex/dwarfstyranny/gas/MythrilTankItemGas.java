/*
 * Reads and writes a portable tank's gas in the item's custom data as units, where one gas is
 * UNITS_PER_GAS units. The total is capped at TANK_CAPACITY gas, which is 40000 units.
 */
package net.mellanex.dwarfstyranny.gas;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Stores the portable tank's gas inside the item's custom data.
 */
public final class MythrilTankItemGas {
	private MythrilTankItemGas() {
	}

	public static int amount(ItemStack stack) {
		// Integer division floors, so 79 units read as 1 gas.
		return units(stack) / GasSettings.UNITS_PER_GAS;
	}

	public static int units(ItemStack stack) {
		CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		// The units key wins. An item carrying only the older whole-gas key is read as gas × 40,
		// widened to long so the product cannot overflow before the clamp.
		long storedUnits = data.contains("StoredTankGasUnits")
				? data.getInt("StoredTankGasUnits")
				: data.getInt("StoredTankGas") * (long) GasSettings.UNITS_PER_GAS;
		return Math.clamp(storedUnits, 0, GasSettings.TANK_CAPACITY * GasSettings.UNITS_PER_GAS);
	}

	public static void store(ItemStack stack, int amount) {
		storeUnits(stack, Math.clamp(amount, 0, GasSettings.TANK_CAPACITY) * GasSettings.UNITS_PER_GAS);
	}

	public static void storeUnits(ItemStack stack, int amount) {
		int gas = Math.clamp(amount, 0, GasSettings.TANK_CAPACITY * GasSettings.UNITS_PER_GAS);
		// Writing always removes the older key, and an amount of zero removes the units key as
		// well, so an empty tank carries neither key.
		CustomData.update(DataComponents.CUSTOM_DATA, stack, data -> {
			data.remove("StoredTankGas");
			if (gas > 0)
				data.putInt("StoredTankGasUnits", gas);
			else
				data.remove("StoredTankGasUnits");
		});
	}
}
