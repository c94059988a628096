/*
 * A shopkeeper dwarf that never despawns and opens a shop menu for players whose reputation does
 * not get them refused. The server picks one of sixteen texture variants at spawn and saves it
 * under "DataTextureVariant". Synced entity data carries the variant to clients, where tick drives
 * the idle and on-fire animations. On interaction, the server builds its ShopGuiMenu from a buffer
 * holding block position, a zero byte and entity id, and sends the same three values to the client
 * in the same order.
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

public class DwarfBlacksmithEntity extends DwarfIdleMob {
	/**
	 * Variants are the range 0 to 15, because randomizeTextureVariant draws nextInt(16).
	 */
	public static final int TEXTURE_VARIANT_COUNT = 16;
	/**
	 * Synced so that getTextureVariant on the client returns the value the server chose; it
	 * defaults to 0 until spawn or load sets it.
	 */
	public static final EntityDataAccessor<Integer> DATA_TextureVariant = SynchedEntityData.defineId(DwarfBlacksmithEntity.class, EntityDataSerializers.INT);
	/**
	 * Both animation states are advanced only on the client, in tick.
	 */
	public final AnimationState idleAnimationState = new AnimationState();
	public final AnimationState onFireAnimationState = new AnimationState();

	public DwarfBlacksmithEntity(EntityType<DwarfBlacksmithEntity> type, Level world) {
		super(type, world);
		xpReward = 0;
		// Together with removeWhenFarAway returning false, this keeps the blacksmith in the world
		// when players leave.
		setPersistenceRequired();
		// Recomputes the bounding box through the getDefaultDimensions override below.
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
		// Lets path planning route through doors; the OpenDoorGoal at priority 6 is what actually
		// opens them on the way.
		getNavigation().getNodeEvaluator().setCanOpenDoors(true);
		this.goalSelector.addGoal(0, new FloatGoal(this));
		// Lower numbers win, so flight from monsters within 8 blocks (speed 1.5) outranks panic,
		// reputation avoidance and idle behaviour.
		this.goalSelector.addGoal(1, new AvoidEntityGoal<>(this, Monster.class, 8, 1.5, 1.5));
		this.goalSelector.addGoal(2, new PanicGoal(this, 1.5));
		this.goalSelector.addGoal(3, new DwarfReputationReaction.AvoidNegativeReputationPlayerGoal(this, 8, 0.8, 0.8));
		addIdleBreakGoal(4);
		this.goalSelector.addGoal(5, new DwarfWorkplaceStrollGoal(this, 1));
		this.goalSelector.addGoal(6, new OpenDoorGoal(this, false));
		this.goalSelector.addGoal(7, new DwarfReputationReaction.ReputationLookGoal(this, LivingEntity.class, 3));
		this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
	}

	public int getTextureVariant() {
		return entityData.get(DATA_TextureVariant);
	}

	private void randomizeTextureVariant() {
		entityData.set(DATA_TextureVariant, getRandom().nextInt(TEXTURE_VARIANT_COUNT));
	}

	@Override
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor world, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData livingData) {
		SpawnGroupData result = super.finalizeSpawn(world, difficulty, reason, livingData);
		// Runs only for fresh spawns; a loaded entity keeps its saved variant through
		// readAdditionalSaveData.
		randomizeTextureVariant();
		return result;
	}

	@Override
	public void addAdditionalSaveData(CompoundTag compound) {
		super.addAdditionalSaveData(compound);
		compound.putInt("DataTextureVariant", entityData.get(DATA_TextureVariant));
	}

	@Override
	public void readAdditionalSaveData(CompoundTag compound) {
		super.readAdditionalSaveData(compound);
		// Tags without the key leave the synced default of 0 in place.
		if (compound.contains("DataTextureVariant"))
			entityData.set(DATA_TextureVariant, compound.getInt("DataTextureVariant"));
	}

	@Override
	public InteractionResult mobInteract(Player player, InteractionHand hand) {
		// Any click ends the idle break first, even one that is then refused.
		interruptIdleBreak();
		// A refusal still reports success on both sides, so the click is consumed and no shop
		// opens.
		if (DwarfReputationReaction.tryRefuseInteraction(this, player))
			return InteractionResult.sidedSuccess(level().isClientSide());
		// Only the server opens menus; on the client the method falls through to the same
		// sidedSuccess result.
		if (player instanceof ServerPlayer serverPlayer) {
			serverPlayer.openMenu(new MenuProvider() {
				@Override
				public Component getDisplayName() {
					return DwarfBlacksmithEntity.this.getDisplayName();
				}

				@Override
				public AbstractContainerMenu createMenu(int id, Inventory inventory, Player menuPlayer) {
					// This payload must match the one written for the client below, so that both
					// ShopGuiMenu instances read position, byte and entity id alike.
					FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
					buffer.writeBlockPos(DwarfBlacksmithEntity.this.blockPosition());
					buffer.writeByte(0);
					buffer.writeVarInt(DwarfBlacksmithEntity.this.getId());
					return new ShopGuiMenu(id, inventory, buffer);
				}
			}, buffer -> {
				buffer.writeBlockPos(blockPosition());
				buffer.writeByte(0);
				buffer.writeVarInt(getId());
			});
			// Called after openMenu so the pause applies to the player now viewing the shop.
			pauseIdleBreakForMenu(serverPlayer);
		}
		return InteractionResult.sidedSuccess(level().isClientSide());
	}

	@Override
	public void handleEntityEvent(byte id) {
		// Event ids the reputation code handles stop here; all others reach the vanilla handler.
		if (DwarfReputationReaction.handleEntityEvent(this, id))
			return;
		super.handleEntityEvent(id);
	}

	@Override
	public void tick() {
		super.tick();
		if (level().isClientSide()) {
			idleAnimationState.animateWhen(true, tickCount);
			// The fire animation runs only while DwarfOnFireProcedure returns true; animateWhen
			// stops it otherwise.
			onFireAnimationState.animateWhen(DwarfOnFireProcedure.execute(this), tickCount);
			DwarfReputationReaction.tickClientGesture(this);
			return;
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
	public SoundEvent getHurtSound(DamageSource damagesource) {
		return DwarfsTyrannyModSounds.DWARF_HURT.get();
	}

	@Override
	public SoundEvent getDeathSound() {
		return DwarfsTyrannyModSounds.DWARF_DEATH.get();
	}

	@Override
	public EntityDimensions getDefaultDimensions(Pose pose) {
		// Width and eye height come from the base size scaled by 0.9, but height is then fixed at
		// 1.5 whatever the scale gives.
		EntityDimensions dimensions = super.getDefaultDimensions(pose).scale(0.9F);
		return new EntityDimensions(dimensions.width(), 1.5F, dimensions.eyeHeight(), dimensions.attachments(), dimensions.fixed());
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
	}

	public static AttributeSupplier.Builder createAttributes() {
		// A weak, unarmored mob: 20 health, speed 0.2 and 16 blocks of follow range.
		return Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.2).add(Attributes.MAX_HEALTH, 20).add(Attributes.ARMOR, 0).add(Attributes.ATTACK_DAMAGE, 5)
				.add(Attributes.ATTACK_KNOCKBACK, 0).add(Attributes.KNOCKBACK_RESISTANCE, 0).add(Attributes.FOLLOW_RANGE, 16).add(Attributes.STEP_HEIGHT, 0.6);
	}
}
