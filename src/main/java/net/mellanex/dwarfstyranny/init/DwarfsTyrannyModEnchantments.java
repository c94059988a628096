/*
 * Registers one armor enchantment with a Forge deferred register under the dwarfs_tyranny
 * namespace. The register creates its entries only once it is attached to a mod event bus, after
 * which DWARFISM resolves to the built instance.
 */
package net.mellanex.dwarfstyranny.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Enchantment registrations of the mod.
 */
public final class DwarfsTyrannyModEnchantments {
    public static final DeferredRegister<Enchantment> REGISTRY =
            DeferredRegister.create(Registries.f_256762_, "dwarfs_tyranny");
    /**
     * The registry calls the constructor reference, not this line; calling get on DWARFISM before
     * registration has run fails.
     */
    public static final RegistryObject<Enchantment> DWARFISM = REGISTRY.register("dwarfism", Dwarfism::new);

    /** Rare armor enchantment for all four armor slots. */
    public static final class Dwarfism extends Enchantment {
        public Dwarfism() {
            super(Rarity.RARE, EnchantmentCategory.ARMOR,
                    new EquipmentSlot[]{
                            EquipmentSlot.HEAD,
                            EquipmentSlot.CHEST,
                            EquipmentSlot.LEGS,
                            EquipmentSlot.FEET
                    });
        }

        /**
         * Returns 15 whatever level is passed, so this value does not rise with the level.
         */
        @Override
        public int m_6183_(int level) {
            return 15;
        }

        /**
         * Fixed at 45 for every level; together with the method above, the two values always stay
         * 30 apart.
         */
        @Override
        public int m_6175_(int level) {
            return 45;
        }
    }
}
