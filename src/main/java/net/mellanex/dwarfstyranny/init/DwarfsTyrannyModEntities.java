/*
 * Declares the mod's entity types as holders on one entity-type register, then feeds two
 * registration events from them. Every holder goes through register, which wraps the builder
 * supplier so that build runs only when the register fires. The two event handlers call get() on
 * the holders, so they depend on entity type registration having already run. registerAttributes
 * pairs thirteen mob types with the attribute sets their classes build. registerSpawnPlacements
 * hands the placement event to the init of each of the same thirteen classes in turn, and the
 * projectiles, the drill and the mannequin take part in neither.
 */
package net.mellanex.dwarfstyranny.init;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.mellanex.dwarfstyranny.entity.DwarfBlacksmithEntity;
import net.mellanex.dwarfstyranny.entity.DwarfGuardEntity;
import net.mellanex.dwarfstyranny.entity.DwarfInnkeeperEntity;
import net.mellanex.dwarfstyranny.entity.DwarfJewelerEntity;
import net.mellanex.dwarfstyranny.entity.DwarfKingEntity;
import net.mellanex.dwarfstyranny.entity.DwarfRockEntity;
import net.mellanex.dwarfstyranny.entity.DwarfSpitEntity;
import net.mellanex.dwarfstyranny.entity.DwarfVillagerEntity;
import net.mellanex.dwarfstyranny.entity.GolemMoleEntity;
import net.mellanex.dwarfstyranny.entity.HammerEntity;
import net.mellanex.dwarfstyranny.entity.NailProjectileEntity;
import net.mellanex.dwarfstyranny.entity.RCDrillEntity;
import net.mellanex.dwarfstyranny.entity.SkeletonDwarfBlacksmithEntity;
import net.mellanex.dwarfstyranny.entity.SkeletonDwarfGuardEntity;
import net.mellanex.dwarfstyranny.entity.SkeletonDwarfInnkeeperEntity;
import net.mellanex.dwarfstyranny.entity.SkeletonDwarfJewelerEntity;
import net.mellanex.dwarfstyranny.entity.SkeletonDwarfKingEntity;
import net.mellanex.dwarfstyranny.entity.SkeletonDwarfVillagerEntity;
import net.mellanex.dwarfstyranny.entity.TrainingMannequinEntity;

/**
 * Entity types of the mod. The holders are typed, so create() and getDimensions() on a resolved
 * type give the entity class itself. Like the other registers, nothing resolves until REGISTRY is
 * attached to the mod event bus and entity type registration has run.
 */
