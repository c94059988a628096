// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Unit;

public interface EnchantmentEffectComponents {
	DataComponentType<Unit> PREVENT_EQUIPMENT_DROP = Registry.register(BuiltInRegistries.ENCHANTMENT_EFFECT_COMPONENT_TYPE, "minecraft:prevent_equipment_drop", DataComponentType.<Unit>builder().build());
}
