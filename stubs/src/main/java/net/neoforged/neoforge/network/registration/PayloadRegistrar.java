// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Records each payload type with its codec and the handler of each side that may receive it. */
public class PayloadRegistrar {
	private final String version;
	private final boolean optional;

	public PayloadRegistrar(String version) {
		this(version, false);
	}

	private PayloadRegistrar(String version, boolean optional) {
		this.version = version;
		this.optional = optional;
	}

	public PayloadRegistrar versioned(String version) {
		return new PayloadRegistrar(version, optional);
	}

	public PayloadRegistrar optional() {
		return new PayloadRegistrar(version, true);
	}

	public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
			StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
		NetworkRegistry.register(new NetworkRegistry.Registration<>(type, codec, handler, null, version, optional));
		return this;
	}

	public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
			StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
		NetworkRegistry.register(new NetworkRegistry.Registration<>(type, codec, null, handler, version, optional));
		return this;
	}

	public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type,
			StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
		NetworkRegistry.register(new NetworkRegistry.Registration<>(type, codec, handler, handler, version, optional));
		return this;
	}
}
