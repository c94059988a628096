/*
 * Carries a lightning-thrower shot as a packet: the shooter id, the hand, a path of points and a
 * seed. Points are written as a count followed by each vector, and the reader rebuilds the path in
 * order before reading the seed.
 */
package net.mellanex.dwarfstyranny.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

public record LightningThrowerVisualPayload(int shooter,
											InteractionHand hand,
											List<Vec3> points,
											long seed) implements CustomPacketPayload {
	public static final Type<LightningThrowerVisualPayload> TYPE =
			new Type<>(ResourceLocation.parse("dwarfs_tyranny:lightningthrower_visual"));
	public static final StreamCodec<RegistryFriendlyByteBuf, LightningThrowerVisualPayload> STREAM_CODEC =
			StreamCodec.of((buffer, shot) -> {
				buffer.writeVarInt(shot.shooter());
				buffer.writeEnum(shot.hand());
				buffer.writeVarInt(shot.points().size());
				shot.points().forEach(buffer::writeVec3);
				buffer.writeLong(shot.seed());
			}, buffer -> {
				int shooter = buffer.readVarInt();
				InteractionHand hand = buffer.readEnum(InteractionHand.class);
				int pointCount = buffer.readVarInt();
				// Accepts only 2 to 6 points; any other count aborts decoding with an exception
				// before any point is read.
				if (pointCount < 2
						|| pointCount > 6) {
					throw new IllegalArgumentException("Invalid lightning path");
				}
				List<Vec3> points = new ArrayList<>();
				for (int index = 0; index < pointCount; index++) {
					points.add(buffer.readVec3());
				}
				return new LightningThrowerVisualPayload(shooter, hand,
						points, buffer.readLong());
			});

	/**
	 * Stores an unmodifiable copy of the path, so the record's list cannot change after
	 * construction.
	 */
	public LightningThrowerVisualPayload {
		points = List.copyOf(points);
	}

	@Override
	public Type<LightningThrowerVisualPayload> type() {
		return TYPE;
	}
}
