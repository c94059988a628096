/*
 * Carries a player's grapple state as a packet: the player id, the hand, up to three anchors (each
 * a block, a face and a hit point), a target point and a previous no-gravity flag. Anchors go out
 * as a count followed by each anchor's three parts, and the reader rebuilds them in that order
 * before reading the target and flag.
 */
package net.mellanex.dwarfstyranny.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;
import net.mellanex.dwarfstyranny.grapple.GrappleAnchor;

public record GrappleStatePayload(int player,
								  InteractionHand hand,
								  List<GrappleAnchor> anchors,
								  Vec3 target,
								  boolean previousNoGravity)
		implements CustomPacketPayload {
	public static final Type<GrappleStatePayload> TYPE =
			new Type<>(ResourceLocation.parse("dwarfs_tyranny:grapple_state"));
	public static final StreamCodec<RegistryFriendlyByteBuf, GrappleStatePayload> STREAM_CODEC =
			StreamCodec.of((buffer, value) -> {
				buffer.writeVarInt(value.player());
				buffer.writeEnum(value.hand());
				buffer.writeVarInt(value.anchors().size());
				for (GrappleAnchor anchor : value.anchors()) {
					buffer.writeBlockPos(anchor.block());
					buffer.writeEnum(anchor.face());
					buffer.writeVec3(anchor.point());
				}
				buffer.writeVec3(value.target());
				buffer.writeBoolean(value.previousNoGravity());
			}, buffer -> {
				int player = buffer.readVarInt();
				InteractionHand hand = buffer.readEnum(InteractionHand.class);
				int anchorCount = buffer.readVarInt();
				// Counts outside 0 to 3 are rejected before any anchor is read, so a bad count
				// stops decoding with an exception.
				if (anchorCount < 0 || anchorCount > 3) {
					throw new IllegalArgumentException("Invalid grapple anchors");
				}
				List<GrappleAnchor> anchors = new ArrayList<>();
				for (int index = 0; index < anchorCount; index++) {
					// Java evaluates arguments left to right, so block, face and point are read in
					// the order they were written.
					anchors.add(new GrappleAnchor(buffer.readBlockPos(), buffer.readEnum(Direction.class),
							buffer.readVec3()));
				}
				return new GrappleStatePayload(player, hand, anchors, buffer.readVec3(),
						buffer.readBoolean());
			});

	/**
	 * Copies the list into an unmodifiable one so later changes to the caller's list don't reach
	 * the record.
	 */
	public GrappleStatePayload {
		anchors = List.copyOf(anchors);
	}

	@Override
	public Type<GrappleStatePayload> type() {
		return TYPE;
	}
}
