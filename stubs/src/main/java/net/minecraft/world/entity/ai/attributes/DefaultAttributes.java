// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.TropicalFish;
import net.minecraft.world.entity.animal.armadillo.Armadillo;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
	private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>(Map.of(
			EntityType.PLAYER, Player.createAttributes().build(),
			EntityType.WITCH, Witch.createAttributes().build(),
			EntityType.ZOMBIE, Zombie.createAttributes().build(),
			EntityType.TROPICAL_FISH, TropicalFish.createAttributes().build(),
			EntityType.ARMADILLO, Armadillo.createAttributes().build()));
	// Filled by the host from EntityAttributeCreationEvent.
	private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> MOD_SUPPLIERS = new HashMap<>();

	public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
		AttributeSupplier supplier = MOD_SUPPLIERS.get(type);
		if (supplier == null) supplier = SUPPLIERS.get(type);
		// A type with no supplier throws here, where the game's lookup returns null instead.
		if (supplier == null) throw new IllegalStateException("No attributes registered for " + EntityType.getKey(type));
		return supplier;
	}

	// The map the host hands to EntityAttributeCreationEvent.
	public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> modSuppliers() {
		return MOD_SUPPLIERS;
	}
}
