/*
 * Defines a beneficial mob effect that raises movement, attack and swim speed through attribute
 * modifiers and offers a matching speed multiplier to other code. It also registers a client
 * extension that keeps the effect out of the GUI.
 */
package net.mellanex.dwarfstyranny.potion;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModMobEffects;

@EventBusSubscriber
public class CaffeinatedFrenzyMobEffect extends MobEffect {
	public CaffeinatedFrenzyMobEffect() {
		super(MobEffectCategory.BENEFICIAL, -7896189);

		addAttributeModifier(Attributes.MOVEMENT_SPEED, ResourceLocation.parse("dwarfs_tyranny:caffeinated_movement"), 0.5, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
		addAttributeModifier(Attributes.ATTACK_SPEED, ResourceLocation.parse("dwarfs_tyranny:caffeinated_attack"), 0.5, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
		addAttributeModifier(NeoForgeMod.SWIM_SPEED, ResourceLocation.parse("dwarfs_tyranny:caffeinated_swimming"), 0.5, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
	}

	public static float speedMultiplier(LivingEntity entity) {
		MobEffectInstance effect = entity.getEffect(DwarfsTyrannyModMobEffects.CAFFEINATED_FRENZY);
		// Without the effect the multiplier is neutral.
		if (effect == null)
			return 1;
		// Follows the same scaling as the attribute modifiers: amplifier 0 gives 1.5 and amplifier
		// 2 gives 2.5.
		return 1 + 0.5f * (effect.getAmplifier() + 1);
	}

	@SubscribeEvent
	public static void registerMobEffectExtensions(RegisterClientExtensionsEvent event) {
		event.registerMobEffect(new IClientMobEffectExtensions() {
			@Override
			public boolean isVisibleInGui(MobEffectInstance effect) {
				return false;
			}
		}, DwarfsTyrannyModMobEffects.CAFFEINATED_FRENZY.get());
	}
}
