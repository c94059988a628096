/*
 * Hands each armour set's four items one ArmorModel instance when client extensions are
 * registered. Each registerItem call builds a separate instance, so sets that use the same layer
 * still bake and keep their own copies. When a piece is drawn, its ArmorModel returns the set's
 * baked model with only that slot's parts visible.
 */
package net.mellanex.dwarfstyranny.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.mellanex.dwarfstyranny.client.model.ModelDwarfArmor;
import net.mellanex.dwarfstyranny.client.model.ModelMythrilArmor;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;

/**
 * Client-only worn models of the mod's armour sets. The dwarf, rusty dwarf and dwarf netherite
 * sets share ModelDwarfArmor and differ only by texture; the mythril set uses ModelMythrilArmor.
 * Each layer's root holds the humanoid parts head, hat, body, right_arm, left_arm, right_leg and
 * left_leg, so it bakes straight into a HumanoidModel.
 */
@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class ArmorClient {
	private ArmorClient() {
	}

	@SubscribeEvent
	public static void extensions(RegisterClientExtensionsEvent event) {
		// A new ArmorModel per call: the four pieces of one set share one cached model, and
		// different sets never share.
		event.registerItem(new ArmorModel(ModelDwarfArmor.LAYER_LOCATION),
				DwarfsTyrannyModItems.DWARF_ARMOR_HELMET.get(), DwarfsTyrannyModItems.DWARF_ARMOR_CHESTPLATE.get(),
				DwarfsTyrannyModItems.DWARF_ARMOR_LEGGINGS.get(), DwarfsTyrannyModItems.DWARF_ARMOR_BOOTS.get());
		event.registerItem(new ArmorModel(ModelDwarfArmor.LAYER_LOCATION),
				DwarfsTyrannyModItems.RUSTY_DWARF_ARMOR_HELMET.get(), DwarfsTyrannyModItems.RUSTY_DWARF_ARMOR_CHESTPLATE.get(),
				DwarfsTyrannyModItems.RUSTY_DWARF_ARMOR_LEGGINGS.get(), DwarfsTyrannyModItems.RUSTY_DWARF_ARMOR_BOOTS.get());
		event.registerItem(new ArmorModel(ModelDwarfArmor.LAYER_LOCATION),
				DwarfsTyrannyModItems.DWARF_NETHERITE_ARMOR_HELMET.get(), DwarfsTyrannyModItems.DWARF_NETHERITE_ARMOR_CHESTPLATE.get(),
				DwarfsTyrannyModItems.DWARF_NETHERITE_ARMOR_LEGGINGS.get(), DwarfsTyrannyModItems.DWARF_NETHERITE_ARMOR_BOOTS.get());
		event.registerItem(new ArmorModel(ModelMythrilArmor.LAYER_LOCATION),
				DwarfsTyrannyModItems.MYTHRIL_ARMOR_HELMET.get(), DwarfsTyrannyModItems.MYTHRIL_ARMOR_CHESTPLATE.get(),
				DwarfsTyrannyModItems.MYTHRIL_ARMOR_LEGGINGS.get(), DwarfsTyrannyModItems.MYTHRIL_ARMOR_BOOTS.get());
	}

	/**
	 * One baked model per set, made on first use. The armour layer copies the wearer's pose onto
	 * it; only the parts of the slot being drawn are shown, so each piece draws its own part of the
	 * shared model.
	 */
	private static final class ArmorModel implements IClientItemExtensions {
		private final ModelLayerLocation layer;
		/**
		 * Null until the first getHumanoidArmorModel call. After that the same instance is reused,
		 * and its visibility flags are overwritten on every call.
		 */
		private HumanoidModel<LivingEntity> model;

		private ArmorModel(ModelLayerLocation layer) {
			this.layer = layer;
		}

		@Override
		public HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot equipmentSlot, HumanoidModel<?> original) {
			// Baked lazily through the client's entity model set on the first draw, not at
			// registration.
			if (model == null)
				model = new HumanoidModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(layer));
			// Hiding everything first is needed because one instance serves all slots; without it,
			// parts switched on for a helmet would still show when boots of the same set are
			// drawn.
			model.setAllVisible(false);
			switch (equipmentSlot) {
				case HEAD -> {
					model.head.visible = true;
					model.hat.visible = true;
				}
				case CHEST -> {
					model.body.visible = true;
					model.rightArm.visible = true;
					model.leftArm.visible = true;
				}
				// Leggings and boots both dress the legs.
				case LEGS, FEET -> {
					model.rightLeg.visible = true;
					model.leftLeg.visible = true;
				}
				// Any other slot, such as a hand, leaves every part hidden, so nothing is drawn.
				default -> {
				}
			}
			return model;
		}
	}
}
