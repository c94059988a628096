// Stand-in for NeoForge's attachment syncing: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.attachment;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Sends a server entity's synced attachments to the clients that see it, as a payload through the
 * network stand-in; the client side stores them on its copy of the entity. Only entities sync.
 */
final class AttachmentSync {
	// Registered when the server first syncs, before any payload can reach the client.
	static {
		new PayloadRegistrar("1").playToClient(Payload.TYPE, Payload.STREAM_CODEC, AttachmentSync::handle);
	}

	static void syncUpdate(IAttachmentHolder holder, AttachmentType<?> type) {
		if (type.syncCodec == null || !(holder instanceof Entity entity) || !(entity.level() instanceof ServerLevel))
			return;
		PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, payload(entity, type));
	}

	// Sends every synced attachment of the entity to one player, e.g. when it starts seeing it.
	static void syncAll(Entity entity, ServerPlayer to) {
		if (!(entity instanceof AttachmentHolder holder))
			return;
		for (AttachmentType<?> type : holder.attachmentTypes())
			if (type.syncCodec != null)
				PacketDistributor.sendToPlayer(to, payload(entity, type));
	}

	private static Payload payload(Entity entity, AttachmentType<?> type) {
		return new Payload(entity.getId(), type, ((IAttachmentHolder) entity).getExistingData(type).map(value -> (Object) value));
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void handle(Payload payload, IPayloadContext context) {
		Entity player = context.player();
		Entity target = player.getId() == payload.entityId() ? player : player.level().getEntity(payload.entityId());
		if (!(target instanceof IAttachmentHolder holder))
			return;
		AttachmentType type = payload.attachment();
		if (payload.value().isPresent())
			holder.setData(type, payload.value().get());
		else
			holder.removeData(type);
	}

	record Payload(int entityId, AttachmentType<?> attachment, Optional<Object> value) implements CustomPacketPayload {
		static final Type<Payload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("neoforge", "sync_attachments"));
		static final StreamCodec<RegistryFriendlyByteBuf, Payload> STREAM_CODEC = StreamCodec.of(Payload::write, Payload::read);

		@SuppressWarnings("unchecked")
		private static void write(RegistryFriendlyByteBuf buf, Payload payload) {
			buf.writeVarInt(payload.entityId);
			buf.writeResourceLocation(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(payload.attachment));
			buf.writeBoolean(payload.value.isPresent());
			payload.value.ifPresent(value -> ((StreamCodec<RegistryFriendlyByteBuf, Object>) payload.attachment.syncCodec).encode(buf, value));
		}

		private static Payload read(RegistryFriendlyByteBuf buf) {
			int entityId = buf.readVarInt();
			AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(buf.readResourceLocation());
			Optional<Object> value = buf.readBoolean() ? Optional.of(type.syncCodec.decode(buf)) : Optional.empty();
			return new Payload(entityId, type, value);
		}

		@Override
		public Type<Payload> type() {
			return TYPE;
		}
	}
}
