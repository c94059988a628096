/*
 * Links embedded nails into short-lived damaging circuits, kept per server level in ACTIVE.
 * activate walks outward from a struck nail and stores the circuit it finds. tick then expires
 * circuits, prunes broken links, sends arc visuals and hurts targets that cross a link. unload
 * drops a level's circuits.
 */
package net.mellanex.dwarfstyranny.gas;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.mellanex.dwarfstyranny.entity.NailProjectileEntity;
import net.mellanex.dwarfstyranny.item.LightningThrowerItem;
import net.mellanex.dwarfstyranny.network.GalvanicVisualPayload;

/** Temporary galvanic nail circuits. Links are limited and require a clear path. */
@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class NailCircuit {
	public static final int DURATION = 8 * 20;
	public static final int MAX_NAILS = 24, MAX_CIRCUITS = 8;
	public static final double LINK_RANGE = 6.0, HIT_RADIUS = 0.30;

	private record Link(java.util.UUID from, java.util.UUID to) {
	}

	private static final class Circuit {
		final Set<java.util.UUID> nodes;
		final List<Link> links;
		final java.util.UUID shooter;
		final long expires;
		/**
		 * Game time at which each entity was last hurt by this circuit; it drives the per-circuit
		 * hit cooldown.
		 */
		final Map<java.util.UUID, Long> lastHit = new HashMap<>();
		Circuit(Set<java.util.UUID> nodes, List<Link> links, Player shooter, long expires) {
			this.nodes = nodes; this.links = links; this.shooter = shooter.getUUID(); this.expires = expires;
		}
	}

	private static final Map<ServerLevel, List<Circuit>> ACTIVE = new HashMap<>();

	public static Vec3 point(NailProjectileEntity nail) {
		return nail.position().add(0.0, 0.10, 0.0);
	}

	/**
	 * A link counts as clear only when the jet clip between its two points hits nothing.
	 */
	private static boolean clear(ServerLevel level, Vec3 a, Vec3 b) {
		return GasPropulsion.clipJet(level, a, b).getType() == HitResult.Type.MISS;
	}

	public static void activate(ServerLevel level, NailProjectileEntity start, Player shooter) {
		Set<java.util.UUID> nodes = new HashSet<>(); List<Link> links = new ArrayList<>(); ArrayDeque<NailProjectileEntity> queue = new ArrayDeque<>();
		nodes.add(start.getUUID()); queue.add(start);
		// This is a breadth-first walk. Each dequeued nail scans for embedded, live nails not yet
		// in the circuit and tries the nearest first. Each accepted nail is linked back to the
		// nail that found it, so the links form a tree of at most MAX_NAILS − 1 links.
		while (!queue.isEmpty() && nodes.size() < MAX_NAILS) {
			NailProjectileEntity nail = queue.removeFirst(); Vec3 from = point(nail);
			List<NailProjectileEntity> candidates = level.getEntitiesOfClass(NailProjectileEntity.class,
					nail.getBoundingBox().inflate(LINK_RANGE), n -> n.embedded() && n.isAlive() && !nodes.contains(n.getUUID()));
			candidates.sort(Comparator.comparingDouble(n -> from.distanceToSqr(point(n))));
			for (NailProjectileEntity candidate : candidates) {
				if (nodes.size() >= MAX_NAILS) break; Vec3 to = point(candidate);
				// The query box is a cube, so its corners reach past 6 blocks. The
				// squared-distance check against 36 trims it to a sphere, and a blocked line skips
				// the candidate.
				if (from.distanceToSqr(to) > LINK_RANGE * LINK_RANGE || !clear(level, from, to)) continue;
				nodes.add(candidate.getUUID()); links.add(new Link(nail.getUUID(), candidate.getUUID())); queue.addLast(candidate);
			}
		}
		List<Circuit> circuits = ACTIVE.computeIfAbsent(level, ignored -> new ArrayList<>());
		// Circuits sharing a nail with the new one are replaced by it.
		circuits.removeIf(circuit -> !Collections.disjoint(circuit.nodes, nodes));
		// A start nail with no linkable neighbour stores nothing, yet overlapping circuits have
		// already been removed. At 8 circuits, the oldest one, first in the list, is dropped.
		if (!links.isEmpty()) {
			if (circuits.size() >= MAX_CIRCUITS) circuits.removeFirst();
			circuits.add(new Circuit(nodes, links, shooter, level.getGameTime() + DURATION));
		}
	}

	@SubscribeEvent
	public static void tick(LevelTickEvent.Post event) {
		if (!(event.getLevel() instanceof ServerLevel level)) return;
		List<Circuit> circuits = ACTIVE.get(level); if (circuits == null) return;
		// Expiry runs every tick, and the level entry goes once no circuits remain. Damage and
		// visuals run only on even ticks.
		long now = level.getGameTime(); circuits.removeIf(circuit -> circuit.expires <= now);
		if (circuits.isEmpty()) { ACTIVE.remove(level); return; }
		if (now % 2 != 0) return;
		for (Circuit circuit : circuits) {
			// A circuit whose shooter is not in this level is skipped, not removed, until it
			// expires.
			Player shooter = level.getPlayerByUUID(circuit.shooter); if (shooter == null) continue;
			DamageSource source = new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
					.getHolderOrThrow(DamageTypes.LIGHTNING_BOLT), shooter);
			for (Iterator<Link> iterator = circuit.links.iterator(); iterator.hasNext();) {
				Link link = iterator.next();
				// A link whose end nail is gone, dead or no longer embedded is deleted for good. A
				// blocked line only skips the link for this tick.
				if (!(level.getEntity(link.from) instanceof NailProjectileEntity a) || !a.embedded() || !a.isAlive()
						|| !(level.getEntity(link.to) instanceof NailProjectileEntity b) || !b.embedded() || !b.isAlive()) { iterator.remove(); continue; }
				Vec3 pa = point(a), pb = point(b); if (!clear(level, pa, pb)) continue;
				// Arcs are sent on ticks divisible by 6, to players within 64 blocks of the link's
				// midpoint.
				if (now % 6 == 0) PacketDistributor.sendToPlayersNear(level, null, pa.add(pb).scale(0.5).x,
						pa.add(pb).scale(0.5).y, pa.add(pb).scale(0.5).z, 64,
						GalvanicVisualPayload.nailArc(pa, pb, level.random.nextLong()));
				// The box query only shortlists entities. The exact test inflates each entity's
				// box by HIT_RADIUS and needs it to contain the start point or be crossed by the
				// segment.
				for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, new AABB(pa, pb).inflate(HIT_RADIUS),
						entity -> LightningThrowerItem.target(shooter, entity))) {
					// The -20 default lets a first hit through. After that, the same circuit hurts
					// an entity at most once every 10 ticks, and the time is recorded only when
					// the damage lands.
					long lastHit = circuit.lastHit.getOrDefault(entity.getUUID(), -20L); if (now - lastHit < 10) continue;
					AABB bound = entity.getBoundingBox().inflate(HIT_RADIUS);
					if ((bound.contains(pa) || bound.clip(pa, pb).isPresent()) && entity.hurt(source, 4.0F))
						circuit.lastHit.put(entity.getUUID(), now);
				}
			}
		}
		// Circuits whose links have all been deleted end early.
		circuits.removeIf(circuit -> circuit.links.isEmpty());
	}

	@SubscribeEvent public static void unload(LevelEvent.Unload event) { ACTIVE.remove(event.getLevel()); }
}