@EventBusSubscriber
public class DwarfsTyrannyModEntities {
	/**
	 * Every name given to register below is set in the namespace "dwarfs_tyranny", so for example
	 * "dwarf_villager" becomes the id dwarfs_tyranny:dwarf_villager. All the holders in this class
	 * belong to this one register.
	 */
	public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(Registries.ENTITY_TYPE, "dwarfs_tyranny");
	/**
	 * The dwarves are built on a 0.6 by 1.8 humanoid box; each of them scales it by 0.9 in
	 * getDefaultDimensions, and the living ones then fix the height at 1.5.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<DwarfVillagerEntity>> DWARF_VILLAGER = register("dwarf_villager",
			() -> EntityType.Builder.<DwarfVillagerEntity>of(DwarfVillagerEntity::new, MobCategory.CREATURE).sized(0.6F, 1.8F).clientTrackingRange(10));
	/**
	 * The living dwarves sit in CREATURE with a client tracking range of 10 chunks, which is wider
	 * than the 8 given to the skeleton dwarves further down.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<DwarfGuardEntity>> DWARF_GUARD = register("dwarf_guard",
			() -> EntityType.Builder.<DwarfGuardEntity>of(DwarfGuardEntity::new, MobCategory.CREATURE).sized(0.6F, 1.8F).clientTrackingRange(10));
	public static final DeferredHolder<EntityType<?>, EntityType<DwarfBlacksmithEntity>> DWARF_BLACKSMITH = register("dwarf_blacksmith",
			() -> EntityType.Builder.<DwarfBlacksmithEntity>of(DwarfBlacksmithEntity::new, MobCategory.CREATURE).sized(0.6F, 1.8F).clientTrackingRange(10));
	public static final DeferredHolder<EntityType<?>, EntityType<DwarfInnkeeperEntity>> DWARF_INNKEEPER = register("dwarf_innkeeper",
			() -> EntityType.Builder.<DwarfInnkeeperEntity>of(DwarfInnkeeperEntity::new, MobCategory.CREATURE).sized(0.6F, 1.8F).clientTrackingRange(10));
	public static final DeferredHolder<EntityType<?>, EntityType<DwarfKingEntity>> DWARF_KING = register("dwarf_king",
			() -> EntityType.Builder.<DwarfKingEntity>of(DwarfKingEntity::new, MobCategory.CREATURE).sized(0.6F, 1.8F).clientTrackingRange(10));
	public static final DeferredHolder<EntityType<?>, EntityType<DwarfJewelerEntity>> DWARF_JEWELER = register("dwarf_jeweler",
			() -> EntityType.Builder.<DwarfJewelerEntity>of(DwarfJewelerEntity::new, MobCategory.CREATURE).sized(0.6F, 1.8F).clientTrackingRange(10));
	/**
	 * Skeleton dwarves are monsters. The king's type must stay in MONSTER, because the patrol
	 * spawner adds it to the monster spawn list and its placement uses the monster rules.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<SkeletonDwarfVillagerEntity>> SKELETON_DWARF_VILLAGER = register("skeleton_dwarf_villager",
			() -> EntityType.Builder.<SkeletonDwarfVillagerEntity>of(SkeletonDwarfVillagerEntity::new, MobCategory.MONSTER).sized(0.6F, 1.8F).clientTrackingRange(8));
	/**
	 * BrokenCrownItem and SkeletonDwarfKingEntity look this type up by the id
	 * "dwarfs_tyranny:skeleton_dwarf_guard", so the name must not change.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<SkeletonDwarfGuardEntity>> SKELETON_DWARF_GUARD = register("skeleton_dwarf_guard",
			() -> EntityType.Builder.<SkeletonDwarfGuardEntity>of(SkeletonDwarfGuardEntity::new, MobCategory.MONSTER).sized(0.6F, 1.8F).clientTrackingRange(8));
	/**
	 * The skeleton builders differ from the living ones only in the category and the tracking
	 * range, so a change to the box size has to be made in both groups of rows to keep them
	 * matching.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<SkeletonDwarfBlacksmithEntity>> SKELETON_DWARF_BLACKSMITH = register("skeleton_dwarf_blacksmith",
			() -> EntityType.Builder.<SkeletonDwarfBlacksmithEntity>of(SkeletonDwarfBlacksmithEntity::new, MobCategory.MONSTER).sized(0.6F, 1.8F).clientTrackingRange(8));
	public static final DeferredHolder<EntityType<?>, EntityType<SkeletonDwarfInnkeeperEntity>> SKELETON_DWARF_INNKEEPER = register("skeleton_dwarf_innkeeper",
			() -> EntityType.Builder.<SkeletonDwarfInnkeeperEntity>of(SkeletonDwarfInnkeeperEntity::new, MobCategory.MONSTER).sized(0.6F, 1.8F).clientTrackingRange(8));
	public static final DeferredHolder<EntityType<?>, EntityType<SkeletonDwarfKingEntity>> SKELETON_DWARF_KING = register("skeleton_dwarf_king",
			() -> EntityType.Builder.<SkeletonDwarfKingEntity>of(SkeletonDwarfKingEntity::new, MobCategory.MONSTER).sized(0.6F, 1.8F).clientTrackingRange(8));
	public static final DeferredHolder<EntityType<?>, EntityType<SkeletonDwarfJewelerEntity>> SKELETON_DWARF_JEWELER = register("skeleton_dwarf_jeweler",
			() -> EntityType.Builder.<SkeletonDwarfJewelerEntity>of(SkeletonDwarfJewelerEntity::new, MobCategory.MONSTER).sized(0.6F, 1.8F).clientTrackingRange(8));
	/**
	 * The golem mole is the only mob here with its own box, 0.7 wide and 0.9 tall. It is still a
	 * CREATURE, and like the dwarves it gets an attributes entry and a placement call.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<GolemMoleEntity>> GOLEM_MOLE = register("golem_mole",
			() -> EntityType.Builder.<GolemMoleEntity>of(GolemMoleEntity::new, MobCategory.CREATURE).sized(0.7F, 0.9F).clientTrackingRange(10));
	/**
	 * Projectiles are small and tracked only nearby, like the vanilla arrow, snowball and spit.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<HammerEntity>> HAMMER = register("hammer",
			() -> EntityType.Builder.<HammerEntity>of(HammerEntity::new, MobCategory.MISC).sized(0.5F, 0.5F).clientTrackingRange(4).updateInterval(10));
	/**
	 * The nail sends position updates every 20 ticks, half as often as the hammer, the spit and
	 * the rock, which use 10.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<NailProjectileEntity>> NAIL_PROJECTILE = register("nail_projectile",
			() -> EntityType.Builder.<NailProjectileEntity>of(NailProjectileEntity::new, MobCategory.MISC).sized(0.25F, 0.25F).clientTrackingRange(4).updateInterval(20));
	/**
	 * The spit and the rock share the nail's 0.25 by 0.25 box but keep the hammer's 10-tick update
	 * interval.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<DwarfSpitEntity>> DWARF_SPIT = register("dwarf_spit",
			() -> EntityType.Builder.<DwarfSpitEntity>of(DwarfSpitEntity::new, MobCategory.MISC).sized(0.25F, 0.25F).clientTrackingRange(4).updateInterval(10));
	public static final DeferredHolder<EntityType<?>, EntityType<DwarfRockEntity>> DWARF_ROCK = register("dwarf_rock",
			() -> EntityType.Builder.<DwarfRockEntity>of(DwarfRockEntity::new, MobCategory.MISC).sized(0.25F, 0.25F).clientTrackingRange(4).updateInterval(10));
	/**
	 * The drill and the mannequin are placed by their items, which test the free space with
	 * getDimensions() before spawning them.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<RCDrillEntity>> RC_DRILL = register("rc_drill",
			() -> EntityType.Builder.<RCDrillEntity>of(RCDrillEntity::new, MobCategory.MISC).sized(0.7F, 0.7F).clientTrackingRange(10));
	/**
	 * The mannequin has a full 0.6 by 1.8 humanoid box, but because it is MISC it is not counted
	 * with the mobs of the other categories. It gets no line in either event handler below.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<TrainingMannequinEntity>> TRAINING_MANNEQUIN = register("training_mannequin",
			() -> EntityType.Builder.<TrainingMannequinEntity>of(TrainingMannequinEntity::new, MobCategory.MISC).sized(0.6F, 1.8F).clientTrackingRange(10));

	/**
	 * The builder is made inside the supplier, so no entity type is touched before entity type
	 * registration runs. The name doubles as the data fixer key passed to build.
	 */
	private static <T extends Entity> DeferredHolder<EntityType<?>, EntityType<T>> register(String registryname, Supplier<EntityType.Builder<T>> builder) {
		// The outer lambda is what the register stores. build receives the bare name, for example
		// "hammer", and not the namespaced id. The builder's type parameter carries through, so
		// the holder comes back typed to the same entity class.
		return REGISTRY.register(registryname, () -> builder.get().build(registryname));
	}

