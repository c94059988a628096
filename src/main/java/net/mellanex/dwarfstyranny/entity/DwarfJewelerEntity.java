/*
 * Defines a shopkeeper dwarf mob that never despawns, picks one of four skins when it spawns, and
 * opens a shop menu when a player interacts with it. Its goal priorities put staying afloat,
 * fleeing monsters and panicking ahead of reputation-based avoidance, idle breaks, workplace
 * strolling and looking around. An interaction first stops any idle break and runs the reputation
 * refusal check. If the dwarf does not refuse, the server opens ShopGuiMenu for the player and
 * pauses idle breaks for that player. On the client, each tick drives the idle and on-fire
 * animation states and the reputation gesture.
 */
package net.mellanex.dwarfstyranny.entity;

import io.netty.buffer.Unpooled;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.mellanex.dwarfstyranny.entity.ai.DwarfWorkplaceStrollGoal;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModSounds;
import net.mellanex.dwarfstyranny.procedures.DwarfOnFireProcedure;
import net.mellanex.dwarfstyranny.world.inventory.ShopGuiMenu;

public class DwarfJewelerEntity extends DwarfIdleMob {
	/**
	 * Texture variant is picked on spawn, synced to clients and saved with the entity.
	 */
	public static final int TEXTURE_VARIANT_COUNT = 4;
	/**
	 * Defined with a default of 0 in defineSynchedData, so the skin stays 0 until finalizeSpawn or
	 * loaded save data sets it.
	 */
	public static final EntityDataAccessor<Integer> DATA_TextureVariant =
			SynchedEntityData.defineId(DwarfJewelerEntity.class, EntityDataSerializers.INT);

	/**
	 * These animation states only advance on the client, in tick.
	 */
	public final AnimationState idleAnimationState = new AnimationState();
	public final AnimationState onFireAnimationState = new AnimationState();

