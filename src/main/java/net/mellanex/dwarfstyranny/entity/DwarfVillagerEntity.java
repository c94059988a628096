/*
 * A villager-like dwarf mob that wanders and flees monsters and panics when hurt. It also walks
 * toward the nearest visible player holding the gem it currently requests. Its texture variant is
 * a synced integer that is rolled at spawn, saved to and reloaded from NBT, and replaced by a
 * fixed special texture when the mob has certain custom names. Goals and the interaction and
 * entity-event hooks consult DwarfGemRequestSystem and DwarfReputationReaction. The client ticks
 * animation states and reputation gestures, while the server ticks reputation logic.
 */
package net.mellanex.dwarfstyranny.entity;

import java.util.Comparator;
import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.mellanex.dwarfstyranny.gemrequest.DwarfGemRequestSystem;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModSounds;
import net.mellanex.dwarfstyranny.procedures.DwarfOnFireProcedure;

public class DwarfVillagerEntity extends DwarfIdleMob {
	public static final int TEXTURE_VARIANT_COUNT = 68;
	/**
	 * Rolled variants occupy indices 0 to 63, and the four name-based specials take 64 to 67, so a
	 * rolled value can never coincide with a special one; 64 + 4 gives the total of 68.
	 */
	public static final int NORMAL_TEXTURE_VARIANTS = 64;
	public static final int WARIO_TEXTURE_VARIANT = 64;
	public static final int SIR_COLOR_TEXTURE_VARIANT = 65;
	public static final int LUBO_TEXTURE_VARIANT = 66;
	public static final int FUZE_TEXTURE_VARIANT = 67;
	/**
	 * Only the rolled normal index is stored and synced here; special variants are derived from
	 * the custom name in getTextureVariant and are never written to this field.
	 */
	public static final EntityDataAccessor<Integer> DATA_TextureVariant = SynchedEntityData.defineId(DwarfVillagerEntity.class, EntityDataSerializers.INT);
	public final AnimationState idleAnimationState = new AnimationState();
	public final AnimationState onFireAnimationState = new AnimationState();

