/*
 * Registers a per-entity integer attachment holding the packed tropical-fish variant of a player's
 * fish form, where -1 (the default) means no fish form. The value is saved with Codec.INT and
 * synced to clients as a var-int. VARIANT stays null until registration runs, which is why its
 * readers check it for null first.
 */
package net.mellanex.dwarfstyranny.potion;

import com.mojang.serialization.Codec;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class FishMorphAttachments {

    public static AttachmentType<Integer> VARIANT;

    private FishMorphAttachments() {
    }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, helper -> {
            VARIANT = AttachmentType.builder(() -> -1)
                    .serialize(Codec.INT)
                    .sync(ByteBufCodecs.VAR_INT)
                    .build();
            helper.register(ResourceLocation.parse("dwarfs_tyranny:fish_morph_variant"), VARIANT);
        });
    }
}