	/**
	 * Every mob with createAttributes except the training mannequin, which registers its own
	 * attributes; a second put for the same type would be rejected as a duplicate.
	 */
	@SubscribeEvent
	public static void registerAttributes(EntityAttributeCreationEvent event) {
		// Each get() resolves a holder, so this handler depends on the entity types already being
		// registered. build() turns each class's attribute builder into the finished supplier that
		// is stored for that type.
		event.put(DWARF_VILLAGER.get(), DwarfVillagerEntity.createAttributes().build());
		event.put(DWARF_GUARD.get(), DwarfGuardEntity.createAttributes().build());
		event.put(DWARF_BLACKSMITH.get(), DwarfBlacksmithEntity.createAttributes().build());
		event.put(DWARF_INNKEEPER.get(), DwarfInnkeeperEntity.createAttributes().build());
		event.put(DWARF_KING.get(), DwarfKingEntity.createAttributes().build());
		event.put(DWARF_JEWELER.get(), DwarfJewelerEntity.createAttributes().build());
		// The skeleton entries follow the same pattern, and each class's createAttributes sets its
		// own values. A living dwarf and its skeleton form are separate types and need separate
		// entries.
		event.put(SKELETON_DWARF_VILLAGER.get(), SkeletonDwarfVillagerEntity.createAttributes().build());
		event.put(SKELETON_DWARF_GUARD.get(), SkeletonDwarfGuardEntity.createAttributes().build());
		event.put(SKELETON_DWARF_BLACKSMITH.get(), SkeletonDwarfBlacksmithEntity.createAttributes().build());
		event.put(SKELETON_DWARF_INNKEEPER.get(), SkeletonDwarfInnkeeperEntity.createAttributes().build());
		event.put(SKELETON_DWARF_KING.get(), SkeletonDwarfKingEntity.createAttributes().build());
		event.put(SKELETON_DWARF_JEWELER.get(), SkeletonDwarfJewelerEntity.createAttributes().build());
		// The golem mole is the last entry. The projectiles and the drill are not added, so this
		// handler gives them no attributes.
		event.put(GOLEM_MOLE.get(), GolemMoleEntity.createAttributes().build());
	}

	/**
	 * Each mob keeps its own placement in its init method. Only the skeleton dwarf king registers
	 * one today; the others are empty.
	 */
	@SubscribeEvent
	public static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
		// Every class that has an attributes entry above also has an init call here, so adding a
		// mob means adding a line to both handlers.
		DwarfVillagerEntity.init(event);
		DwarfGuardEntity.init(event);
		DwarfBlacksmithEntity.init(event);
		DwarfInnkeeperEntity.init(event);
		DwarfKingEntity.init(event);
		DwarfJewelerEntity.init(event);
		SkeletonDwarfVillagerEntity.init(event);
		SkeletonDwarfGuardEntity.init(event);
		SkeletonDwarfBlacksmithEntity.init(event);
		SkeletonDwarfInnkeeperEntity.init(event);
		SkeletonDwarfKingEntity.init(event);
		SkeletonDwarfJewelerEntity.init(event);
		GolemMoleEntity.init(event);
	}
}
