/*
 * Registers a player data attachment holding the armadillo morph mode as an integer, with a
 * default of ArmadilloMorphEvents.OFF and VAR_INT sync to clients. MODE stays null until the
 * attachment-type registry event runs, so ArmadilloMorphEvents checks it for null before writing.
 */
package net.mellanex.dwarfstyranny.potion;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class ArmadilloMorphAttachments {
	public static AttachmentType<Integer> MODE;

	private ArmadilloMorphAttachments() {
	}

	@SubscribeEvent
	public static void register(RegisterEvent event) {
		event.register(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, helper -> {
			// The default supplier yields OFF for any player that has never had a mode set.
			MODE = AttachmentType.builder(() -> ArmadilloMorphEvents.OFF).sync(ByteBufCodecs.VAR_INT).build();
			helper.register(ResourceLocation.parse("dwarfs_tyranny:armadillo_morph"), MODE);
		});
	}
}
