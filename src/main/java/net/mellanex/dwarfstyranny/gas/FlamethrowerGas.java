/*
 * Keeps a list of gas clouds for each server level. spray places them, with each cloud arriving a
 * few ticks after it is placed, and every change is sent to players within 64 blocks through
 * FlamethrowerGasPayload. A cloud's radius grows and its density fades over LIFETIME ticks from
 * its last refresh, and the cloud is dropped when that time runs out or its chunk unloads.
 * flameContact, fire blocks, burning projectiles, explosions and bursting neighbours set a cloud's
 * igniteAt, and the level tick then bursts it, hurting living entities and lighting blocks in line
 * of sight. While a player's eyes are inside an arrived cloud, breathe makes the player unable to
 * breathe.
 */
package net.mellanex.dwarfstyranny.gas;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingBreatheEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.mellanex.dwarfstyranny.network.FlamethrowerGasPayload;

/**
 * Petrol gas clouds left behind by the flamethrower spray. The server tracks the clouds,
 * makes them unbreathable, ignites them on contact with fire and bursts them into flame.
 */
@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class FlamethrowerGas {
	public static final SimpleParticleType GAS_PARTICLE = new SimpleParticleType(false);

	/**
	 * Ticks a cloud lasts after its last refresh; it drives both the radius growth and the density
	 * fade.
	 */
	public static final int LIFETIME = 300;
	public static final int IGNITION_TICKS = 8;
	public static final int RANGE_BANDS = 4;
	public static final int TRAVEL_TICKS = 80;
	public static final float DRAG = 0.94F;
	/**
	 * Caps on stored clouds: past the per-player cap, the owner's oldest cloud is replaced; past
	 * the level cap, new deposits are refused.
	 */
	private static final int MAX_PER_PLAYER = 24;
	private static final int MAX_PER_LEVEL = 256;

	@SubscribeEvent
	public static void registerParticle(final RegisterEvent event) {
		event.register(Registries.PARTICLE_TYPE, helper -> helper.register(
				ResourceLocation.parse("dwarfs_tyranny:flamethrower_gas"), GAS_PARTICLE));
	}

	/** Deterministic range of a gas particle, spread across the range bands. */
	public static double particleRange(final long seed, final int index) {
		// Seeding from the seed and the index makes the same particle get the same range every
		// time it is computed.
		final double fraction = RandomSource.create(seed ^ (index * -7046029254386353131L)).nextDouble();
		// The index picks a band of width 1.5, and the fraction places the particle inside it, so
		// ranges fall in [1, 7); index 5 with fraction 0.5 gives 1 + 1.5 * 1.5 = 3.25.
		return 1.0 + ((index % RANGE_BANDS) + fraction) * 6.0 / RANGE_BANDS;
	}

	/** Initial speed that, slowed by drag, covers the given distance within the travel ticks. */
	public static double particleSpeed(final double muzzleRange) {
		// Distance after N ticks of speed v shrinking by DRAG each tick is v(1 - D^N)/(1 - D),
		// solved here for v; a range of 6 gives about 6 * 0.06 / 0.993 ≈ 0.36 per tick.
		return muzzleRange * (1.0 - DRAG)
				/ (1.0 - Math.pow(DRAG, TRAVEL_TICKS));
	}

	private static final class Cloud {
		/**
		 * Pre-increment of the shared counter makes the first id 1, so the 0 that deposit returns
		 * never names a real cloud.
		 */
		final int id = ++nextId;
		final UUID owner;
		final Vec3 center;
		long refreshed;
		/**
		 * Game time when the gas reaches its spot; until then every handler except deposit ignores
		 * the cloud.
		 */
		long availableAt;
		/**
		 * Long.MAX_VALUE means unlit; any smaller value is the tick at or after which tick bursts
		 * the cloud.
		 */
		long igniteAt = Long.MAX_VALUE;
		float spread;
		float concentration = 1.0F;

		Cloud(final UUID owner, final Vec3 center, final float spread, final long arrives) {
			this.owner = owner;
			this.center = center;
			this.spread = spread;
			this.availableAt = arrives;
			this.refreshed = arrives;
		}

		float radius(final long now) {
			// Before refreshed, the elapsed time is negative and clamps to 0, so the radius is
			// plain spread; 150 ticks after a refresh it is spread + 0.1.
			return spread + 0.20F * Math.clamp((now - refreshed) / (float) LIFETIME, 0.0F, 1.0F);
		}

		float density(final long now) {
			// Falls linearly to zero at LIFETIME; halfway through, a concentration of 2 gives a
			// density of 1.
			return concentration * Math.clamp(1.0F - (now - refreshed) / (float) LIFETIME, 0.0F, 1.0F);
		}

		AABB bounds(final long now) {
			return new AABB(center, center).inflate(radius(now));
		}
	}

	private static final class State {
		final List<Cloud> clouds = new ArrayList<>();
		/**
		 * Entity UUID mapped to the game time until which bursts skip that entity, so overlapping
		 * bursts hurt it at most once per 20 ticks.
		 */
		final Map<UUID, Long> hits = new HashMap<>();
	}

	private static final Map<ServerLevel, State> ACTIVE = new HashMap<>();
	private static int nextId;

	private static boolean clear(final ServerLevel level, final Vec3 from, final Vec3 to) {
		// True only when GasPropulsion.clipJet reports no hit between the two points; every
		// contact test uses this for line of sight.
		return GasPropulsion.clipJet(level, from, to).getType() == HitResult.Type.MISS;
	}

	private static boolean touches(final Vec3 center, final double radius, final AABB box) {
		return center.distanceToSqr(nearest(center, box)) <= radius * radius;
	}

	static Vec3 nearest(final Vec3 center, final AABB box) {
		// Clamping each axis gives the point of the box closest to center, or center itself when
		// it lies inside the box.
		return new Vec3(Math.clamp(center.x, box.minX, box.maxX),
				Math.clamp(center.y, box.minY, box.maxY),
				Math.clamp(center.z, box.minZ, box.maxZ));
	}

	private static void sync(final ServerLevel level, final Cloud cloud, final boolean remove,
			final boolean ignited) {
		final long now = level.getGameTime();
		PacketDistributor.sendToPlayersNear(level, null, cloud.center.x, cloud.center.y, cloud.center.z, 64,
				new FlamethrowerGasPayload(cloud.id, cloud.center, cloud.radius(now), cloud.density(now),
						remove ? 0 : (int) (cloud.refreshed + LIFETIME - now), ignited));
	}

	/** Deposits or thickens one cloud per range band along the spray direction and returns their ids. */
	public static int[] spray(final ServerLevel level, final Player player, final Vec3 eye, final Vec3 view) {
		final int[] bandIds = new int[RANGE_BANDS];
		final double bandWidth = 1.5;
		// Farthest point the spray reaches, up to 7 blocks, stopped 0.2 short of whatever clipJet
		// hits and never negative.
		final double topRange = Math.max(0.0,
				GasPropulsion.clipJet(level, eye, eye.add(view.scale(7.0)))
						.getLocation().distanceTo(eye) - 0.2);
		for (int ring = 0; ring < RANGE_BANDS; ring++) {
			// Band centres fall at 1.75, 3.25, 4.75 and 6.25; a wall nearer than that collapses
			// the outer bands onto topRange, so they usually thicken the same cloud.
			final double travel = Math.min(1.0 + (ring + 0.5) * bandWidth, topRange);
			bandIds[ring] = deposit(level, player, eye, view, travel, bandWidth * 0.5);
		}
		return bandIds;
	}

	private static int deposit(final ServerLevel level, final Player player, final Vec3 eye, final Vec3 view,
			final double travel, final double lateralRadius) {
		final State state = ACTIVE.computeIfAbsent(level, ignored -> new State());
		final long now = level.getGameTime();
		final Vec3 target = eye.add(view.scale(travel));
		// Targets in unloaded chunks deposit nothing and return 0.
		if (!level.hasChunkAt(BlockPos.containing(target))) return 0;
		// Far deposits spread wider: at 1.75 blocks, 0.3 + hypot(0.75, 0.385) ≈ 1.14.
		final float spread = (float) (0.3 + Math.hypot(lateralRadius, travel * 0.22));
		// Gas is taken to move 0.42 blocks per tick, so 1.75 blocks arrives ceil(4.17) = 5 ticks
		// later.
		final long arrives = now + (long) Math.ceil(travel / 0.42);

		// Only thicken the player's own unlit nearby cloud that is in line of sight.
		Cloud nearest = null;
		double distanceSq = 1.2 * 1.2;
		for (final Cloud cloud : state.clouds) {
			final double distance = cloud.center.distanceToSqr(target);
			// The shrinking distanceSq keeps the closest match; the last test keeps the merged
			// cloud within 2.5 blocks of its old centre.
			if (cloud.owner.equals(player.getUUID())
					&& cloud.igniteAt == Long.MAX_VALUE
					&& distance < distanceSq
					&& clear(level, cloud.center, target)
					&& Math.sqrt(distance) + spread <= 2.5) {
				nearest = cloud;
				distanceSq = distance;
			}
		}
		if (nearest != null) {
			// Starting from the faded density instead of the old concentration, repeated spraying
			// adds 0.35 per hit up to 4.
			nearest.concentration = Math.min(4.0F, nearest.density(now) + 0.35F);
			nearest.refreshed = arrives;
			// Widens the cloud so its reach covers the new deposit's own spread.
			nearest.spread = Math.max(nearest.spread, (float) Math.sqrt(distanceSq) + spread);
			return nearest.id;
		}

		final long owned = state.clouds.stream().filter(cloud -> cloud.owner.equals(player.getUUID())).count();
		// At the per-player cap, the owner's least recently refreshed cloud is removed on clients
		// and replaced, which keeps the level total unchanged; otherwise a full level refuses the
		// deposit.
		if (owned >= MAX_PER_PLAYER) {
			final Cloud oldest = state.clouds.stream()
					.filter(cloud -> cloud.owner.equals(player.getUUID()))
					.min(Comparator.comparingLong(cloud -> cloud.refreshed)).orElseThrow();
			state.clouds.remove(oldest);
			sync(level, oldest, true, false);
		} else if (state.clouds.size() >= MAX_PER_LEVEL) return 0;

		final Cloud cloud = new Cloud(player.getUUID(), target, spread, arrives);
		state.clouds.add(cloud);
		sync(level, cloud, false, false);
		return cloud.id;
	}

	/**
	 * Ignites blocks crossed by a flame segment and marks gas clouds it touches for ignition.
	 * Returns the number of blocks ignited.
	 */
	public static int flameContact(final ServerLevel level, final Vec3 previous, final Vec3 current,
			final double radius, final int budget) {
		// Only blocks whose radius-inflated shape the segment enters, or starts inside, are tried,
		// each at the point of the block nearest that entry.
		final int blockBudget = burn(level, new AABB(previous, current).inflate(radius), previous,
				shape -> {
					final AABB inflated = shape.inflate(radius);
					final Optional<Vec3> hit = inflated.clip(previous, current);
					if (!inflated.contains(previous) && hit.isEmpty()) return null;
					return nearest(hit.orElse(previous), shape);
				}, spot -> true, budget);
		final State state = ACTIVE.get(level);
		if (state == null) return blockBudget;
		for (final Cloud cloud : state.clouds) {
			// Clouds still travelling cannot be lit.
			if (cloud.availableAt > level.getGameTime()) continue;
			final AABB field = cloud.bounds(level.getGameTime()).inflate(radius);
			final Optional<Vec3> hit = field.clip(previous, current);
			// The flame only lights a cloud it enters when the path from the segment start to the
			// cloud centre is open.
			if ((field.contains(previous) || hit.isPresent())
					&& clear(level, previous, cloud.center)) cloud.igniteAt = level.getGameTime();
		}
		return blockBudget;
	}

	private static int burn(final ServerLevel level, final AABB region, final Vec3 source,
			final Function<AABB, Vec3> surface,
			final Predicate<Vec3> inside, final int budget) {
		int lit = 0;
		for (final BlockPos near : BlockPos.betweenClosed(BlockPos.containing(region.minX, region.minY, region.minZ),
				BlockPos.containing(region.maxX, region.maxY, region.maxZ))) {
			// The budget counts successful ignitions; a budget of zero or less lights nothing.
			if (lit >= budget) break;
			if (!level.hasChunkAt(near) || level.getBlockState(near).isAir()) continue;
			final Vec3 nearestPoint = surface.apply(new AABB(near));
			// A null from surface means the block is out of reach, and inside can narrow that
			// further.
			if (nearestPoint == null || !inside.test(nearestPoint)) continue;
			final BlockHitResult blocker = GasPropulsion.clipJet(level, source, nearestPoint);
			// The first obstacle on the line may be the target block itself, so a solid block can
			// be lit on its near face.
			if ((blocker.getType() == HitResult.Type.MISS || blocker.getBlockPos().equals(near))
					&& FlamethrowerBlockBurn.ignite(level, near)) lit++;
		}
		return lit;
	}

	private static boolean fireContact(final ServerLevel level, final Cloud cloud, final long now) {
		final AABB search = cloud.bounds(now);
		for (final BlockPos near : BlockPos.betweenClosed(BlockPos.containing(search.minX, search.minY, search.minZ),
				BlockPos.containing(search.maxX, search.maxY, search.maxZ))) {
			if (!level.hasChunkAt(near) || !touches(cloud.center, cloud.radius(now), new AABB(near))) continue;
			final BlockState state = level.getBlockState(near);
			final boolean lit = state.hasProperty(BlockStateProperties.LIT)
					&& state.getValue(BlockStateProperties.LIT);
			// Torches of all four listed kinds count without any LIT check.
			final boolean source = state.is(BlockTags.FIRE) || level.getFluidState(near).is(FluidTags.LAVA)
					// Unlit campfires and candles cannot ignite gas.
					|| lit && (state.is(BlockTags.CAMPFIRES) || state.is(BlockTags.CANDLES)
							|| state.is(BlockTags.CANDLE_CAKES))
					|| state.is(Blocks.TORCH) || state.is(Blocks.WALL_TORCH)
					|| state.is(Blocks.SOUL_TORCH) || state.is(Blocks.SOUL_WALL_TORCH);
			if (source) {
				final BlockHitResult blocker = GasPropulsion.clipJet(level, cloud.center, Vec3.atCenterOf(near));
				// Only the first source with an open line is needed.
				if (blocker.getType() == HitResult.Type.MISS || blocker.getBlockPos().equals(near)) return true;
			}
		}
		return false;
	}

	@SubscribeEvent
	public static void breathe(final LivingBreatheEvent event) {
		// Only living, vulnerable, non-spectator players on the server are affected.
		if (!(event.getEntity() instanceof final Player player)
				|| !(player.level() instanceof final ServerLevel level) || !player.isAlive()
				|| player.isSpectator() || player.getAbilities().invulnerable) return;
		final State state = ACTIVE.get(level);
		if (state == null) return;
		final long now = level.getGameTime();
		final Vec3 eyes = player.getEyePosition();
		for (final Cloud cloud : state.clouds) {
			// Expired clouds still in the list until the next tick are skipped.
			if (cloud.availableAt <= now && cloud.refreshed + LIFETIME > now
					&& level.hasChunkAt(BlockPos.containing(cloud.center))) {
				final double radius = cloud.radius(now);
				// The first cloud around the eyes with an open line decides; the nausea is topped
				// up to 120 ticks once 100 or fewer remain.
				if (eyes.distanceToSqr(cloud.center) <= radius * radius && clear(level, cloud.center, eyes)) {
					event.setCanBreathe(false);
					// Refresh nausea while immersed, before the current effect runs out.
					final MobEffectInstance nausea = player.getEffect(MobEffects.CONFUSION);
					if (nausea == null || nausea.getDuration() <= 100) {
						player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 120, 0));
					}
					return;
				}
			}
		}
	}

	@SubscribeEvent
	public static void tick(final LevelTickEvent.Post event) {
		if (!(event.getLevel() instanceof final ServerLevel level)) return;
		final State state = ACTIVE.get(level);
		if (state == null) return;
		final long now = level.getGameTime();
		// Expired burst cooldowns are dropped first, so an entity may be burned again.
		state.hits.values().removeIf(until -> until <= now);
		// Per-tick caps spread large chain reactions over several ticks; a deferred cloud keeps
		// its igniteAt and bursts on a later tick.
		int maxIgnitions = 32;
		int maxBlocks = 64;
		// A copy is iterated because clouds are removed from the list inside the loop.
		for (final Cloud cloud : List.copyOf(state.clouds)) {
			if (cloud.availableAt > now) continue;
			// Expired clouds or clouds in unloaded chunks vanish without burning.
			if (cloud.refreshed + LIFETIME <= now
					|| !level.hasChunkAt(BlockPos.containing(cloud.center))) {
				state.clouds.remove(cloud);
				sync(level, cloud, true, false);
				continue;
			}
			if (cloud.igniteAt > now) {
				// Check for nearby fire sources every fifth tick, staggered by cloud id.
				if ((now + cloud.id) % 5L == 0L && fireContact(level, cloud, now)) cloud.igniteAt = now;
				// A burning projectile counts when its path since the last tick crosses the cloud
				// or it now sits inside.
				for (final Projectile projectile : level.getEntitiesOfClass(Projectile.class,
						cloud.bounds(now).inflate(3.0D), entity -> entity.isOnFire())) {
					final Vec3 ago = new Vec3(projectile.xo, projectile.yo, projectile.zo);
					final Optional<Vec3> contact = cloud.bounds(now).clip(ago, projectile.position());
					final Vec3 struck = contact.orElse(projectile.position());
					if ((contact.isPresent() || cloud.bounds(now).contains(struck))
							&& clear(level, cloud.center, struck)) {
						cloud.igniteAt = now;
						break;
					}
				}
			}
			// Clouds scheduled for a later tick by a neighbour's burst also wait here.
			if (cloud.igniteAt > now || maxIgnitions <= 0) {
				// Periodically resync the cloud to nearby clients.
				if ((now + cloud.id) % 10L == 0L) sync(level, cloud, false, false);
				continue;
			}
			maxIgnitions--;
			state.clouds.remove(cloud);
			sync(level, cloud, true, true);
			level.playSound(null, BlockPos.containing(cloud.center), SoundEvents.FIRECHARGE_USE,
					SoundSource.PLAYERS, 0.8F, 0.65F);
			// The owner may be offline, leaving the damage source without an attacker and skipping
			// the player-harm check.
			final Player owner = level.getPlayerByUUID(cloud.owner);
			final DamageSource source = new DamageSource(level.registryAccess()
					.registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DamageTypes.IN_FIRE), owner);
			for (final LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, cloud.bounds(now),
					entity -> entity.isAlive() && !entity.isSpectator() && !entity.fireImmune())) {
				// Entities need their box inside the sphere, not just inside the cloud's bounding
				// box.
				if (state.hits.containsKey(living.getUUID())
						|| !touches(cloud.center, cloud.radius(now), living.getBoundingBox())
						|| (living instanceof final Player other && owner != null && other != owner
						&& !owner.canHarmPlayer(other))) continue;
				final Vec3 target = nearest(cloud.center, living.getBoundingBox());
				if (!clear(level, cloud.center, target)) continue;
				// Twenty-tick cooldown shared by every burst in this level.
				state.hits.put(living.getUUID(), now + 20L);
				// Thicker gas hurts more: a density of 0.5 deals 4.5 damage.
				if (living.hurt(source, 4.0F + cloud.density(now))) living.igniteForSeconds(4.0F);
			}
			// Bursts share a per-tick budget of blocks to ignite.
			maxBlocks -= burn(level, cloud.bounds(now), cloud.center,
					box -> nearest(cloud.center, box),
					point -> point.distanceToSqr(cloud.center) <= cloud.radius(now) * cloud.radius(now),
					maxBlocks);
			// This cloud was removed above, so only other clouds can catch; each ignites within 8
			// ticks unless it is already set to ignite sooner.
			for (final Cloud other : state.clouds) {
				if (other.availableAt > now) continue;
				// Clouds whose radii come within a quarter block of each other spread the fire.
				final double reach = cloud.radius(now) + other.radius(now) + 0.25;
				if (cloud.center.distanceToSqr(other.center) <= reach * reach
						&& clear(level, cloud.center, other.center)) {
					other.igniteAt = Math.min(other.igniteAt, now + 8L);
				}
			}
		}
		// The level's state is discarded once nothing is left to track.
		if (state.clouds.isEmpty() && state.hits.isEmpty()) ACTIVE.remove(level);
	}

	@SubscribeEvent
	public static void explosion(final ExplosionEvent.Detonate event) {
		if (!(event.getLevel() instanceof final ServerLevel level)) return;
		final State state = ACTIVE.get(level);
		if (state == null) return;
		final Vec3 origin = event.getExplosion().center();
		for (final Cloud cloud : state.clouds) {
			if (cloud.availableAt > level.getGameTime()) continue;
			// Reach is twice the explosion radius plus the cloud radius; a radius of 4 and a cloud
			// radius of 1 give 9 blocks.
			final double reach = event.getExplosion().radius() * 2.0F + cloud.radius(level.getGameTime());
			if (cloud.center.distanceToSqr(origin) <= reach * reach && clear(level, origin, cloud.center)) {
				cloud.igniteAt = level.getGameTime();
			}
		}
	}

	@SubscribeEvent
	public static void unload(final LevelEvent.Unload event) {
		// Drops all clouds and cooldowns of the unloading level.
		ACTIVE.remove(event.getLevel());
	}
}
