// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingBreatheEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
	private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Integer> DATA_AIR_SUPPLY_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.INT);

	// The stand-in's fluids carry no FluidType; water is the one an entity's eyes can be in.
	private static final net.neoforged.neoforge.fluids.FluidType WATER_TYPE = new net.neoforged.neoforge.fluids.FluidType();

	private final AttributeMap attributes;
	// Keyed by the effect itself, so a registry holder and a mod's DeferredHolder for it find the same entry.
	private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
	private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
	protected final Stack<DamageContainer> damageContainers = new Stack<>();
	public final WalkAnimationState walkAnimation = new WalkAnimationState();
	public int hurtTime;
	public int deathTime;
	public boolean swinging;
	private int swingTime;
	public float yBodyRot;
	public float yBodyRotO;
	public float yHeadRot;
	public float yHeadRotO;
	public float xxa;
	public float zza;
	protected boolean jumping;
	private int noJumpDelay;
	protected int noActionTime;
	protected boolean dead;
	protected float lastHurt;
	protected int lastHurtByPlayerTime;
	private LivingEntity lastHurtByMob;
	private int lastHurtByMobTimestamp;
	private LivingEntity lastHurtMob;
	private int lastHurtMobTimestamp;
	private DamageSource lastDamageSource;
	private long lastDamageStamp;
	private float speed;
	private float absorptionAmount;
	private boolean fallFlying;
	private BlockPos sleepingPos;
	protected ItemStack useItem = ItemStack.EMPTY;
	protected int useItemRemaining;
	private InteractionHand usedHand;

	@SuppressWarnings("unchecked")
	protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
		super(type, level);
		this.attributes = new AttributeMap(DefaultAttributes.getSupplier((EntityType<? extends LivingEntity>) type));
		this.setHealth(this.getMaxHealth());
		this.yBodyRot = this.getYRot();
		this.refreshDimensions();
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(DATA_HEALTH_ID, 1.0F);
		builder.define(DATA_AIR_SUPPLY_ID, 300);
	}

	public static AttributeSupplier.Builder createLivingAttributes() {
		return AttributeSupplier.builder()
				.add(Attributes.MAX_HEALTH)
				.add(Attributes.KNOCKBACK_RESISTANCE)
				.add(Attributes.MOVEMENT_SPEED)
				.add(Attributes.ARMOR)
				.add(Attributes.ARMOR_TOUGHNESS)
				.add(Attributes.MAX_ABSORPTION)
				.add(Attributes.STEP_HEIGHT)
				.add(Attributes.SCALE)
				.add(Attributes.GRAVITY)
				.add(Attributes.SAFE_FALL_DISTANCE)
				.add(Attributes.FALL_DAMAGE_MULTIPLIER)
				.add(Attributes.JUMP_STRENGTH);
	}

	// Attributes

	public AttributeMap getAttributes() {
		return this.attributes;
	}

	public AttributeInstance getAttribute(Holder<Attribute> attribute) {
		return this.attributes.getInstance(attribute);
	}

	public double getAttributeValue(Holder<Attribute> attribute) {
		return this.attributes.getValue(attribute);
	}

	public double getAttributeBaseValue(Holder<Attribute> attribute) {
		return this.attributes.getBaseValue(attribute);
	}

	public int getArmorValue() {
		return Mth.floor(this.getAttributeValue(Attributes.ARMOR));
	}

	public float getScale() {
		return (float) this.getAttributeValue(Attributes.SCALE);
	}

	@Override
	protected double getDefaultGravity() {
		return this.getAttributeValue(Attributes.GRAVITY);
	}

	public float getSpeed() {
		return this.speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	protected float getJumpPower() {
		// Reads the attribute alone. The game scales it by the jump factor of the block underfoot,
		// so honey gives a lower jump, and adds Jump Boost on top.
		return (float) this.getAttributeValue(Attributes.JUMP_STRENGTH);
	}

	public float maxUpStep() {
		return (float) this.getAttributeValue(Attributes.STEP_HEIGHT);
	}

	// Size

	public EntityDimensions getDefaultDimensions(Pose pose) {
		return this.getType().getDimensions();
	}

	@Override
	public EntityDimensions getDimensions(Pose pose) {
		return this.getDefaultDimensions(pose).scale(this.getScale());
	}

	// Health

	public float getHealth() {
		return this.entityData.get(DATA_HEALTH_ID);
	}

	public void setHealth(float health) {
		this.entityData.set(DATA_HEALTH_ID, Mth.clamp(health, 0.0F, this.getMaxHealth()));
	}

	public final float getMaxHealth() {
		return (float) this.getAttributeValue(Attributes.MAX_HEALTH);
	}

	public void heal(float amount) {
		// No LivingHealEvent is posted here, unlike NeoForge, which lets listeners change or
		// cancel the amount before it is applied.
		float health = this.getHealth();
		if (health > 0.0F) this.setHealth(health + amount);
	}

	public boolean isDeadOrDying() {
		return this.getHealth() <= 0.0F;
	}

	@Override
	public boolean isAlive() {
		return !this.isRemoved() && this.getHealth() > 0.0F;
	}

	public float getAbsorptionAmount() {
		return this.absorptionAmount;
	}

	public void setAbsorptionAmount(float amount) {
		this.absorptionAmount = Mth.clamp(amount, 0.0F, this.getMaxAbsorption());
	}

	public float getMaxAbsorption() {
		return (float) this.getAttributeValue(Attributes.MAX_ABSORPTION);
	}

	public int getAirSupply() {
		return this.entityData.get(DATA_AIR_SUPPLY_ID);
	}

	public void setAirSupply(int air) {
		this.entityData.set(DATA_AIR_SUPPLY_ID, air);
	}

	public int getMaxAirSupply() {
		return 300;
	}

	public boolean canBreatheUnderwater() {
		// Always false, unlike the game, which lets entity types in the can-breathe-under-water
		// tag breathe in water.
		return false;
	}

	// Ticking

	@Override
	public void baseTick() {
		super.baseTick();
		if (this.isAlive() && !this.level().isClientSide()) this.tickBreath();
		if (this.hurtTime > 0) this.hurtTime--;
		if (this.isDeadOrDying() && this.level() instanceof ServerLevel) this.tickDeath();
		if (this.lastHurtByPlayerTime > 0) this.lastHurtByPlayerTime--;
		if (this.lastHurtByMob != null && (!this.lastHurtByMob.isAlive() || this.tickCount - this.lastHurtByMobTimestamp > 100)) this.setLastHurtByMob(null);
		this.tickEffects();
		this.yHeadRotO = this.yHeadRot;
		this.yBodyRotO = this.yBodyRot;
	}

	private void tickBreath() {
		boolean canBreathe = !this.isUnderWater() || this.canBreatheUnderwater() || !this.canDrownInFluidType(WATER_TYPE);
		LivingBreatheEvent event = new LivingBreatheEvent(this, canBreathe, 1, 4);
		NeoForge.EVENT_BUS.post(event);
		if (!event.canBreathe()) {
			this.setAirSupply(this.getAirSupply() - event.getConsumeAirAmount());
			if (this.getAirSupply() <= -20) {
				this.setAirSupply(0);
				this.hurt(this.damageSources().drown(), 2.0F);
			}
		} else if (this.getAirSupply() < this.getMaxAirSupply()) {
			this.setAirSupply(Math.min(this.getAirSupply() + event.getRefillAirAmount(), this.getMaxAirSupply()));
		}
	}

	protected void tickDeath() {
		this.deathTime++;
		if (this.deathTime >= 20 && !this.isRemoved()) {
			this.level().broadcastEntityEvent(this, (byte) 60);
			this.remove(RemovalReason.KILLED);
		}
	}

	@Override
	public void tick() {
		super.tick();
		this.updatingUsingItem();
		if (!this.level().isClientSide()) this.detectEquipmentUpdates();
		if (!this.isRemoved()) this.aiStep();
		double dx = this.getX() - this.xo;
		double dz = this.getZ() - this.zo;
		if (dx * dx + dz * dz > 0.0025) this.yBodyRot = this.getYRot();
		this.calculateEntityAnimation(false);
	}

	public void calculateEntityAnimation(boolean includeHeight) {
		float dy = includeHeight ? (float) (this.getY() - this.yo) : 0.0F;
		float dist = (float) Math.sqrt((this.getX() - this.xo) * (this.getX() - this.xo) + dy * dy + (this.getZ() - this.zo) * (this.getZ() - this.zo));
		this.walkAnimation.update(Math.min(dist * 4.0F, 1.0F), 0.4F);
	}

	public void aiStep() {
		if (this.noJumpDelay > 0) this.noJumpDelay--;
		if (this.isImmobile()) {
			this.jumping = false;
			this.xxa = 0.0F;
			this.zza = 0.0F;
		} else if (this.isEffectiveAi()) {
			this.serverAiStep();
		}
		if (this.jumping && this.onGround() && this.noJumpDelay == 0) {
			this.jumpFromGround();
			this.noJumpDelay = 10;
		}
		if (this.isAlive() && !this.isPassenger() && this.isControlledByLocalInstance() && this.canTravel()) this.travel(new Vec3(this.xxa, 0.0, this.zza));
		this.updateSwingTime();
	}

	// Whether this entity moves itself this tick (the player's movement comes from the host).
	protected boolean canTravel() {
		return true;
	}

	protected void serverAiStep() {
	}

	protected boolean isImmobile() {
		return this.isDeadOrDying();
	}

	public int getNoActionTime() {
		return this.noActionTime;
	}

	public boolean isEffectiveAi() {
		return !this.level().isClientSide();
	}

	public void setJumping(boolean jumping) {
		this.jumping = jumping;
	}

	public void jumpFromGround() {
		float power = this.getJumpPower();
		if (power > 1.0E-5F) {
			Vec3 delta = this.getDeltaMovement();
			this.setDeltaMovement(delta.x, power, delta.z);
			if (this.isSprinting()) {
				float yaw = this.getYRot() * (float) (Math.PI / 180.0);
				this.addDeltaMovement(new Vec3(-Mth.sin(yaw) * 0.2, 0.0, Mth.cos(yaw) * 0.2));
			}
			this.hasImpulse = true;
		}
	}

	// Plain movement: accelerate along the input, move, then gravity and friction.
	public void travel(Vec3 input) {
		boolean ground = this.onGround();
		// Uses the friction of an ordinary block (0.6 times 0.91 = 0.546), so ice or slime slide
		// no differently. The game reads the friction of the block underfoot.
		float friction = ground ? 0.546F : 0.91F;
		this.moveRelative(ground ? this.getSpeed() : 0.02F, input);
		if (this.onClimbable()) {
			Vec3 d = this.getDeltaMovement();
			this.setDeltaMovement(d.x, Math.max(d.y, this.horizontalCollision ? 0.2 : -0.15), d.z);
		}
		this.move(MoverType.SELF, this.getDeltaMovement());
		Vec3 d = this.getDeltaMovement();
		double dy = d.y - this.getGravity();
		if (this.isInWater()) {
			this.setDeltaMovement(d.x * 0.8, dy * 0.8, d.z * 0.8);
		} else {
			this.setDeltaMovement(d.x * friction, dy * 0.98, d.z * friction);
		}
	}

	public boolean onClimbable() {
		return !this.isSpectator() && this.level().getBlockState(this.blockPosition()).is(BlockTags.CLIMBABLE);
	}

	// A swing lasts six ticks; a new one restarts it once it is half done.
	private void updateSwingTime() {
		// The six ticks are fixed here; the game shortens the swing under Haste and lengthens it
		// under Mining Fatigue.
		if (this.swinging && ++this.swingTime >= 6) this.swinging = false;
	}

	public void swing(InteractionHand hand) {
		this.swing(hand, false);
	}

	public void swing(InteractionHand hand, boolean updateSelf) {
		if (!this.swinging || this.swingTime >= 3) {
			this.swingTime = 0;
			this.swinging = true;
		}
	}

	// Rotation

	@Override
	public float getYHeadRot() {
		return this.yHeadRot;
	}

	@Override
	public void setYHeadRot(float yHeadRot) {
		this.yHeadRot = yHeadRot;
	}

	public void setYBodyRot(float yBodyRot) {
		this.yBodyRot = yBodyRot;
	}

	// Effects

	protected void tickEffects() {
		for (MobEffect effect : List.copyOf(this.activeEffects.keySet())) {
			MobEffectInstance instance = this.activeEffects.get(effect);
			if (instance == null) continue;
			if (!instance.tick(this, () -> this.onEffectUpdated(instance, true, null))) {
				if (!this.level().isClientSide() && this.activeEffects.get(effect) == instance) {
					NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, instance));
					this.activeEffects.remove(effect);
					this.onEffectRemoved(instance);
				}
			}
		}
	}

	public Collection<MobEffectInstance> getActiveEffects() {
		return this.activeEffects.values();
	}

	public boolean hasEffect(Holder<MobEffect> effect) {
		return this.activeEffects.containsKey(effect.value());
	}

	public MobEffectInstance getEffect(Holder<MobEffect> effect) {
		return this.activeEffects.get(effect.value());
	}

	public final boolean addEffect(MobEffectInstance instance) {
		return this.addEffect(instance, null);
	}

	public boolean addEffect(MobEffectInstance instance, Entity source) {
		MobEffectEvent.Applicable applicable = new MobEffectEvent.Applicable(this, instance);
		NeoForge.EVENT_BUS.post(applicable);
		if (!applicable.getApplicationResult()) return false;
		MobEffectInstance old = this.activeEffects.get(instance.getEffect().value());
		boolean changed = false;
		NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, instance, source));
		if (old == null) {
			this.activeEffects.put(instance.getEffect().value(), instance);
			this.onEffectAdded(instance, source);
			changed = true;
		} else if (old.update(instance)) {
			this.onEffectUpdated(old, true, source);
			changed = true;
		}
		instance.onEffectAdded(this);
		return changed;
	}

	/** Sets the effect as it is, with no event: a client's copy takes the effects its server entity has. */
	public void forceAddEffect(MobEffectInstance instance, Entity source) {
		MobEffectInstance old = this.activeEffects.put(instance.getEffect().value(), instance);
		if (old == null) this.onEffectAdded(instance, source);
		else this.onEffectUpdated(instance, true, source);
	}

	public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> effect) {
		MobEffectInstance removed = this.activeEffects.remove(effect.value());
		if (removed != null) this.onEffectRemoved(removed);
		return removed;
	}

	// The game's immunities (undead and poison...) are not modelled: every entity can take every effect.
	public boolean canBeAffected(MobEffectInstance instance) {
		return true;
	}

	public boolean removeEffect(Holder<MobEffect> effect) {
		MobEffectInstance instance = this.activeEffects.get(effect.value());
		if (instance == null) return false;
		if (NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, instance)).isCanceled()) return false;
		this.activeEffects.remove(effect.value());
		this.onEffectRemoved(instance);
		return true;
	}

	public boolean removeAllEffects() {
		if (this.level().isClientSide()) return false;
		boolean removed = false;
		for (MobEffectInstance instance : List.copyOf(this.activeEffects.values())) removed |= this.removeEffect(instance.getEffect());
		return removed;
	}

	protected void onEffectAdded(MobEffectInstance instance, Entity source) {
		if (!this.level().isClientSide()) {
			instance.getEffect().value().addAttributeModifiers(this.getAttributes(), instance.getAmplifier());
			instance.onEffectStarted(this);
		}
	}

	protected void onEffectUpdated(MobEffectInstance instance, boolean reapply, Entity source) {
		if (reapply && !this.level().isClientSide()) {
			MobEffect effect = instance.getEffect().value();
			effect.removeAttributeModifiers(this.getAttributes());
			effect.addAttributeModifiers(this.getAttributes(), instance.getAmplifier());
		}
	}

	protected void onEffectRemoved(MobEffectInstance instance) {
		if (!this.level().isClientSide()) instance.getEffect().value().removeAttributeModifiers(this.getAttributes());
	}

	@Override
	public boolean isInvisible() {
		return super.isInvisible() || this.hasEffect(MobEffects.INVISIBILITY);
	}

	// Damage

	// After LivingIncomingDamageEvent (cancellable): a hit within half a second of the last one deals only what it
	// exceeds that one by. A fresh hit starts the hurt time and knocks the entity away from where the damage came from.
	@Override
	public boolean hurt(DamageSource source, float amount) {
		if (this.isInvulnerableTo(source) || this.level().isClientSide() || this.isDeadOrDying()) return false;
		DamageContainer container = new DamageContainer(source, amount);
		this.damageContainers.push(container);
		try {
			if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container)).isCanceled()) return false;
			amount = Math.max(container.getNewDamage(), 0.0F);
			if (this.isSleeping()) this.stopSleeping();
			this.noActionTime = 0;
			// No shield is checked, and Fire Resistance does not stop fire damage here. In the
			// game, a raised shield or that effect cancels the hit before this point.
			boolean fresh = this.invulnerableTime <= 10 || source.is(DamageTypeTags.BYPASSES_COOLDOWN);
			if (!fresh && amount <= this.lastHurt) return false;
			float dealt = fresh ? amount : amount - this.lastHurt;
			this.lastHurt = amount;
			if (fresh) {
				this.invulnerableTime = 20;
				this.hurtTime = 10;
			}
			container.setNewDamage(dealt);
			this.actuallyHurt(source, dealt);
			if (source.getEntity() instanceof LivingEntity attacker && !source.is(DamageTypeTags.NO_ANGER)) this.setLastHurtByMob(attacker);
			if (source.getEntity() instanceof Player) this.lastHurtByPlayerTime = 100;
			if (fresh) {
				this.markHurt();
				this.level().broadcastEntityEvent(this, (byte) 2);
				Vec3 from = source.getSourcePosition();
				if (from != null && !source.is(DamageTypeTags.NO_KNOCKBACK) && from.distanceToSqr(this.getX(), from.y, this.getZ()) > 1.0E-4) {
					this.knockback(0.4F, from.x - this.getX(), from.z - this.getZ());
				}
			}
			// The entity dies at once. The game first lets a held Totem of Undying save it and
			// plays the death sound.
			if (this.isDeadOrDying()) this.die(source);
			this.lastDamageSource = source;
			this.lastDamageStamp = this.level().getGameTime();
			return true;
		} finally {
			this.damageContainers.pop();
		}
	}

	// Armour and Resistance scale the damage, absorption takes its share, the rest comes off health.
	protected void actuallyHurt(DamageSource source, float amount) {
		if (this.isInvulnerableTo(source)) return;
		DamageContainer container = this.damageContainers.isEmpty() ? new DamageContainer(source, amount) : this.damageContainers.peek();
		amount = this.getDamageAfterArmorAbsorb(source, amount);
		amount = this.getDamageAfterMagicAbsorb(source, amount);
		container.setNewDamage(amount);
		NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, container));
		amount = Math.max(container.getNewDamage(), 0.0F);
		float absorbed = Math.min(amount, this.getAbsorptionAmount());
		this.setAbsorptionAmount(this.getAbsorptionAmount() - absorbed);
		float toHealth = amount - absorbed;
		if (toHealth != 0.0F) this.setHealth(this.getHealth() - toHealth);
		container.setNewDamage(amount);
		NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
	}

	protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
		// Worn armour takes no wear here, unlike the game, which damages the armour pieces by the
		// hit.
		if (source.is(DamageTypeTags.BYPASSES_ARMOR)) return amount;
		float armor = this.getArmorValue();
		float toughness = (float) this.getAttributeValue(Attributes.ARMOR_TOUGHNESS);
		float reduction = Mth.clamp(armor - amount / (2.0F + toughness / 4.0F), armor * 0.2F, 20.0F);
		return amount * (1.0F - reduction / 25.0F);
	}

	protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
		if (source.is(DamageTypeTags.BYPASSES_EFFECTS)) return amount;
		MobEffectInstance resistance = this.getEffect(MobEffects.DAMAGE_RESISTANCE);
		if (resistance != null && !source.is(DamageTypeTags.BYPASSES_RESISTANCE)) {
			amount = Math.max(amount * (25 - (resistance.getAmplifier() + 1) * 5) / 25.0F, 0.0F);
		}
		// Protection enchantments are not applied, unlike the game, which reduces the damage by
		// them after Resistance.
		return amount;
	}

	// A living entity killed (as by /kill) takes damage it cannot survive, and dies of it.
	public void kill() {
		this.hurt(this.damageSources().genericKill(), Float.MAX_VALUE);
	}

	public void die(DamageSource source) {
		if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
		if (this.isRemoved() || this.dead) return;
		this.dead = true;
		Entity killer = source.getEntity();
		if (killer instanceof LivingEntity living) living.setLastHurtMob(this);
		if (this.isSleeping()) this.stopSleeping();
		if (this.level() instanceof ServerLevel serverLevel) {
			this.dropAllDeathLoot(serverLevel, source);
			this.level().broadcastEntityEvent(this, (byte) 3);
		}
		this.setPose(Pose.DYING);
	}

	protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
		// Nothing from the entity's loot table drops here. The game rolls that table before the
		// custom death loot.
		this.dropCustomDeathLoot(level, source, this.lastHurtByPlayerTime > 0);
		this.dropEquipment();
		// Experience drops only for a kill a player took part in, as in the game.
		if (this.lastHurtByPlayerTime > 0) ExperienceOrb.award(level, this.position(), this.getBaseExperienceReward());
	}

	protected int getBaseExperienceReward() {
		return 0;
	}

	protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean byPlayer) {
	}

	protected void dropEquipment() {
	}

	@Override
	public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
		LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
		if (NeoForge.EVENT_BUS.post(event).isCanceled()) return false;
		int damage = this.calculateFallDamage(event.getDistance(), event.getDamageMultiplier());
		if (damage > 0) {
			this.hurt(source, damage);
			return true;
		}
		return false;
	}

	protected int calculateFallDamage(float distance, float multiplier) {
		double safe = this.getAttributeValue(Attributes.SAFE_FALL_DISTANCE);
		return Mth.ceil((distance - safe) * multiplier * this.getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER));
	}

	public void knockback(double strength, double x, double z) {
		LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, x, z);
		if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
		strength = event.getStrength() * (1.0 - this.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
		x = event.getRatioX();
		z = event.getRatioZ();
		if (strength > 0.0) {
			this.hasImpulse = true;
			Vec3 delta = this.getDeltaMovement();
			// A zero direction is kept as it is. When x and z are both near zero, the game picks a
			// small random direction before it normalises.
			Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
			this.setDeltaMovement(delta.x / 2.0 - push.x, this.onGround() ? Math.min(0.4, delta.y / 2.0 + strength) : delta.y, delta.z / 2.0 - push.z);
		}
	}

	public DamageSource getLastDamageSource() {
		if (this.level().getGameTime() - this.lastDamageStamp > 40L) this.lastDamageSource = null;
		return this.lastDamageSource;
	}

	public LivingEntity getLastHurtByMob() {
		return this.lastHurtByMob;
	}

	public int getLastHurtByMobTimestamp() {
		return this.lastHurtByMobTimestamp;
	}

	public void setLastHurtByMob(LivingEntity mob) {
		this.lastHurtByMob = mob;
		this.lastHurtByMobTimestamp = this.tickCount;
	}

	public LivingEntity getLastHurtMob() {
		return this.lastHurtMob;
	}

	public int getLastHurtMobTimestamp() {
		return this.lastHurtMobTimestamp;
	}

	public void setLastHurtMob(Entity entity) {
		if (entity instanceof LivingEntity living) this.lastHurtMob = living;
		else this.lastHurtMob = null;
		this.lastHurtMobTimestamp = this.tickCount;
	}

	public boolean canAttack(LivingEntity target) {
		return !(target instanceof Player && this.level().getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL) && target.canBeSeenAsEnemy();
	}

	public boolean canBeSeenAsEnemy() {
		return !this.isInvulnerable() && this.canBeSeenByAnyone();
	}

	public boolean canBeSeenByAnyone() {
		return !this.isSpectator() && this.isAlive();
	}

	public boolean hasLineOfSight(Entity target) {
		if (target.level() != this.level()) return false;
		Vec3 from = new Vec3(this.getX(), this.getEyeY(), this.getZ());
		Vec3 to = new Vec3(target.getX(), target.getEyeY(), target.getZ());
		if (to.distanceTo(from) > 128.0) return false;
		return this.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
	}

	@Override
	public boolean isPickable() {
		return !this.isRemoved();
	}

	@Override
	public boolean isPushable() {
		return this.isAlive() && !this.isSpectator() && !this.onClimbable();
	}

	@Override
	public boolean isAttackable() {
		return true;
	}

	protected SoundEvent getHurtSound(DamageSource source) {
		// Returns no sound, where the game's default is the generic hurt sound.
		return null;
	}

	protected SoundEvent getDeathSound() {
		// Returns no sound, where the game's default is the generic death sound.
		return null;
	}

	protected float getSoundVolume() {
		return 1.0F;
	}

	public float getVoicePitch() {
		return (this.random.nextFloat() - this.random.nextFloat()) * 0.2F + 1.0F;
	}

	protected void playStepSound(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
	}

	// Equipment and hands

	public abstract ItemStack getItemBySlot(EquipmentSlot slot);

	public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);

	public abstract HumanoidArm getMainArm();

	public ItemStack getMainHandItem() {
		return this.getItemBySlot(EquipmentSlot.MAINHAND);
	}

	public ItemStack getOffhandItem() {
		return this.getItemBySlot(EquipmentSlot.OFFHAND);
	}

	public ItemStack getItemInHand(InteractionHand hand) {
		return hand == InteractionHand.MAIN_HAND ? this.getItemBySlot(EquipmentSlot.MAINHAND) : this.getItemBySlot(EquipmentSlot.OFFHAND);
	}

	public void setItemInHand(InteractionHand hand, ItemStack stack) {
		this.setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
	}

	public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
		// Only armour items get their own slot here. The game also sends shields to the off hand,
		// and other wearable items such as elytra or carved pumpkins to their slots.
		return stack.getItem() instanceof net.minecraft.world.item.ArmorItem armor ? armor.getEquipmentSlot() : EquipmentSlot.MAINHAND;
	}

	public boolean hasInfiniteMaterials() {
		return false;
	}

	// Eating uses up one item of the stack (a player is fed first, in Player.eat).
	public ItemStack eat(Level level, ItemStack food, net.minecraft.world.food.FoodProperties properties) {
		// Only the stack shrinks: the food's effects are not given and no eating sound plays,
		// unlike the game.
		food.consume(1, this);
		return food;
	}

	// Puts the attribute modifiers of changed equipment in place (the game does this each tick).
	private void detectEquipmentUpdates() {
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			ItemStack now = this.getItemBySlot(slot);
			ItemStack before = this.lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
			if (ItemStack.matches(now, before)) continue;
			if (!before.isEmpty()) before.forEachModifier(slot, (attribute, modifier) -> {
				AttributeInstance instance = this.attributes.getInstance(attribute);
				if (instance != null) instance.removeModifier(modifier.id());
			});
			if (!now.isEmpty()) now.forEachModifier(slot, (attribute, modifier) -> {
				AttributeInstance instance = this.attributes.getInstance(attribute);
				if (instance != null) {
					instance.removeModifier(modifier.id());
					instance.addTransientModifier(modifier);
				}
			});
			this.lastEquipment.put(slot, now.copy());
		}
	}

	// Using items

	public boolean isUsingItem() {
		return !this.useItem.isEmpty();
	}

	public InteractionHand getUsedItemHand() {
		return this.usedHand == null ? InteractionHand.MAIN_HAND : this.usedHand;
	}

	public ItemStack getUseItem() {
		return this.useItem;
	}

	public int getTicksUsingItem() {
		return this.isUsingItem() ? this.useItem.getUseDuration(this) - this.useItemRemaining : 0;
	}

	public void startUsingItem(InteractionHand hand) {
		ItemStack stack = this.getItemInHand(hand);
		if (stack.isEmpty() || this.isUsingItem()) return;
		LivingEntityUseItemEvent.Start event = new LivingEntityUseItemEvent.Start(this, stack, stack.getUseDuration(this));
		if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
		this.useItem = stack;
		this.useItemRemaining = event.getDuration();
		this.usedHand = hand;
	}

	protected void updatingUsingItem() {
		if (!this.isUsingItem()) return;
		if (!ItemStack.isSameItem(this.getItemInHand(this.getUsedItemHand()), this.useItem)) {
			this.stopUsingItem();
			return;
		}
		this.useItem = this.getItemInHand(this.getUsedItemHand());
		this.updateUsingItem(this.useItem);
	}

	// One tick of use.
	protected void updateUsingItem(ItemStack stack) {
		LivingEntityUseItemEvent.Tick event = new LivingEntityUseItemEvent.Tick(this, stack, this.useItemRemaining);
		if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
			this.stopUsingItem();
			return;
		}
		this.useItemRemaining = event.getDuration();
		if (this.useItemRemaining > 0) stack.onUseTick(this.level(), this, this.useItemRemaining);
		if (--this.useItemRemaining <= 0 && !this.level().isClientSide()) this.completeUsingItem();
	}

	protected void completeUsingItem() {
		if (!this.isUsingItem()) return;
		InteractionHand hand = this.getUsedItemHand();
		ItemStack copy = this.useItem.copy();
		ItemStack result = this.useItem.finishUsingItem(this.level(), this);
		LivingEntityUseItemEvent.Finish event = new LivingEntityUseItemEvent.Finish(this, copy, this.useItemRemaining, result);
		NeoForge.EVENT_BUS.post(event);
		result = event.getResultStack();
		if (result != this.useItem) this.setItemInHand(hand, result);
		this.stopUsingItem();
	}

	public void releaseUsingItem() {
		if (this.isUsingItem()) {
			LivingEntityUseItemEvent.Stop event = new LivingEntityUseItemEvent.Stop(this, this.useItem, this.useItemRemaining);
			if (!NeoForge.EVENT_BUS.post(event).isCanceled()) this.useItem.releaseUsing(this.level(), this, event.getDuration());
		}
		this.stopUsingItem();
	}

	public void stopUsingItem() {
		this.useItem = ItemStack.EMPTY;
		this.useItemRemaining = 0;
		this.usedHand = null;
	}

	// Moves straight down from (x, y, z) to the first block with something solid under it.
	public boolean randomTeleport(double x, double y, double z, boolean showParticles) {
		BlockPos pos = BlockPos.containing(x, y, z);
		Level level = this.level();
		if (!level.hasChunkAt(pos)) return false;
		while (pos.getY() > level.getMinBuildHeight() && level.getBlockState(pos.below()).getCollisionShape(level, pos.below()).isEmpty()) pos = pos.below();
		if (pos.getY() <= level.getMinBuildHeight()) return false;
		double oldX = this.getX(), oldY = this.getY(), oldZ = this.getZ();
		this.teleportTo(x, pos.getY(), z);
		if (!level.noCollision(this) || level.containsAnyLiquid(this.getBoundingBox())) {
			this.teleportTo(oldX, oldY, oldZ);
			return false;
		}
		// showParticles is ignored, so no teleport particles are sent. When it is true, the game
		// broadcasts them.
		if (this instanceof PathfinderMob mob) mob.getNavigation().stop();
		return true;
	}

	// Sleeping and flying

	public boolean isSleeping() {
		return this.sleepingPos != null;
	}

	public void startSleeping(BlockPos pos) {
		if (this.isPassenger()) this.stopRiding();
		this.sleepingPos = pos;
		this.setPose(Pose.SLEEPING);
		this.setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
		this.setDeltaMovement(Vec3.ZERO);
	}

	public void stopSleeping() {
		// Only the sleeping spot and the pose are cleared, and the entity stays where it lay. The
		// game also frees the bed and stands the entity up beside it.
		this.sleepingPos = null;
		this.setPose(Pose.STANDING);
	}

	public boolean isFallFlying() {
		return this.fallFlying;
	}

	protected void setFallFlying(boolean fallFlying) {
		this.fallFlying = fallFlying;
	}

	// Saving

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		// Attributes, the sleeping spot and fall flying are not saved, unlike the game, which
		// stores them with the entity.
		tag.putFloat("Health", this.getHealth());
		tag.putShort("HurtTime", (short) this.hurtTime);
		tag.putShort("DeathTime", (short) this.deathTime);
		tag.putFloat("AbsorptionAmount", this.getAbsorptionAmount());
		tag.putShort("Air", (short) this.getAirSupply());
		if (!this.activeEffects.isEmpty()) {
			ListTag effects = new ListTag();
			for (MobEffectInstance instance : this.activeEffects.values()) effects.add(instance.save());
			tag.put("active_effects", effects);
		}
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		if (tag.contains("active_effects", 9)) {
			ListTag effects = tag.getList("active_effects", 10);
			for (int i = 0; i < effects.size(); i++) {
				MobEffectInstance instance = MobEffectInstance.load(effects.getCompound(i));
				if (instance != null) this.activeEffects.put(instance.getEffect().value(), instance);
			}
		}
		if (tag.contains("Health", 99)) this.setHealth(tag.getFloat("Health"));
		this.hurtTime = tag.getShort("HurtTime");
		this.deathTime = tag.getShort("DeathTime");
		this.setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
		if (tag.contains("Air", 99)) this.setAirSupply(tag.getShort("Air"));
	}
}
