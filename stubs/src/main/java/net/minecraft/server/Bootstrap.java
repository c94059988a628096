// Stand-in for the game's class: loads the vanilla content the mod names, so that it is registered before the mod's.
package net.minecraft.server;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class Bootstrap {
	/**
	 * This only forces these classes to initialise, in this order; unlike the game's bootstrap, it
	 * sets no done flag, freezes no registry and redirects no output.
	 */
	public static void bootStrap() {
		for (Class<?> content : new Class<?>[] {BuiltInRegistries.class, NeoForgeRegistries.class, SoundEvents.class, ParticleTypes.class, DataComponents.class,
				Attributes.class, MobEffects.class, Fluids.class, Blocks.class, Items.class, EntityType.class, MenuType.class, RecipeType.class,
				EnchantmentEffectComponents.class, VillagerProfession.class, MapDecorationTypes.class, DamageTypes.class, NeoForgeMod.class, PlacementModifierType.class})
			init(content);
	}

	private static void init(Class<?> content) {
		try {
			Class.forName(content.getName(), true, content.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
