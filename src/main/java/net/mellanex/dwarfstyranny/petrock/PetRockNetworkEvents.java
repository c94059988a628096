/*
 * Registers the server-bound painting payload and applies it to a pet rock. The handler returns
 * silently unless every check passes: a server player sent it, the array is valid, the open menu
 * is a PetRockGuiMenu for the same position, the chunk is loaded, the player is within 8 blocks,
 * the block entity is an unwaxed pet rock, and the painting actually differs. Only then is the
 * painting stored and an advancement awarded.
 */
package net.mellanex.dwarfstyranny.petrock;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class PetRockNetworkEvents {

    private PetRockNetworkEvents() {}

    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(PetRockPaintingPayload.TYPE, PetRockPaintingPayload.STREAM_CODEC,
            PetRockNetworkEvents::handlePainting);
    }

    private static void handlePainting(PetRockPaintingPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (!PetRockBlockEntity.isValidPainting(payload.painting())) return;
        if (!(player.containerMenu instanceof PetRockGuiMenu menu)) return;

        BlockPos pos = payload.pos();
        // Ties the packet to the menu the player really has open, so a position named in the
        // packet alone cannot repaint another rock.
        if (!menu.getBlockPos().equals(pos)) return;
        // Checked before getBlockEntity, so an unloaded position is rejected rather than looked
        // up.
        if (!player.serverLevel().hasChunkAt(pos)) return;
        if (player.distanceToSqr(pos.getX() + .5D, pos.getY() + .5D, pos.getZ() + .5D) > 64D) return;
        if (!(player.serverLevel().getBlockEntity(pos) instanceof PetRockBlockEntity petRock)) return;
        // An identical painting returns early, so resending the same picture neither triggers an
        // update nor earns the advancement.
        if (petRock.isWaxed() || Arrays.equals(petRock.getPainting(), payload.painting())) return;

        petRock.setPainting(payload.painting());
        // Awarded after setPainting, which repeats its own validity and wax checks.
        ModAdvancements.award(player, "bob_ross_would_be_proud");
    }
}
