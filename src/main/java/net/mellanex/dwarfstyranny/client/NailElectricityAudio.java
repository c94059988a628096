/*
 * Keeps a short-lived set of electrical link segments reported through refresh and plays one
 * looping sound that follows the point on the nearest link within 16 blocks of the camera. Each
 * tick expires old links, finds that point, restarts the sound if it has ended and hands it the
 * new position. The sound eases toward that point and fades out once no link is near. Everything
 * is cleared when the level changes.
 */
package net.mellanex.dwarfstyranny.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModSounds;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class NailElectricityAudio {
	private record Link(Vec3 from, Vec3 to) {
		Vec3 closest(Vec3 listener) {
			Vec3 delta = to.subtract(from);
			// Projects the listener onto the segment, clamped to its ends; for a link from (0,0,0)
			// to (10,0,0) and a listener at (15,2,0), t is 1 and the end point is returned. The
			// 0.0001 floor avoids dividing by zero for a zero-length link.
			double t = Math.clamp(listener.subtract(from).dot(delta) / Math.max(0.0001, delta.lengthSqr()), 0.0, 1.0);
			return from.add(delta.scale(t));
		}
	}

	/**
	 * Maps each link to the game tick after which it expires.
	 */
	private static final Map<Link, Long> LINKS = new HashMap<>();
	private static ClientLevel level;
	private static ElectricalLoop sound;
	private static long started;

	private static void changeLevel(ClientLevel current) {
		if (level == current)
			return;
		if (sound != null)
			Minecraft.getInstance().getSoundManager().stop(sound);
		LINKS.clear();
		sound = null;
		level = current;
	}

	public static void refresh(Vec3 from, Vec3 to) {
		changeLevel(Minecraft.getInstance().level);
		if (level == null)
			return;
		Link link = new Link(from, to);
		// New links are refused once 192 are stored, but links already stored still get their
		// expiry renewed.
		if (LINKS.size() < 192 || LINKS.containsKey(link))
			LINKS.put(link, level.getGameTime() + 10L);
	}

	@SubscribeEvent
	public static void tick(ClientTickEvent.Post event) {
		Minecraft minecraft = Minecraft.getInstance();
		changeLevel(minecraft.level);
		if (level == null || minecraft.isPaused())
			return;
		long now = level.getGameTime();
		// A link survives through its expiry tick and goes on the next one, about 10 ticks after
		// its last refresh.
		LINKS.values().removeIf(expiry -> expiry < now);
		Vec3 listener = minecraft.gameRenderer.getMainCamera().getPosition();
		Vec3 nearest = null;
		// Only links closer than 16 blocks are considered.
		double distance = 16.0 * 16.0;
		for (Link link : LINKS.keySet()) {
			Vec3 point = link.closest(listener);
			double candidate = point.distanceToSqr(listener);
			if (candidate < distance) {
				nearest = point;
				distance = candidate;
			}
		}
		SoundManager manager = minecraft.getSoundManager();
		// A sound more than 20 ticks old that the manager no longer reports active is dropped too,
		// so a new one can start.
		if (sound != null && (sound.isStopped() || now - started > 20L && !manager.isActive(sound)))
			sound = null;
		if (sound == null && nearest != null) {
			sound = new ElectricalLoop(level, nearest);
			started = now;
			manager.play(sound);
		}
		if (sound != null)
			sound.target = nearest;
	}

	private static final class ElectricalLoop extends AbstractTickableSoundInstance {
		private final ClientLevel world;
		private Vec3 target;

		ElectricalLoop(ClientLevel world, Vec3 origin) {
			super(DwarfsTyrannyModSounds.NAIL_ELECTRICITY.get(), SoundSource.BLOCKS, RandomSource.create());
			this.world = world;
			target = origin;
			x = origin.x;
			y = origin.y;
			z = origin.z;
			looping = true;
			delay = 0;
			// Starting almost silent lets tick fade the sound in.
			volume = 0.001F;
		}

		@Override
		public boolean canStartSilent() {
			return true;
		}

		@Override
		public void tick() {
			if (Minecraft.getInstance().level != world) {
				stop();
				return;
			}
			if (target != null) {
				// Each tick moves a quarter of the remaining distance toward the target.
				x += (target.x - x) * 0.25;
				y += (target.y - y) * 0.25;
				z += (target.z - z) * 0.25;
			}
			// Fades in by 0.045 per tick, reaching 0.45 in 10 ticks; fades out by 0.06, from full
			// to silent in 8 ticks, then stops.
			volume = target != null ? Math.min(0.45F, volume + 0.045F) : Math.max(0.0F, volume - 0.06F);
			if (target == null && volume == 0.0F)
				stop();
		}
	}

}
