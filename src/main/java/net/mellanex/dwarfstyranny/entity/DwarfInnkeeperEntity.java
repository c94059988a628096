/*
 * A dwarf innkeeper mob that never despawns, wears one of four synced texture variants and opens
 * the shop menu when a player interacts with it. The variant is randomized in finalizeSpawn, saved
 * and reloaded under "DataTextureVariant", and synced so clients can render it. On interaction the
 * idle break is interrupted and reputation logic may refuse; otherwise the server opens
 * ShopGuiMenu with the same position, mode byte and entity id written for the server menu and for
 * the client, then pauses idle breaks. Client ticks drive the idle and on-fire animation states
 * and reputation gestures.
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

public class DwarfInnkeeperEntity extends DwarfIdleMob {
	/**
	 * Bound passed to nextInt, so variants range over 0 to 3.
	 */
	public static final int TEXTURE_VARIANT_COUNT = 4;
	/**
	 * Synced entity data so the client sees the variant; it stays 0 until finalizeSpawn or a load
	 * sets it.
	 */
	public static final EntityDataAccessor<Integer> DATA_TextureVariant =
			SynchedEntityData.defineId(DwarfInnkeeperEntity.class, EntityDataSerializers.INT);

	public final AnimationState idleAnimationState = new AnimationState();
	public final AnimationState onFireAnimationState = new AnimationState();

	public DwarfInnkeeperEntity(EntityType<DwarfInnkeeperEntity> type, Level world) {
		super(type, world);
		// Killing the innkeeper gives no experience.
		xpReward = 0;
		// Together with removeWhenFarAway returning false, keeps the innkeeper from ever
		// despawning.
		setPersistenceRequired();
		refreshDimensions();
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_TextureVariant, 0);
	}

	@Override
	protected int getIdleBreakVariantCount() {
		// Reports a single idle-break variant to the base class.
		return 1;
	}

	@Override
	protected void registerGoals() {
		// Base goals go in first; among these, lower numbers win when goals compete.
		super.registerGoals();
		// Lets paths go through doors, which OpenDoorGoal at priority 6 relies on.
		this.getNavigation().getNodeEvaluator().setCanOpenDoors(true);
		this.goalSelector.addGoal(0, new FloatGoal(this));
		// Flees monsters within 8 blocks, at 1.5 speed both when walking and sprinting away.
		this.goalSelector.addGoal(1, new AvoidEntityGoal<>(this, Monster.class, 8f, 1.5, 1.5));
		this.goalSelector.addGoal(2, new PanicGoal(this, 1.5));
		// Keeps 8 blocks from players with bad reputation, moving at 0.8 speed.
		this.goalSelector.addGoal(3, new DwarfReputationReaction.AvoidNegativeReputationPlayerGoal(this, 8.0D, 0.8D, 0.8D));
		this.addIdleBreakGoal(4);
		this.goalSelector.addGoal(5, new DwarfWorkplaceStrollGoal(this, 1.0D));
		// False means the dwarf leaves doors open behind it.
		this.goalSelector.addGoal(6, new OpenDoorGoal(this, false));
		this.goalSelector.addGoal(7, new DwarfReputationReaction.ReputationLookGoal(this, LivingEntity.class, 3.0F));
		this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
	}

	public int getTextureVariant() {
		return this.entityData.get(DATA_TextureVariant);
	}

	private void randomizeTextureVariant() {
		this.entityData.set(DATA_TextureVariant, this.getRandom().nextInt(TEXTURE_VARIANT_COUNT));
	}

	@Override
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor world, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData livingData) {
		SpawnGroupData result = super.finalizeSpawn(world, difficulty, reason, livingData);
		// Randomized only after the parent finishes; a dwarf loaded from disk does not pass
		// through here and keeps its saved variant.
		this.randomizeTextureVariant();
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
		// A tag without the key leaves the default variant 0.
		if (compound.contains("DataTextureVariant"))
			this.entityData.set(DATA_TextureVariant, compound.getInt("DataTextureVariant"));
	}

	@Override
	public InteractionResult mobInteract(Player player, InteractionHand hand) {
		// Interrupted before the refusal check, so even a refused player stops the idle break.
		this.interruptIdleBreak();
		if (DwarfReputationReaction.tryRefuseInteraction(this, player)) {
			// sidedSuccess gives SUCCESS on the client and CONSUME on the server.
			return InteractionResult.sidedSuccess(this.level().isClientSide());
		}
		if (player instanceof ServerPlayer serverPlayer) {
			// The shop menu reads the dwarf's position, a mode byte and the entity id from the buffer
			serverPlayer.openMenu(new MenuProvider() {
				public Component getDisplayName() {
					return DwarfInnkeeperEntity.this.getDisplayName();
				}

				public AbstractContainerMenu createMenu(int id, Inventory inventory, Player menuPlayer) {
					FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
					buffer.writeBlockPos(DwarfInnkeeperEntity.this.blockPosition());
					buffer.writeByte(0);
					buffer.writeVarInt(DwarfInnkeeperEntity.this.getId());
					return new ShopGuiMenu(id, inventory, buffer);
				}
			}, buffer -> {
				buffer.writeBlockPos(this.blockPosition());
				buffer.writeByte(0);
				buffer.writeVarInt(this.getId());
			});
			// Pauses idle breaks only after the menu has been opened for this player.
			this.pauseIdleBreakForMenu(serverPlayer);
		}
		return InteractionResult.sidedSuccess(this.level().isClientSide());
	}

	@Override
	public void handleEntityEvent(byte id) {
		// Reputation events are consumed first; only other ids reach the default handling.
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
			// The fire animation starts or stops each tick based on the procedure's current
			// result.
			this.onFireAnimationState.animateWhen(DwarfOnFireProcedure.execute(this), this.tickCount);
			DwarfReputationReaction.tickClientGesture(this);
		}
	}

	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		// Never despawns, whatever the player distance.
		return false;
	}

	@Override
	public SoundEvent getAmbientSound() {
		return DwarfsTyrannyModSounds.DWARF_IDLE.get();
	}

	@Override
	public SoundEvent getHurtSound(DamageSource source) {
		return DwarfsTyrannyModSounds.DWARF_HURT.get();
	}

	@Override
	public SoundEvent getDeathSound() {
		return DwarfsTyrannyModSounds.DWARF_DEATH.get();
	}

	@Override
	public EntityDimensions getDefaultDimensions(Pose pose) {
		// Width and eye height come from the parent size scaled by 0.9, but height is fixed at
		// 1.5.
		EntityDimensions dimensions = super.getDefaultDimensions(pose).scale(0.9F);
		return new EntityDimensions(dimensions.width(), 1.5F, dimensions.eyeHeight(),
				dimensions.attachments(), dimensions.fixed());
	}

	/**
	 * Left empty, so no spawn placement rule is registered.
	 */
	public static void init(RegisterSpawnPlacementsEvent event) {
	}

	public static AttributeSupplier.Builder createAttributes() {
		// A movement speed of 0.2 is the base that DwarfGuiMovementLock multiplies down to zero
		// while a menu is open.
		return Mob.createMobAttributes()
				.add(Attributes.MOVEMENT_SPEED, 0.2)
				.add(Attributes.MAX_HEALTH, 20)
				.add(Attributes.ARMOR, 0)
				.add(Attributes.ATTACK_DAMAGE, 5)
				.add(Attributes.ATTACK_KNOCKBACK, 0)
				.add(Attributes.KNOCKBACK_RESISTANCE, 0)
				.add(Attributes.FOLLOW_RANGE, 16)
				.add(Attributes.STEP_HEIGHT, 0.6);
	}
}
