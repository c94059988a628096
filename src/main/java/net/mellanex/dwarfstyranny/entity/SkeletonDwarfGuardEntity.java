/*
 * A skeleton monster that can belong to an owner, stored by UUID. On the server, target goals pick
 * who to fight: anyone who hurts it, plus players and dwarf-tagged mobs while it is not
 * player-owned. Each server tick copies the owner's latest attacker into its target, and walks it
 * back toward the owner when it has no target and has strayed. On the client, tick and an entity
 * event sent from swing drive the spawn, idle and attack animations. The owner UUID and
 * player-owned flag are saved with the entity, and they decide targeting, peaceful despawn and
 * which allies a hurt guard can call in.
 */
package net.mellanex.dwarfstyranny.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.fluids.FluidType;

public class SkeletonDwarfGuardEntity extends Monster {
   /**
    * Entity types the guard hunts when it is not player-owned.
    */
   private static final TagKey<EntityType<?>> DWARVES = TagKey.create(
      Registries.ENTITY_TYPE, ResourceLocation.parse("dwarfs_tyranny:dwarves")
   );
   /**
    * Types that are never hunted, even if they also carry the dwarves tag, and never retaliated
    * against. A hurt guard can call these types in as allies.
    */
   private static final TagKey<EntityType<?>> SKELETON_DWARVES = TagKey.create(
      Registries.ENTITY_TYPE, ResourceLocation.parse("dwarfs_tyranny:skeleton_dwarves")
   );
   /**
    * Entity event id sent on main-hand swings.
    */
   private static final byte ATTACK_ANIMATION_EVENT = 80;
   /**
    * Number of client ticks the attack animation runs before tick stops it.
    */
   private static final int ATTACK_ANIMATION_DURATION = 10;
   /**
    * isSpawning stays true while tickCount is at most this value, which holds back AI goals and
    * the idle animation.
    */
   private static final int SPAWN_ANIMATION_TICKS = 20;
   public final AnimationState idleAnimationState = new AnimationState();
   public final AnimationState attackAnimationState = new AnimationState();
   public final AnimationState spawnAnimationState = new AnimationState();
   /**
    * Client-side countdown that handleEntityEvent sets and tick decrements.
    */
   private int attackAnimationTicks;
   /**
    * Set only in the constructor, and only to 0. getSpawnAnimationStartTick exposes it.
    */
   private int spawnAnimationStartTick;
   /**
    * Null means unowned. getOwner resolves the UUID to a live entity on each call.
    */
   @Nullable
   private UUID ownerUUID;
   /**
    * True only when setOwner was given a Player. It stays set even if the owner is no longer
    * loaded.
    */
   private boolean playerOwned;
   /**
    * The last owner hurt timestamp that was seen. tick reacts only when this value changes, so
    * each new hit on the owner retargets the guard once. It is not saved.
    */
   private int lastOwnerHurtTimestamp;
   /**
    * Keeps following on or off between the two distance thresholds in tick.
    */
   private boolean followingOwner;

   /**
    * Gives the guard no XP reward, keeps it from despawning and arms it with an iron sword that
    * never drops. On the client the spawn animation starts at tick 0.
    */
   public SkeletonDwarfGuardEntity(EntityType<SkeletonDwarfGuardEntity> type, Level world) {
      super(type, world);
      this.xpReward = 0;
      this.setPersistenceRequired();
      // Recomputes the hitbox so the 0.9 scale from getDefaultDimensions takes effect.
      this.refreshDimensions();
      this.setLeftHanded(false);
      this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
      this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
      if (world.isClientSide()) {
         this.spawnAnimationState.start(0);
         this.spawnAnimationStartTick = 0;
      }
   }

