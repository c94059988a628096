/*
 * Sends the client a debug snapshot made of a dimension id and up to 16 entries, each holding an
 * entity id, a UUID and a chat component. The client hands the snapshot to
 * DwarfDebugOverlayClient.receive. The record registers its own client-bound handler under version
 * "1" on the mod event bus. Its codec writes a count before the entries so the reader knows how
 * many follow.
 */
package net.mellanex.dwarfstyranny.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.mellanex.dwarfstyranny.client.DwarfDebugOverlayClient;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public record DwarfDebugPayload(
        ResourceLocation dimension,
        List<Entry> entries
) implements CustomPacketPayload {
    public static final Type<DwarfDebugPayload> TYPE =
            new Type<>(ResourceLocation.parse("dwarfs_tyranny:dwarf_debug"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DwarfDebugPayload> CODEC =
            StreamCodec.of((b, p) -> {
                        b.writeResourceLocation(p.dimension());
                        // The count is a VarInt taken from the list size. The reader accepts only
                        // 0 to 16, so a payload built with 17 or more entries encodes without
                        // error but throws on the client while decoding.
                        b.writeVarInt(p.entries().size());

                        for (Entry e : p.entries()) {
                            b.writeVarInt(e.id());
                            b.writeUUID(e.uuid());
                            ComponentSerialization.STREAM_CODEC.encode(b, e.text());
                        }
                    },
                    b -> {
                        ResourceLocation dim = b.readResourceLocation();
                        int size = b.readVarInt();

                        // The count is checked before the ArrayList is sized, so its capacity
                        // never exceeds 16. For example, a count of 17 or -1 throws
                        // IllegalArgumentException, while 16 reads exactly 16 entries.
                        if (size < 0 || size > 16) {
                            throw new IllegalArgumentException("Invalid debug entity count");
                        }

                        List<Entry> entries = new ArrayList<>(size);
                        for (int i = 0; i < size; i++) {
                            entries.add(new Entry(
                                    b.readVarInt(),
                                    b.readUUID(),
                                    ComponentSerialization.STREAM_CODEC.decode(b)
                            ));
                        }

                        return new DwarfDebugPayload(dim, entries);
                    });

    /**
     * Stores an unmodifiable copy, so the caller's list cannot change the payload afterwards, and
     * null entries are rejected.
     */
    public DwarfDebugPayload {
        entries = List.copyOf(entries);
    }

    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // enqueueWork runs the overlay update on the client main thread instead of inside the
        // network callback.
        event.registrar("1").playToClient(
                TYPE,
                CODEC,
                (payload, ctx) -> ctx.enqueueWork(() ->
                        DwarfDebugOverlayClient.receive(payload)));
    }

    public record Entry(
            int id,
            UUID uuid,
            Component text
    ) {
    }
}
