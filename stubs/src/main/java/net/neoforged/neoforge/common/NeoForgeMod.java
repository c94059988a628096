// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.common;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public final class NeoForgeMod {
	// Multiplies how fast a living entity swims; registered as neoforge:swim_speed.
	public static final Holder<Attribute> SWIM_SPEED = BuiltInRegistries.ATTRIBUTE.wrapAsHolder(Registry.register(BuiltInRegistries.ATTRIBUTE,
			ResourceLocation.fromNamespaceAndPath("neoforge", "swim_speed"), new RangedAttribute("neoforge.swim_speed", 1.0D, 0.0D, 1024.0D).setSyncable(true)));
}
