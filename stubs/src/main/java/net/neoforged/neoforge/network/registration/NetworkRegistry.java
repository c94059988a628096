// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The registered payloads, and the host's one connection: delivering a payload encodes it with its
 * codec, decodes the bytes, and hands the copy to the receiving side's handler.
 * Host hook: {@link #connectClient} says that a client runs, whose player is clientPlayer and whose
 * server-side player is serverPlayer; without it clientbound payloads are dropped after the round trip.
 */
public final class NetworkRegistry {
	private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new HashMap<>();
	private static ServerPlayer connectedServerPlayer;
	private static Player clientPlayer;
	private static Consumer<ResourceLocation> clientDelivered = id -> {
	};

	record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
			IPayloadHandler<T> clientHandler, IPayloadHandler<T> serverHandler) {
	}

	static void register(Registration<?> registration) {
		if (PAYLOADS.putIfAbsent(registration.type().id(), registration) != null) {
			throw new IllegalStateException("Payload " + registration.type().id() + " is already registered");
		}
	}

	public static void connectClient(ServerPlayer serverPlayer, Player player) {
		connectedServerPlayer = serverPlayer;
		clientPlayer = player;
	}

	/** Host hook: told the id of each payload that reached the client's handler. */
	public static void onClientDelivery(Consumer<ResourceLocation> listener) {
		clientDelivered = listener;
	}

	public static Player getClientPlayer() {
		return clientPlayer;
	}

	/** Whether a payload type is registered with a handler for the given receiving side. */
	public static boolean canReceive(CustomPacketPayload.Type<?> type, PacketFlow flow) {
		Registration<?> registration = PAYLOADS.get(type.id());
		return registration != null && (flow == PacketFlow.CLIENTBOUND ? registration.clientHandler() : registration.serverHandler()) != null;
	}

	public static void sendToClient(ServerPlayer target, CustomPacketPayload payload) {
		Registration<CustomPacketPayload> registration = find(payload, PacketFlow.CLIENTBOUND);
		CustomPacketPayload copy = roundTrip(registration, payload, target.level().registryAccess());
		if (clientPlayer != null && target == connectedServerPlayer) {
			registration.clientHandler().handle(copy, new Context(clientPlayer));
			clientDelivered.accept(payload.type().id());
		}
	}

	/** A serverbound payload exists only when a client runs; it arrives as from the client's server player. */
	public static void sendToServer(CustomPacketPayload payload) {
		Registration<CustomPacketPayload> registration = find(payload, PacketFlow.SERVERBOUND);
		if (clientPlayer == null) return;
		CustomPacketPayload copy = roundTrip(registration, payload, clientPlayer.level().registryAccess());
		registration.serverHandler().handle(copy, new Context(connectedServerPlayer));
	}

	@SuppressWarnings("unchecked")
	private static Registration<CustomPacketPayload> find(CustomPacketPayload payload, PacketFlow flow) {
		ResourceLocation id = payload.type().id();
		if (!canReceive(payload.type(), flow)) {
			throw new UnsupportedOperationException("No " + (flow == PacketFlow.CLIENTBOUND ? "client" : "server") + " handler is registered for payload " + id);
		}
		return (Registration<CustomPacketPayload>) PAYLOADS.get(id);
	}

	private static CustomPacketPayload roundTrip(Registration<CustomPacketPayload> registration, CustomPacketPayload payload, RegistryAccess registries) {
		RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
		registration.codec().encode(buf, payload);
		CustomPacketPayload copy = registration.codec().decode(buf);
		if (buf.isReadable()) throw new IllegalStateException("Payload " + registration.type().id() + " left " + buf.readableBytes() + " bytes unread");
		return copy;
	}

	/** Work is run at once: the host has one thread. */
	private record Context(Player player) implements IPayloadContext {
		@Override
		public CompletableFuture<Void> enqueueWork(Runnable task) {
			// NeoForge queues the task for the receiving side's main thread and completes the
			// future later. This stub runs it in the caller's thread before returning.
			task.run();
			return CompletableFuture.completedFuture(null);
		}

		@Override
		public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
			return CompletableFuture.completedFuture(task.get());
		}
	}
}