	public DwarfVillagerEntity(EntityType<DwarfVillagerEntity> type, Level world) {
		super(type, world);
		xpReward = 0;
		// Together with removeWhenFarAway returning false, this keeps the dwarf from despawning
		// when players leave.
		setPersistenceRequired();
		refreshDimensions();
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_TextureVariant, 0);
	}

	@Override
	protected void registerGoals() {
		super.registerGoals();
		// Path nodes through doors are only allowed once the node evaluator permits door opening;
		// OpenDoorGoal then actually opens doors along that path.
		this.getNavigation().getNodeEvaluator().setCanOpenDoors(true);
		this.goalSelector.addGoal(0, new FloatGoal(this));
		// Lower numbers win, so floating, fleeing monsters within 8 blocks at speed 1.5, and
		// panicking all take precedence over avoiding disliked players and over following a gem
		// holder.
		this.goalSelector.addGoal(1, new AvoidEntityGoal<>(this, Monster.class, 8.0f, 1.5, 1.5));
		this.goalSelector.addGoal(2, new PanicGoal(this, 1.5));
		this.goalSelector.addGoal(3, new DwarfReputationReaction.AvoidNegativeReputationPlayerGoal(this, 6.0, 1.15, 1.4));
		// The gem goal shares priority 4 with the idle break, so starting it explicitly interrupts
		// the idle break.
		this.goalSelector.addGoal(4, new FollowRequestedGemGoal());
		addIdleBreakGoal(4);
		this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1));
		this.goalSelector.addGoal(6, new OpenDoorGoal(this, false));
		this.goalSelector.addGoal(7, new DwarfReputationReaction.ReputationLookGoal(this, LivingEntity.class, 3.0f));
		this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
	}

	private final class FollowRequestedGemGoal extends Goal {
		/**
		 * Chosen in canUse, followed in tick, and cleared in stop.
		 */
		private Player player;

		private FollowRequestedGemGoal() {
			this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
		}

		private boolean isHoldingRequestedGem(Player candidate) {
			// Dead players, spectators and anyone with a reputation of -3.0 or lower are never
			// followed, however good their gem.
			if (!candidate.isAlive() || candidate.isSpectator() || DwarfReputationReaction.getReputation(candidate) <= -3.0) {
				return false;
			}
			String requested = DwarfGemRequestSystem.getRequestedGem(DwarfVillagerEntity.this);
			// An empty request string counts as no request; either hand may hold the gem.
			return !requested.isEmpty() && (matches(candidate.getMainHandItem(), requested) || matches(candidate.getOffhandItem(), requested));
		}

		private boolean matches(ItemStack stack, String requested) {
			// Compares the item's registry id string, for example "minecraft:diamond", exactly
			// against the requested id.
			return !stack.isEmpty() && BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(requested);
		}

		@Override
		public boolean canUse() {
			if (!DwarfVillagerEntity.this.canBeginGemExchange() || !DwarfGemRequestSystem.hasRequest(DwarfVillagerEntity.this)) {
				return false;
			}
			// The box grown by 10 is trimmed to a sphere by the squared distance of 100 (radius
			// 10), and among the players who pass the distance, gem and line-of-sight checks, the
			// nearest is picked.
			this.player = DwarfVillagerEntity.this.level().getEntitiesOfClass(Player.class, DwarfVillagerEntity.this.getBoundingBox().inflate(10.0), candidate -> DwarfVillagerEntity.this.distanceToSqr(candidate) <= 100.0 && this.isHoldingRequestedGem(candidate)
					&& DwarfVillagerEntity.this.getSensing().hasLineOfSight(candidate)).stream().min(Comparator.comparingDouble(DwarfVillagerEntity.this::distanceToSqr)).orElse(null);
			return this.player != null;
		}

		@Override
		public boolean canContinueToUse() {
			// The request and the held gem are rechecked every tick, so the goal stops once the
			// player puts the gem away or the request changes; line of sight is not rechecked, so
			// following continues around corners.
			return this.player != null && this.player.level() == DwarfVillagerEntity.this.level() && DwarfVillagerEntity.this.distanceToSqr(this.player) <= 100.0 && DwarfVillagerEntity.this.canBeginGemExchange() && this.isHoldingRequestedGem(this.player);
		}

		@Override
		public void start() {
			DwarfVillagerEntity.this.interruptIdleBreak();
		}

		@Override
		public void tick() {
			DwarfVillagerEntity.this.getLookControl().setLookAt(this.player, 30.0f, 30.0f);
			// 6.25 is 2.5 squared: inside 2.5 blocks the dwarf halts and only watches; farther out
			// it paths toward the player at speed 1.0.
			if (DwarfVillagerEntity.this.distanceToSqr(this.player) < 6.25) {
				DwarfVillagerEntity.this.getNavigation().stop();
			} else {
				DwarfVillagerEntity.this.getNavigation().moveTo(this.player, 1.0);
			}
		}

		@Override
		public void stop() {
			this.player = null;
			DwarfVillagerEntity.this.getNavigation().stop();
		}
	}

	public int getTextureVariant() {
		Component customName = this.getCustomName();
		// Certain custom names select a fixed special texture
		if (customName != null && "Wario".equals(customName.getString())) {
			return WARIO_TEXTURE_VARIANT;
		}
		if (customName != null && ("Mossy_Rune".equalsIgnoreCase(customName.getString()) || "MossyRune".equalsIgnoreCase(customName.getString()))) {
			return SIR_COLOR_TEXTURE_VARIANT;
		}
		if (customName != null && "Kettle".equalsIgnoreCase(customName.getString())) {
			return LUBO_TEXTURE_VARIANT;
		}
		if (customName != null && ("BrambleIII".equalsIgnoreCase(customName.getString()) || "Bramble3".equalsIgnoreCase(customName.getString()))) {
			return FUZE_TEXTURE_VARIANT;
		}
		// floorMod keeps any synced value within 0 to 63, for example -1 gives 63 and 70 gives 6.
		return Math.floorMod(this.entityData.get(DATA_TextureVariant), NORMAL_TEXTURE_VARIANTS);
	}

	private void randomizeTextureVariant() {
		this.entityData.set(DATA_TextureVariant, this.getRandom().nextInt(NORMAL_TEXTURE_VARIANTS));
	}

	@Override
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor world, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData livingData) {
		SpawnGroupData result = super.finalizeSpawn(world, difficulty, reason, livingData);
		randomizeTextureVariant();
		// The parent's spawn setup may pick a handedness, so this forces every dwarf to be
		// right-handed afterwards.
		this.setLeftHanded(false);
		// About 1 spawn in 100 is named Wario with a visible name, and through getTextureVariant
		// that name selects the Wario texture.
		if (this.getRandom().nextInt(100) == 0) {
			this.setCustomName(Component.literal("Wario"));
			this.setCustomNameVisible(true);
		}
		// About 1 in 3 spawns hold an iron pickaxe, with a drop chance of 0.
		if (this.getRandom().nextInt(3) == 0) {
			this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_PICKAXE));
			this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
		}
		return result;
	}

	@Override
	public void addAdditionalSaveData(CompoundTag compound) {
		super.addAdditionalSaveData(compound);
		compound.putInt("DataTextureVariant", this.entityData.get(DATA_TextureVariant));
	}

	@Override
	public void readAdditionalSaveData(CompoundTag compound) {
		super.readAdditionalSaveData(compound);
		if (compound.contains("DataTextureVariant")) {
			int variant = compound.getInt("DataTextureVariant");
			// Saved values outside 0 to 63 are rerolled; when the key is absent the current synced
			// value is left unchanged.
			if (variant >= 0 && variant < NORMAL_TEXTURE_VARIANTS) {
				this.entityData.set(DATA_TextureVariant, variant);
			} else {
				randomizeTextureVariant();
			}
		}
	}

	@Override
	public InteractionResult mobInteract(Player player, InteractionHand hand) {
		this.interruptIdleBreak();
		// A refusal consumes the interaction, returning success on the client and consume on the
		// server, and skips the parent's handling.
		if (DwarfReputationReaction.tryRefuseInteraction(this, player)) {
			return InteractionResult.sidedSuccess(this.level().isClientSide());
		}
		return super.mobInteract(player, hand);
	}

	@Override
	public void handleEntityEvent(byte id) {
		// Reputation-specific event ids are consumed here before the parent handles them.
		if (DwarfReputationReaction.handleEntityEvent(this, id)) {
			return;
		}
		super.handleEntityEvent(id);
	}

	@Override
	public void tick() {
		super.tick();
		if (this.level().isClientSide()) {
			this.idleAnimationState.animateWhen(true, this.tickCount);
			// The on-fire animation runs only while DwarfOnFireProcedure reports true, and the
			// idle animation runs constantly.
			this.onFireAnimationState.animateWhen(DwarfOnFireProcedure.execute(this), this.tickCount);
			DwarfReputationReaction.tickClientGesture(this);
		} else {
			DwarfReputationReaction.tick(this);
		}
	}

	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		return false;
	}

	@Override
	public SoundEvent getAmbientSound() {
		return DwarfsTyrannyModSounds.DWARF_IDLE.get();
	}

	@Override
	public SoundEvent getHurtSound(DamageSource damageSource) {
		return DwarfsTyrannyModSounds.DWARF_HURT.get();
	}

	@Override
	public SoundEvent getDeathSound() {
		return DwarfsTyrannyModSounds.DWARF_DEATH.get();
	}

	@Override
	public EntityDimensions getDefaultDimensions(Pose pose) {
		// Width and eye height come from the parent size scaled by 0.9, but the height is fixed at
		// 1.5.
		EntityDimensions dimensions = super.getDefaultDimensions(pose).scale(0.9F);
		return new EntityDimensions(dimensions.width(), 1.5F, dimensions.eyeHeight(), dimensions.attachments(), dimensions.fixed());
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Zero attack knockback and zero knockback resistance, with a follow range of 16 that
		// bounds how far the navigator plans paths.
		return Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.2).add(Attributes.MAX_HEALTH, 20).add(Attributes.ARMOR, 0).add(Attributes.ATTACK_DAMAGE, 5).add(Attributes.ATTACK_KNOCKBACK, 0)
				.add(Attributes.KNOCKBACK_RESISTANCE, 0).add(Attributes.FOLLOW_RANGE, 16).add(Attributes.STEP_HEIGHT, 0.6);
	}
}
