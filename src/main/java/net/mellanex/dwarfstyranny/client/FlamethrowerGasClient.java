/*
 * Tracks gas clouds announced by the server, keyed by cloud id, so gas particles can ask whether
 * their cloud still exists and when it ignited. receive stores or removes clouds on the client
 * thread, and tick drops clouds that have expired or lie more than 64 blocks from the camera. All
 * clouds are forgotten when the client level changes.
 */
package net.mellanex.dwarfstyranny.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.mellanex.dwarfstyranny.client.particle.FlamethrowerGasParticle;
import net.mellanex.dwarfstyranny.gas.FlamethrowerGas;
import net.mellanex.dwarfstyranny.network.FlamethrowerGasPayload;

/** Client hooks for the flamethrower gas particles. */
@EventBusSubscriber(value = Dist.CLIENT, modid = "dwarfs_tyranny")
public final class FlamethrowerGasClient {
	@SubscribeEvent
	public static void registerParticles(RegisterParticleProvidersEvent event) {
		event.registerSpriteSet(FlamethrowerGas.GAS_PARTICLE, FlamethrowerGasParticle::provider);
	}

	/**
	 * received is the arrival game tick; the cloud counts as alive only while the game time is
	 * below expires.
	 */
	private record Cloud(FlamethrowerGasPayload data, long received, long expires) {
	}

	private static final Map<Integer, Cloud> CLOUDS = new HashMap<>();
	private static ClientLevel lastLevel;

	private static void checkLevel(ClientLevel level) {
		if (level != lastLevel) {
			CLOUDS.clear();
			lastLevel = level;
		}
	}

	/**
	 * Also false when asked about a level other than the one the clouds were recorded in.
	 */
	public static boolean alive(int id, ClientLevel level) {
		Cloud cloud = CLOUDS.get(id);
		return level == lastLevel && cloud != null && cloud.expires > level.getGameTime();
	}

	/** When this cloud's ignition burst began, or {@code MAX_VALUE}. */
	public static long ignitionStart(int id, ClientLevel level) {
		Cloud cloud = CLOUDS.get(id);
		// An ignited cloud's ignition start is the tick its ignited payload arrived.
		return level == lastLevel && cloud != null && cloud.data.ignited() ? cloud.received : Long.MAX_VALUE;
	}

	public static void receive(FlamethrowerGasPayload payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			ClientLevel level = Minecraft.getInstance().level;
			checkLevel(level);
			if (level == null) {
				return;
			}
			// With ticks remaining, the cloud lives that long: arriving at tick 100 with 20
			// remaining, it expires at 120. An ignited payload with none left lives
			// IGNITION_TICKS+1 ticks. Anything else removes the cloud.
			if (payload.remaining() > 0) {
				CLOUDS.put(payload.id(), new Cloud(payload, level.getGameTime(), level.getGameTime() + payload.remaining()));
			} else if (payload.ignited()) {
				CLOUDS.put(payload.id(), new Cloud(payload, level.getGameTime(), level.getGameTime()
						+ FlamethrowerGas.IGNITION_TICKS + 1L));
			} else {
				CLOUDS.remove(payload.id());
			}
		});
	}

	@SubscribeEvent
	public static void tick(ClientTickEvent.Post event) {
		Minecraft minecraft = Minecraft.getInstance();
		ClientLevel level = minecraft.level;
		checkLevel(level);
		if (level == null || minecraft.isPaused()) {
			return;
		}
		long now = level.getGameTime();
		// 4096 is 64 squared, so clouds farther than 64 blocks from the camera are dropped.
		CLOUDS.values().removeIf(cloud -> cloud.expires <= now
				|| minecraft.gameRenderer.getMainCamera().getPosition()
				.distanceToSqr(cloud.data.center()) > 4096.0);
	}

}