   /**
    * Target priorities: retaliation first, then players, then tagged dwarves. Opening doors needs
    * both the node-evaluator flag here and OpenDoorGoal.
    */
   protected void registerGoals() {
      super.registerGoals();
      this.getNavigation().getNodeEvaluator().setCanOpenDoors(true);
      this.targetSelector.addGoal(1, new SkeletonDwarfHurtByTargetGoal(this));
      this.targetSelector
         .addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true, target -> !this.isPlayerOwned()));
      this.targetSelector
         .addGoal(
            3,
            new NearestAttackableTargetGoal<>(
               this,
               LivingEntity.class,
               true,
               target -> !this.isPlayerOwned() && target.getType().is(DWARVES) && !target.getType().is(SKELETON_DWARVES)
            )
         );
      this.goalSelector.addGoal(0, new FloatGoal(this));
      // Chases at 1.4 times speed. It cannot start or continue during the spawn window.
      this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.4, false) {
         public boolean canUse() {
            return !SkeletonDwarfGuardEntity.this.isSpawning() && super.canUse();
         }

         public boolean canContinueToUse() {
            return !SkeletonDwarfGuardEntity.this.isSpawning() && super.canContinueToUse();
         }

         // Hits land only within 1.5 blocks (2.25 is 1.5 squared), with line of sight and once the
         // attack cooldown is over.
         protected boolean canPerformAttack(LivingEntity target) {
            return this.isTimeToAttack() && this.mob.distanceToSqr(target) < 2.25 && this.mob.getSensing().hasLineOfSight(target);
         }
      });
      this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 1.0) {
         public boolean canUse() {
            return !SkeletonDwarfGuardEntity.this.isSpawning() && super.canUse();
         }

         public boolean canContinueToUse() {
            return !SkeletonDwarfGuardEntity.this.isSpawning() && super.canContinueToUse();
         }
      });
      this.goalSelector.addGoal(3, new OpenDoorGoal(this, false));
      // Passing LivingEntity makes the guard look at any living entity within 3 blocks, not just
      // players.
      this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, LivingEntity.class, 3.0F));
      this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));
   }

   /**
    * Uses tickCount, so the server and the client each apply the same spawn window to their own
    * copy.
    */
   public boolean isSpawning() {
      return this.tickCount <= SPAWN_ANIMATION_TICKS;
   }

   /**
    * A null owner clears both the UUID and the player flag.
    */
   public void setOwner(@Nullable LivingEntity owner) {
      this.ownerUUID = owner != null ? owner.getUUID() : null;
      this.playerOwned = owner instanceof Player;
   }

   @Nullable
   public UUID getOwnerUUID() {
      return this.ownerUUID;
   }

   public boolean isPlayerOwned() {
      return this.playerOwned;
   }

   /**
    * Always null on the client. On the server it is also null when the owner isn't loaded or isn't
    * a LivingEntity.
    */
   @Nullable
   public LivingEntity getOwner() {
      if (this.ownerUUID != null && this.level() instanceof ServerLevel serverLevel) {
         Entity entity = serverLevel.getEntity(this.ownerUUID);
         return entity instanceof LivingEntity livingEntity ? livingEntity : null;
      } else {
         return null;
      }
   }

   public boolean isOwnedBy(LivingEntity entity) {
      return this.ownerUUID != null && this.ownerUUID.equals(entity.getUUID());
   }

   /**
    * Keeps the owner off every target path: goals, tick retaliation and ally recruitment.
    */
   public boolean canAttack(LivingEntity target) {
      return !this.isOwnedBy(target) && super.canAttack(target);
   }

   /**
    * The Owner key is written only when an owner is set. PlayerOwned is always written.
    */
   public void addAdditionalSaveData(CompoundTag tag) {
      super.addAdditionalSaveData(tag);
      if (this.ownerUUID != null) {
         tag.putUUID("Owner", this.ownerUUID);
      }

      tag.putBoolean("PlayerOwned", this.playerOwned);
   }

   public void readAdditionalSaveData(CompoundTag tag) {
      super.readAdditionalSaveData(tag);
      // A missing Owner key reads back as unowned, and a missing PlayerOwned key reads back as
      // false.
      this.ownerUUID = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
      this.playerOwned = tag.getBoolean("PlayerOwned");
   }

   /**
    * Only main-hand swings on the server broadcast the event. Clients then play the animation in
    * handleEntityEvent.
    */
   public void swing(InteractionHand hand) {
      super.swing(hand);
      if (!this.level().isClientSide() && hand == InteractionHand.MAIN_HAND) {
         this.level().broadcastEntityEvent(this, ATTACK_ANIMATION_EVENT);
      }
   }

   public void handleEntityEvent(byte id) {
      // Stopping before starting restarts the animation from its beginning on each swing, even if
      // the previous one is still running.
      if (id == ATTACK_ANIMATION_EVENT) {
         this.attackAnimationState.stop();
         this.attackAnimationState.start(this.tickCount);
         this.attackAnimationTicks = ATTACK_ANIMATION_DURATION;
      } else {
         super.handleEntityEvent(id);
      }
   }

   public void tick() {
      super.tick();
      if (this.level().isClientSide()) {
         // During the spawn window the idle animation is kept off. Afterwards the spawn animation
         // is stopped, and animateWhen starts the idle animation only if it isn't already running.
         if (this.isSpawning()) {
            this.idleAnimationState.stop();
         } else {
            this.spawnAnimationState.stop();
            this.idleAnimationState.animateWhen(true, this.tickCount);
         }

         // Counts down from 10. The tenth client tick after the event stops the animation, and a
         // value of 0 means no countdown is active.
         if (this.attackAnimationTicks > 0 && --this.attackAnimationTicks == 0) {
            this.attackAnimationState.stop();
         }
      } else {
         LivingEntity owner = this.getOwner();
         if (owner != null && owner.isAlive()) {
            int hurtTimestamp = owner.getLastHurtByMobTimestamp();
            if (hurtTimestamp != this.lastOwnerHurtTimestamp) {
               this.lastOwnerHurtTimestamp = hurtTimestamp;
               LivingEntity attacker = owner.getLastHurtByMob();
               // Skips dead attackers, itself, and anything canAttack rejects, such as the owner.
               if (attacker != null && attacker.isAlive() && attacker != this && this.canAttack(attacker)) {
                  this.setTarget(attacker);
               }
            }

            // Having a target always overrides following.
            if (this.getTarget() != null) {
               this.followingOwner = false;
            } else {
               // start following beyond 4 blocks, stop once within 2.5 blocks
               double distance = this.distanceToSqr(owner);
               // The values are squared distances: 16.0 is 4 squared and 6.25 is 2.5 squared. At 3
               // blocks the guard keeps whatever follow state it already had.
               if (distance > 16.0) {
                  this.followingOwner = true;
               }

               if (this.followingOwner) {
                  if (distance <= 6.25) {
                     this.followingOwner = false;
                     // Halts any path that is still running once the guard is close enough.
                     this.getNavigation().stop();
                  } else {
                     this.getNavigation().moveTo(owner, 1.2);
                     this.getLookControl().setLookAt(owner, 30.0F, 30.0F);
                  }
               }
            }
         } else {
            // If the owner is dead or unresolved, following is cleared.
            this.followingOwner = false;
         }
      }
   }

   public int getSpawnAnimationStartTick() {
      return this.spawnAnimationStartTick;
   }

   /**
    * Player-owned guards survive peaceful difficulty, while unowned ones are removed.
    */
   protected boolean shouldDespawnInPeaceful() {
      return !this.playerOwned;
   }

   /**
    * Never despawns because of distance from players.
    */
   public boolean removeWhenFarAway(double distanceToClosestPlayer) {
      return false;
   }

   public SoundEvent getAmbientSound() {
      // Reuses the vanilla skeleton sounds, looked up by id.
      return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.skeleton.ambient"));
   }

   public void playStepSound(BlockPos pos, BlockState blockState) {
      // Plays step sounds at a low volume of 0.15.
      this.playSound(BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.skeleton.step")), 0.15F, 1.0F);
   }

   public SoundEvent getHurtSound(DamageSource damageSource) {
      return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.skeleton.hurt"));
   }

   public SoundEvent getDeathSound() {
      return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.skeleton.death"));
   }

   /**
    * Cannot drown in any fluid type.
    */
   public boolean canDrownInFluidType(FluidType type) {
      return false;
   }

   public EntityDimensions getDefaultDimensions(Pose pose) {
      return super.getDefaultDimensions(pose).scale(0.9F);
   }

   public static void init(RegisterSpawnPlacementsEvent event) {
   }

   /**
    * FOLLOW_RANGE is also the horizontal radius the retaliation goal uses to call in allies.
    */
   public static AttributeSupplier.Builder createAttributes() {
      return Mob.createMobAttributes()
         .add(Attributes.MOVEMENT_SPEED, 0.2)
         .add(Attributes.MAX_HEALTH, 32.0)
         .add(Attributes.ARMOR, 4.8)
         .add(Attributes.ATTACK_DAMAGE, 5.6)
         .add(Attributes.ATTACK_KNOCKBACK, 0.5)
         .add(Attributes.KNOCKBACK_RESISTANCE, 0.3)
         .add(Attributes.FOLLOW_RANGE, 16.0)
         .add(Attributes.STEP_HEIGHT, 0.6);
   }

   /**
    * Retaliation goal that ignores damage from skeleton dwarves and calls nearby skeleton dwarves
    * onto the attacker.
    */
   private static final class SkeletonDwarfHurtByTargetGoal extends HurtByTargetGoal {
      private final PathfinderMob skeleton;

      private SkeletonDwarfHurtByTargetGoal(PathfinderMob skeleton) {
         // An empty array leaves the base class ignoring no attacker types. The tag check in
         // canUse does the filtering.
         super(skeleton, new Class[0]);
         this.skeleton = skeleton;
      }

      public boolean canUse() {
         LivingEntity attacker = this.skeleton.getLastHurtByMob();
         return attacker != null && !attacker.getType().is(SkeletonDwarfGuardEntity.SKELETON_DWARVES)
            ? super.canUse()
            : false;
      }

      /**
       * The base start sets this mob's target first, so getTarget here returns the attacker.
       */
      public void start() {
         super.start();
         LivingEntity attacker = this.skeleton.getTarget();
         if (attacker != null && !attacker.getType().is(SkeletonDwarfGuardEntity.SKELETON_DWARVES)) {
            double range = this.skeleton.getAttributeValue(Attributes.FOLLOW_RANGE);

            for (Mob ally : this.skeleton
               .level()
               .getEntitiesOfClass(
                  Mob.class,
                  this.skeleton.getBoundingBox().inflate(range, 10.0, range),
                  entity -> entity != this.skeleton && entity.getType().is(SkeletonDwarfGuardEntity.SKELETON_DWARVES) && this.canRecruit(entity)
               )) {
               LivingEntity currentTarget = ally.getTarget();
               // Only allies that are idle, or whose target is dead, are redirected. Allies
               // already fighting something alive keep their target.
               if (currentTarget == null || !currentTarget.isAlive()) {
                  if (ally.canAttack(attacker)) {
                     ally.setTarget(attacker);
                  }
               }
            }
         }
      }

      /**
       * A source that is not player-owned may recruit any skeleton dwarf. A player-owned source
       * recruits only player-owned guards with the same non-null owner UUID.
       */
      private boolean canRecruit(Mob ally) {
         if (this.skeleton instanceof SkeletonDwarfGuardEntity sourceGuard && sourceGuard.isPlayerOwned()) {
            if (ally instanceof SkeletonDwarfGuardEntity allyGuard && allyGuard.isPlayerOwned()) {
               UUID sourceOwner = sourceGuard.getOwnerUUID();
               UUID allyOwner = allyGuard.getOwnerUUID();
               return sourceOwner != null && sourceOwner.equals(allyOwner);
            }

            return false;
         }

         return true;
      }
   }
}
