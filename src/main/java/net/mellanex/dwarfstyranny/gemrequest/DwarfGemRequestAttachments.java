/*
 * Registers, during the mod bus registry event, a string attachment type named dwarf_requested_gem
 * that defaults to an empty string, is saved with Codec.STRING and is synced as a UTF-8 string.
 */
package net.mellanex.dwarfstyranny.gemrequest;

import com.mojang.serialization.Codec;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

@EventBusSubscriber(modid = "dwarfs_tyranny", bus = EventBusSubscriber.Bus.MOD)
public final class DwarfGemRequestAttachments {
	/**
	 * Stays null until that registry event runs, so nothing may read it before registration.
	 */
	public static AttachmentType<String> REQUESTED_GEM;

	private DwarfGemRequestAttachments() {
	}

	@SubscribeEvent
	public static void register(RegisterEvent event) {
		event.register(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, helper -> {
			REQUESTED_GEM = AttachmentType.builder(() -> "")
					.serialize(Codec.STRING)
					.sync(ByteBufCodecs.STRING_UTF8)
					.build();

			helper.register(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "dwarf_requested_gem"), REQUESTED_GEM);
		});
	}
}
