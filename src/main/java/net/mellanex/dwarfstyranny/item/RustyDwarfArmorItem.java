/*
 * Registers the rusty dwarf armour material and defines its four pieces on it. The RegisterEvent
 * listener puts the material in the registry under MATERIAL_ID. Each piece's constructor reaches
 * the material only through the MATERIAL holder, which binds to that id once registration has run.
 * Every piece works out its own durability from DURABILITY_MULTIPLIER and draws the one shared
 * texture.
 */
package net.mellanex.dwarfstyranny.item;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Rusty dwarf armour: the worn plate of the skeleton dwarves, weaker than the living dwarves' own.
 * The worn model is client/model/ModelDwarfArmor, set up in client/ArmorClient.
 */
@EventBusSubscriber
public abstract class RustyDwarfArmorItem extends ArmorItem {
	/**
	 * The holder and the register call both use this id; if the two differ, the holder never
	 * binds.
	 */
	public static final ResourceLocation MATERIAL_ID = ResourceLocation.parse("dwarfs_tyranny:rusty_dwarf_armor");
	/**
	 * Bound when the material below is registered. The item only reads the material after
	 * registration, so the items may be built before it.
	 */
	public static final DeferredHolder<ArmorMaterial, ArmorMaterial> MATERIAL = DeferredHolder.create(Registries.ARMOR_MATERIAL, MATERIAL_ID);
	/**
	 * Each piece passes this to ArmorItem.Type.getDurability, which scales it by that slot's base,
	 * so every slot gets its own durability.
	 */
	private static final int DURABILITY_MULTIPLIER = 15;
	private static final ResourceLocation TEXTURE = ResourceLocation.parse("dwarfs_tyranny:textures/entities/rusty_dwarf_armor.png");

	/**
	 * The listener runs for every registry's RegisterEvent; event.register only acts when the
	 * event is the one for ARMOR_MATERIAL.
	 */
	@SubscribeEvent
	public static void registerArmorMaterial(RegisterEvent event) {
		// Defence is 12 in all: boots 1, leggings 4, chestplate 5 and helmet 2. After the map come
		// an enchantment value of 12, the chain equip sound, repair with iron ingots, one layer
		// named by MATERIAL_ID, and zero toughness and knockback resistance.
		event.register(Registries.ARMOR_MATERIAL, helper -> helper.register(MATERIAL_ID, new ArmorMaterial(Util.make(new EnumMap<>(ArmorItem.Type.class), map -> {
			map.put(ArmorItem.Type.BOOTS, 1);
			map.put(ArmorItem.Type.LEGGINGS, 4);
			map.put(ArmorItem.Type.CHESTPLATE, 5);
			map.put(ArmorItem.Type.HELMET, 2);
		}), 12, SoundEvents.ARMOR_EQUIP_CHAIN, () -> Ingredient.of(Items.IRON_INGOT), List.of(new ArmorMaterial.Layer(MATERIAL_ID)), 0.0F, 0.0F)));
	}

	/**
	 * The constructor is protected, so only the four nested pieces create items; each one passes
	 * its slot type and a durability already worked out for that slot.
	 */
	protected RustyDwarfArmorItem(ArmorItem.Type type, Item.Properties properties) {
		super(MATERIAL, type, properties);
	}

	/**
	 * One texture covers every piece, since the pieces share one model.
	 */
	@Override
	public ResourceLocation getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, ArmorMaterial.Layer layer, boolean innerModel) {
		// Slot, layer and innerModel are ignored, so the leggings use the same image as every
		// other piece.
		return TEXTURE;
	}

	/**
	 * Helmet durability is the helmet's base durability times 15.
	 */
	public static class Helmet extends RustyDwarfArmorItem {
		public Helmet() {
			super(ArmorItem.Type.HELMET, new Item.Properties().durability(ArmorItem.Type.HELMET.getDurability(DURABILITY_MULTIPLIER)));
		}
	}

	/**
	 * Chestplate durability is the chestplate's base durability times 15.
	 */
	public static class Chestplate extends RustyDwarfArmorItem {
		public Chestplate() {
			super(ArmorItem.Type.CHESTPLATE, new Item.Properties().durability(ArmorItem.Type.CHESTPLATE.getDurability(DURABILITY_MULTIPLIER)));
		}
	}

	/**
	 * Leggings durability is the leggings' base durability times 15.
	 */
	public static class Leggings extends RustyDwarfArmorItem {
		public Leggings() {
			super(ArmorItem.Type.LEGGINGS, new Item.Properties().durability(ArmorItem.Type.LEGGINGS.getDurability(DURABILITY_MULTIPLIER)));
		}
	}

	/**
	 * Boots durability is the boots' base durability times 15.
	 */
	public static class Boots extends RustyDwarfArmorItem {
		public Boots() {
			super(ArmorItem.Type.BOOTS, new Item.Properties().durability(ArmorItem.Type.BOOTS.getDurability(DURABILITY_MULTIPLIER)));
		}
	}
}