	/**
	 * Persistence is required and no experience is dropped; refreshDimensions makes the bounding
	 * box use the getDefaultDimensions override below.
	 */
	public DwarfJewelerEntity(EntityType<DwarfJewelerEntity> type, Level world) {
		super(type, world);
		xpReward = 0;
		setPersistenceRequired();
		refreshDimensions();
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_TextureVariant, 0);
	}

	/**
	 * Tells the idle-break logic in the base class how many break variants this dwarf has.
	 */
	@Override
	protected int getIdleBreakVariantCount() {
		return 2;
	}

	/**
	 * A lower number means a higher priority. Doors need both the node evaluator flag, so that
	 * paths may lead through doors, and OpenDoorGoal, which opens them; with false the goal does
	 * not close them again. Monsters are avoided within 8 blocks at speed 1.5 for both walking and
	 * sprinting.
	 */
	@Override
	protected void registerGoals() {
		super.registerGoals();
		this.getNavigation().getNodeEvaluator().setCanOpenDoors(true);
		this.goalSelector.addGoal(0, new FloatGoal(this));
		this.goalSelector.addGoal(1, new AvoidEntityGoal<>(this, Monster.class, 8, 1.5, 1.5));
		this.goalSelector.addGoal(2, new PanicGoal(this, 1.5));
		this.goalSelector.addGoal(3, new DwarfReputationReaction.AvoidNegativeReputationPlayerGoal(this, 8.0, 0.8, 0.8));
		this.addIdleBreakGoal(4);
		this.goalSelector.addGoal(5, new DwarfWorkplaceStrollGoal(this, 1));
		this.goalSelector.addGoal(6, new OpenDoorGoal(this, false));
		this.goalSelector.addGoal(7, new DwarfReputationReaction.ReputationLookGoal(this, LivingEntity.class, 3));
		this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
	}

	public int getTextureVariant() {
		return this.entityData.get(DATA_TextureVariant);
	}

	/**
	 * nextInt(4) yields 0 to 3, so each roll is a valid index below TEXTURE_VARIANT_COUNT.
	 */
	private void randomizeTextureVariant() {
		this.entityData.set(DATA_TextureVariant, this.getRandom().nextInt(TEXTURE_VARIANT_COUNT));
	}

	/**
	 * The skin is rolled only on a fresh spawn; a reloaded entity keeps its saved variant through
	 * readAdditionalSaveData.
	 */
	@Override
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor world, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData livingData) {
		SpawnGroupData result = super.finalizeSpawn(world, difficulty, reason, livingData);
		this.randomizeTextureVariant();
		return result;
	}

	public void addAdditionalSaveData(CompoundTag compound) {
		super.addAdditionalSaveData(compound);
		compound.putInt("DataTextureVariant", this.entityData.get(DATA_TextureVariant));
	 }

	/**
	 * Without the key the variant stays at its default of 0; a stored value is applied without a
	 * range check.
	 */
	public void readAdditionalSaveData(CompoundTag compound) {
		super.readAdditionalSaveData(compound);
		if (compound.contains("DataTextureVariant"))
			this.entityData.set(DATA_TextureVariant, compound.getInt("DataTextureVariant"));
	 }

	/**
	 * A refused interaction still returns success, which on the client keeps the held item from
	 * being used instead.
	 */
	public InteractionResult mobInteract(Player sourceentity, InteractionHand hand) {
		this.interruptIdleBreak();
		if (DwarfReputationReaction.tryRefuseInteraction(this, sourceentity)) {
			return InteractionResult.sidedSuccess(this.level().isClientSide());
		}

		if (sourceentity instanceof ServerPlayer serverPlayer) {
			serverPlayer.openMenu(new MenuProvider() {
				@Override
				public Component getDisplayName() {
					return DwarfJewelerEntity.this.getDisplayName();
				}

				@Override
				public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
					// Builds a buffer with the same layout the extra-data writer below sends to
					// the client: block position, a zero byte, then the entity id as a var-int.
					// ShopGuiMenu reads these in this order on both sides, so the two writers must
					// stay in step.
					FriendlyByteBuf packetBuffer = new FriendlyByteBuf(Unpooled.buffer());
					packetBuffer.writeBlockPos(DwarfJewelerEntity.this.blockPosition());
					packetBuffer.writeByte(0);
					packetBuffer.writeVarInt(DwarfJewelerEntity.this.getId());
					return new ShopGuiMenu(id, inventory, packetBuffer);
				}
			}, buf -> {
				buf.writeBlockPos(this.blockPosition());
				buf.writeByte(0);
				buf.writeVarInt(this.getId());
			});
			// Runs only on the server, after the menu is open, so the dwarf holds still for this
			// player while they shop.
			this.pauseIdleBreakForMenu(serverPlayer);
		}
		return InteractionResult.sidedSuccess(this.level().isClientSide());
	}

	@Override
	public void handleEntityEvent(byte id) {
		if (DwarfReputationReaction.handleEntityEvent(this, id)) {
			return;
		}
		super.handleEntityEvent(id);
	}

	@Override
	public void tick() {
		super.tick();
		if (this.level().isClientSide()) {
			this.idleAnimationState.animateWhen(true, tickCount);
			this.onFireAnimationState.animateWhen(DwarfOnFireProcedure.execute(this), tickCount);
			
			DwarfReputationReaction.tickClientGesture(this);
			return;
		}
	}

	/**
	 * Empty, so no spawn placement rule is registered for this entity.
	 */
	public static void init(RegisterSpawnPlacementsEvent event) {
	}

	/**
	 * Starts from the base mob attributes and sets speed 0.2, 20 health, 5 attack damage and a 0.6
	 * step height, so it can step up slabs but not full blocks.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		AttributeSupplier.Builder builder = Mob.createMobAttributes();
		builder = builder.add(Attributes.MOVEMENT_SPEED, 0.2);
		builder = builder.add(Attributes.MAX_HEALTH, 20D);
		builder = builder.add(Attributes.ARMOR, 0D);
		builder = builder.add(Attributes.ATTACK_DAMAGE, 5D);
		builder = builder.add(Attributes.ATTACK_KNOCKBACK, 0D);
		builder = builder.add(Attributes.KNOCKBACK_RESISTANCE, 0D);
		builder = builder.add(Attributes.FOLLOW_RANGE, 16D);
		builder = builder.add(Attributes.STEP_HEIGHT, 0.6D);
		return builder;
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
	public SoundEvent getHurtSound(DamageSource damagesource) {
		return DwarfsTyrannyModSounds.DWARF_HURT.get();
	}

	@Override
	public SoundEvent getDeathSound() {
		return DwarfsTyrannyModSounds.DWARF_DEATH.get();
	}

	@Override
	public EntityDimensions getDefaultDimensions(Pose pose) {
		EntityDimensions ultimateDimensions = super.getDefaultDimensions(pose).scale(0.9F);
		return new EntityDimensions(ultimateDimensions.width(), 1.5F, ultimateDimensions.eyeHeight(),
				ultimateDimensions.attachments(), ultimateDimensions.fixed());
	} 
}
