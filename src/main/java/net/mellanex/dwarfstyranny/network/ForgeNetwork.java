/*
 * Wraps a Forge SimpleChannel behind a payload-style API. Payload types are registered with a
 * stream codec and a handler through PayloadRegistrar, sent through PacketDistributor, and handled
 * with an IPayloadContext. Registration only queues an entry in a map keyed by payload id.
 * registerMessages must run afterward to give each entry its channel index, and entries queued
 * after that call wait for the next call. Each handler is queued through the context's
 * enqueueWork, which logs failures, rather than run inside the channel callback.
 */
package net.mellanex.dwarfstyranny.network;

import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.mellanex.dwarfstyranny.DwarfsTyrannyMod;

public final class ForgeNetwork {
	/**
	 * Both the version supplier and the accept checks use "2", so a peer reporting any other
	 * version string is refused.
	 */
	private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
			new ResourceLocation("dwarfs_tyranny", "main"),
			() -> "2",
			version -> "2".equals(version),
			version -> "2".equals(version));
	// Sorted by id so message indices come out the same on both sides.
	private static final Map<ResourceLocation, IntConsumer> REGISTRATIONS = new TreeMap<>();

	private ForgeNetwork() {}

	public static void registerMessages() {
		// If more than 256 registrations are queued, the call fails before any of them is
		// registered.
		if (REGISTRATIONS.size() > 256)
			throw new IllegalStateException("Too many network messages");
		// Indices follow ResourceLocation order in the TreeMap, not call order. For example, ids
		// a:x and a:y get 0 and 1 on both sides.
		int index = 0;
		for (IntConsumer registration : REGISTRATIONS.values())
			registration.accept(index++);
		// After clearing, a second call registers nothing new. Queuing the same payload id twice
		// keeps only the last entry.
		REGISTRATIONS.clear();
	}

	public interface CustomPacketPayload {
		Type<? extends CustomPacketPayload> type();

		/**
		 * Pairs the id that orders registration with the class the channel uses to pick the
		 * message.
		 */
		record Type<T extends CustomPacketPayload>(ResourceLocation id, Class<T> javaType) {}
	}

	public record StreamCodec<B extends FriendlyByteBuf, T>(BiConsumer<B, T> writer, Function<B, T> reader) {
		public static <B extends FriendlyByteBuf, T> StreamCodec<B, T> of(BiConsumer<B, T> writer, Function<B, T> reader) {
			return new StreamCodec<>(writer, reader);
		}

		public void encode(B buffer, T value) {
			writer.accept(buffer, value);
		}

		public T decode(B buffer) {
			return reader.apply(buffer);
		}
	}

	@FunctionalInterface
	public interface IPayloadHandler<T> {
		void handle(T payload, IPayloadContext context);
	}

	public record IPayloadContext(NetworkEvent.Context context) {
		public Player player() {
			// On the server the sender is the player, and on the client it is the local player.
			return context.getDirection().getReceptionSide().isServer() ? context.getSender() : Client.player();
		}

		public PacketFlow flow() {
			return context.getDirection().getReceptionSide().isServer() ? PacketFlow.SERVERBOUND : PacketFlow.CLIENTBOUND;
		}

		public CompletableFuture<Void> enqueueWork(Runnable work) {
			// Errors thrown by the work are logged, and the returned future still completes with
			// them.
			return context.enqueueWork(work).whenComplete((result, error) -> {
				if (error != null)
					DwarfsTyrannyMod.LOGGER.error("Failed to handle network message", error);
			});
		}

		public Connection connection() {
			return context.getNetworkManager();
		}

		public void reply(CustomPacketPayload payload) {
			// A ServerPlayer gets the reply directly. Any other result, including null, sends the
			// reply to the server.
			if (player() instanceof ServerPlayer player) {
				PacketDistributor.sendToPlayer(player, payload);
			} else {
				PacketDistributor.sendToServer(payload);
			}
		}
	}

	public static final class RegisterPayloadHandlersEvent extends Event {
		/**
		 * Whatever version is passed, each call returns a new registrar that writes into the
		 * shared REGISTRATIONS map.
		 */
		public PayloadRegistrar registrar(String version) {
			return new PayloadRegistrar();
		}
	}

	public static final class PayloadRegistrar {
		public <T extends CustomPacketPayload> void playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? extends FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
			register(type, codec, handler, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		}

		public <T extends CustomPacketPayload> void playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? extends FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
			register(type, codec, handler, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		}

		public <T extends CustomPacketPayload> void playBidirectional(CustomPacketPayload.Type<T> type, StreamCodec<? extends FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
			// An empty direction leaves the channel accepting the message both ways.
			register(type, codec, handler, Optional.empty());
		}

		// Registration is deferred until registerMessages assigns the index.
		private <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? extends FriendlyByteBuf, T> codec, IPayloadHandler<T> handler, Optional<NetworkDirection> direction) {
			@SuppressWarnings("unchecked")
			StreamCodec<FriendlyByteBuf, T> stream = (StreamCodec<FriendlyByteBuf, T>) codec;
			REGISTRATIONS.put(type.id(), index -> CHANNEL.registerMessage(index, type.javaType(), (value, buffer) -> stream.encode(buffer, value), stream::decode, (value, supplier) -> {
				NetworkEvent.Context context = supplier.get();
				// The handler runs later in the queued work with its own context wrapper around
				// the same Forge context.
				new IPayloadContext(context).enqueueWork(() -> handler.handle(value, new IPayloadContext(context)));
				// The packet is marked handled immediately, since the work is only queued at this
				// point.
				context.setPacketHandled(true);
			}, direction));
		}
	}

	public static final class PacketDistributor {
		public static void sendToServer(CustomPacketPayload payload) {
			CHANNEL.sendToServer(payload);
		}

		public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
			CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player), payload);
		}

		public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload) {
			CHANNEL.send(net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY.with(() -> entity), payload);
		}

		public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
			CHANNEL.send(net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), payload);
		}

		public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z, double radius, CustomPacketPayload payload) {
			for (ServerPlayer player : level.m_6907_()) {
				// The m_20275_ result is compared strictly against radius squared: with radius 8
				// it must be below 64. If excluded is null, no player is skipped.
				if (player != excluded && player.m_20275_(x, y, z) < radius * radius)
					sendToPlayer(player, payload);
			}
		}
	}

	private static final class Client {
		private static Player player() {
			return Minecraft.m_91087_().f_91074_;
		}
	}
}
