/*
 * Keeps tagged dwarf mobs within a fixed radius of a colony drum block, and lets a drum call
 * nearby dwarves to it. The drum is registered as a point of interest so the tick handler can find
 * the closest one. The handler stores the drum position and dimension in each mob's persistent
 * data and re-applies the move restriction. A command home set on a mob overrides any drum until
 * it is reset. gatherColony binds dwarves near a drum and gives each a timed goal to walk to it.
 */
package net.mellanex.dwarfstyranny.entity.ai;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.mellanex.dwarfstyranny.entity.DwarfIdleMob;
import net.mellanex.dwarfstyranny.entity.SkeletonDwarfJewelerEntity;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModBlocks;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class DwarfVillageRestrictionHandler {
	public static final DeferredRegister<PoiType> POI_TYPES = DeferredRegister.create(
		Registries.POINT_OF_INTEREST_TYPE, "dwarfs_tyranny");
	/**
	 * Every block state of the drum matches, so a change to the block's properties does not remove
	 * the point of interest; the PoiType takes zero tickets and a valid range of 1.
	 */
	public static final DeferredHolder<PoiType, PoiType> COLONY_DRUM = POI_TYPES.register(
		"colony_drum", () -> new PoiType(
			Set.copyOf(DwarfsTyrannyModBlocks.COLONY_DRUM.get().getStateDefinition().getPossibleStates()), 0, 1));

	private static final TagKey<EntityType<?>> DWARVES_TAG = TagKey.create(Registries.ENTITY_TYPE,
		ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "dwarves"));
	private static final TagKey<EntityType<?>> SKELETON_DWARVES_TAG = TagKey.create(Registries.ENTITY_TYPE,
		ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "skeleton_dwarves"));
	/**
	 * Used as the restriction radius, the gather distance (compared squared, 4096) and the
	 * point-of-interest search radius.
	 */
	private static final int HOME_RADIUS = 64;
	private static final String HOME = "DwarfsTyrannyColonyDrum";
	/**
	 * A packed BlockPos carries no dimension, so the dimension is stored with it and a position
	 * saved in another dimension is ignored.
	 */
	private static final String DIMENSION = "DwarfsTyrannyColonyDimension";

	private DwarfVillageRestrictionHandler() {}

	public static void gatherColony(ServerLevel level, BlockPos drum) {
		gatherColony(level, drum, level.getAllEntities());
	}

	public static void gatherNearbyColony(ServerLevel level, BlockPos drum) {
		// The box reaches past the sphere at its corners, so gatherColony still checks the true
		// distance.
		gatherColony(level, drum, level.getEntitiesOfClass(Mob.class, new AABB(drum).inflate(HOME_RADIUS),
			mob -> mob.getType().is(DWARVES_TAG)));
	}

	/**
	 * A mob within range is rebound even if it was bound to another drum. The goal is then given
	 * to every mob bound to this drum, including one bound earlier that now stands outside the
	 * radius.
	 */
	private static void gatherColony(ServerLevel level, BlockPos drum, Iterable<? extends Entity> entities) {
		for (Entity entity : entities) {
			if (!(entity instanceof Mob mob) || !mob.getType().is(DWARVES_TAG)) {
				continue;
			}

			// Example: drum at (0,64,0) has centre (0.5,64.5,0.5); a mob at (60,64,20) is 3540.25
			// + 0.25 + 380.25 = 3920.75 away squared, which is within 4096, so it is bound.
			if (mob.distanceToSqr(drum.getX() + 0.5, drum.getY() + 0.5, drum.getZ() + 0.5) <= HOME_RADIUS * HOME_RADIUS) {
				CompoundTag data = mob.getPersistentData();
				data.putLong(HOME, drum.asLong());
				data.putString(DIMENSION, level.dimension().location().toString());
				// The tick handler clears the restriction for leashed or boat-riding mobs, so none
				// is set on them here.
				if (!mob.isLeashed() && !(mob.getVehicle() instanceof Boat)) {
					mob.restrictTo(drum, HOME_RADIUS);
				}
			}

			if (!isBoundTo(mob, drum)) {
				continue;
			}

			// An existing goal is reused so that repeated gathering does not stack several goals
			// on one mob.
			GatherAtDrumGoal goal = mob.goalSelector.getAvailableGoals().stream()
				.map(WrappedGoal::getGoal).filter(GatherAtDrumGoal.class::isInstance)
				.map(GatherAtDrumGoal.class::cast).findFirst().orElse(null);
			if (goal == null) {
				goal = new GatherAtDrumGoal(mob);
				mob.goalSelector.addGoal(4, goal);
			}

			goal.drum = drum.immutable();
			// 600 ticks is thirty seconds at twenty ticks per second; setting nextPathAt to zero
			// makes the first tick path at once.
			goal.expiresAt = level.getGameTime() + 600L;
			goal.nextPathAt = 0L;
			if (mob instanceof DwarfIdleMob dwarf) {
				dwarf.interruptIdleBreak();
			}
		}
	}

	/**
	 * Returns null when no drum is stored or when it was stored in another dimension.
	 */
	public static BlockPos getColony(Mob mob) {
		CompoundTag data = mob.getPersistentData();
		return data.contains(HOME) && mob.level().dimension().location().toString()
			.equals(data.getString(DIMENSION)) ? BlockPos.of(data.getLong(HOME)) : null;
	}

	/**
	 * While this key is present, the tick handler keeps the mob restricted to this spot and skips
	 * the drum lookup.
	 */
	public static void setCommandHome(Mob mob) {
		mob.getPersistentData().putLong("DwarfsTyrannyCommandHome", mob.blockPosition().asLong());
		mob.getPersistentData().putString("DwarfsTyrannyCommandHomeDimension", mob.level().dimension().location().toString());
		mob.restrictTo(mob.blockPosition(), HOME_RADIUS);
	}

	/**
	 * This also drops the drum binding, so a later throttled tick can bind the mob again to a drum
	 * within range.
	 */
	public static void resetCommandHome(Mob mob) {
		mob.getPersistentData().remove("DwarfsTyrannyCommandHome");
		mob.getPersistentData().remove("DwarfsTyrannyCommandHomeDimension");
		mob.getPersistentData().remove(HOME);
		mob.getPersistentData().remove(DIMENSION);
		mob.clearRestriction();
	}

	private static boolean isBoundTo(Mob mob, BlockPos drum) {
		CompoundTag data = mob.getPersistentData();
		return data.contains(HOME) && data.getLong(HOME) == drum.asLong() && mob.level()
			.dimension().location().toString().equals(data.getString(DIMENSION));
	}

	/**
	 * gatherColony writes drum, expiresAt and nextPathAt directly.
	 */
	private static final class GatherAtDrumGoal extends Goal {
		private final Mob mob;
		private BlockPos drum;
		private long expiresAt;
		private long nextPathAt;

		private GatherAtDrumGoal(Mob mob) {
			this.mob = mob;
			this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			// The chunk is checked before the block state is read, so an unloaded drum ends the
			// goal instead of being read.
			return this.drum != null && this.mob.level().getGameTime() < this.expiresAt && this.mob.isAlive()
				&& !this.mob.isNoAi() && !this.mob.isSleeping() && !this.mob.isLeashed()
				&& !this.mob.isPassenger() && !this.mob.isOnFire() && this.mob.getTarget() == null
				&& this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED) > 0.0
				&& isBoundTo(this.mob, this.drum) && this.mob.level().hasChunkAt(this.drum)
				&& this.mob.level().getBlockState(this.drum).is(DwarfsTyrannyModBlocks.COLONY_DRUM.get());
		}

		@Override
		public boolean canContinueToUse() {
			// Reusing canUse lets the goal end once tick sets drum to null on arrival.
			return this.canUse();
		}

		@Override
		public void start() {
			if (this.mob instanceof DwarfIdleMob dwarf) {
				dwarf.interruptIdleBreak();
			}
			this.nextPathAt = 0L;
		}

		@Override
		public void tick() {
			// Arrival means within 3 blocks, because 9 is 3 squared.
			if (this.mob.distanceToSqr(this.drum.getX() + 0.5, this.drum.getY(), this.drum.getZ() + 0.5) <= 9.0) {
				this.mob.getNavigation().stop();
				this.drum = null;
				return;
			}
			this.mob.getLookControl().setLookAt(this.drum.getX() + 0.5, this.drum.getY() + 0.5, this.drum.getZ() + 0.5);
			// At most one new path every 20 ticks; an accuracy of 2 lets the path end within two
			// blocks of the drum.
			if (this.mob.level().getGameTime() >= this.nextPathAt) {
				this.nextPathAt = this.mob.level().getGameTime() + 20L;
				this.mob.getNavigation().moveTo(this.mob.getNavigation().createPath(this.drum, 2), 1.0);
			}
		}

		@Override
		public void stop() {
			this.mob.getNavigation().stop();
		}
	}

	@SubscribeEvent
	public static void onEntityTick(EntityTickEvent.Post event) {
		// Skeleton dwarves and the jeweler are restricted here, but gatherColony only calls mobs
		// in the dwarves tag.
		if (!(event.getEntity() instanceof Mob mob) || !(mob.level() instanceof ServerLevel level)
			|| !(mob.getType().is(DWARVES_TAG) || mob.getType().is(SKELETON_DWARVES_TAG) || mob instanceof SkeletonDwarfJewelerEntity)) {
			return;
		}

		CompoundTag data = mob.getPersistentData();
		if (mob.isLeashed() || mob.getVehicle() instanceof Boat) {
			data.remove("DwarfsTyrannyCommandHome");
			data.remove("DwarfsTyrannyCommandHomeDimension");
			if (mob.hasRestriction()) {
				mob.clearRestriction();
			}
			return;
		}
		// A command home in another dimension is discarded. Otherwise it wins and the drum lookup
		// is skipped; restrictTo runs only when the centre differs.
		if (data.contains("DwarfsTyrannyCommandHome")) {
			if (!level.dimension().location().toString().equals(data.getString("DwarfsTyrannyCommandHomeDimension"))) {
				data.remove("DwarfsTyrannyCommandHome");
				data.remove("DwarfsTyrannyCommandHomeDimension");
			} else {
				BlockPos commandHome = BlockPos.of(data.getLong("DwarfsTyrannyCommandHome"));
				if (!mob.hasRestriction() || !mob.getRestrictCenter().equals(commandHome)) {
					mob.restrictTo(commandHome, HOME_RADIUS);
				}
				return;
			}
		}

		// Throttle the colony lookup, but always run it on the first tick.
		int interval = 20 * (mob instanceof DwarfIdleMob dwarf ? dwarf.secondaryAiIntervalMultiplier() : 1);
		// The entity id staggers mobs across ticks. Example: with interval 20, id 7 runs when game
		// time plus 7 is a multiple of 20, such as game time 1013.
		if (mob.tickCount != 1 && Math.floorMod(level.getGameTime() + mob.getId(), interval) != 0) {
			return;
		}

		String dimension = level.dimension().location().toString();
		BlockPos home = data.contains(HOME) && dimension.equals(data.getString(DIMENSION))
			? BlockPos.of(data.getLong(HOME)) : null;
		// The home is dropped only when its chunk is loaded and the drum is gone, so an unloaded
		// chunk keeps the binding.
		if (home != null && level.hasChunkAt(home) && !level.getBlockState(home).is(DwarfsTyrannyModBlocks.COLONY_DRUM.get())) {
			home = null;
		}
		if (home == null) {
			// Searches within 64 blocks of the mob. Any occupancy matches, and the position is
			// checked again against the actual block.
			home = level.getPoiManager().findClosest(type -> type.is(COLONY_DRUM.getKey()),
				pos -> level.hasChunkAt(pos) && level.getBlockState(pos).is(DwarfsTyrannyModBlocks.COLONY_DRUM.get()),
				mob.blockPosition(), HOME_RADIUS, PoiManager.Occupancy.ANY).orElse(null);
			if (home == null) {
				data.remove(HOME);
				data.remove(DIMENSION);
				if (mob.hasRestriction()) {
					mob.clearRestriction();
				}
				return;
			}
			data.putLong(HOME, home.asLong());
			data.putString(DIMENSION, dimension);
		}
		// This also resets a restriction left by a command home, or one with another radius.
		if (!mob.hasRestriction() || !mob.getRestrictCenter().equals(home) || mob.getRestrictRadius() != HOME_RADIUS) {
			mob.restrictTo(home, HOME_RADIUS);
		}
	}
}
