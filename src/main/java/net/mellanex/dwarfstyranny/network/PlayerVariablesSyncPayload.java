/*
 * Carries the reputation value from server to client and writes it into the client player's
 * attachment. DwarfsTyrannyModVariables builds and sends the payload; the codec turns it into one
 * double on the wire and back, and the handler registered here applies it on arrival.
 */
package net.mellanex.dwarfstyranny.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-to-client copy of the receiving player's DwarfsTyrannyModVariables.PlayerVariables.
 */
@EventBusSubscriber(modid = "dwarfs_tyranny")
public record PlayerVariablesSyncPayload(double dwarfsReputation) implements CustomPacketPayload {
	/**
	 * Both sides must use the same id, or the client cannot match the payload to this handler.
	 */
	public static final Type<PlayerVariablesSyncPayload> TYPE = new Type<>(ResourceLocation.parse("dwarfs_tyranny:player_variables_sync"));
	/**
	 * One double is written and read in the same order. Any field added to the record must go into
	 * both lambdas, in matching order.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, PlayerVariablesSyncPayload> CODEC = StreamCodec.of(
			(buffer, payload) -> buffer.writeDouble(payload.dwarfsReputation),
			buffer -> new PlayerVariablesSyncPayload(buffer.readDouble()));

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	@SubscribeEvent
	public static void register(RegisterPayloadHandlersEvent event) {
		// enqueueWork writes the value on the client main thread, where the screens read it.
		event.registrar("1").playToClient(TYPE, CODEC, (PlayerVariablesSyncPayload payload, IPayloadContext context) -> context.enqueueWork(() ->
				context.player().getData(DwarfsTyrannyModVariables.PLAYER_VARIABLES).dwarfs_reputation = payload.dwarfsReputation));
	}
}
