// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder implements SyncedDataHolder {
	private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

	private int id = ENTITY_COUNTER.incrementAndGet();
	private final EntityType<?> type;
	private Level level;
	protected UUID uuid = UUID.randomUUID();
	protected String stringUUID = this.uuid.toString();
	protected final RandomSource random = RandomSource.create();
	protected final SynchedEntityData entityData;
	private Vec3 position = Vec3.ZERO;
	private BlockPos blockPosition = BlockPos.ZERO;
	private Vec3 deltaMovement = Vec3.ZERO;
	private float yRot;
	private float xRot;
	public float yRotO;
	public float xRotO;
	public double xo;
	public double yo;
	public double zo;
	private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
	private EntityDimensions dimensions;
	private float eyeHeight;
	/**
	 * Unlike the game, the pose, the custom name and the sneak, sprint, invisible, silent and
	 * no-gravity flags are kept in plain fields, not in the synced entity data, so none of them
	 * reach entityData or clients.
	 */
	private Pose pose = Pose.STANDING;
	private boolean onGround;
	public boolean horizontalCollision;
	public boolean hurtMarked;
	public boolean noPhysics;
	public int tickCount;
	public float fallDistance;
	public int invulnerableTime;
	private int remainingFireTicks;
	protected boolean wasTouchingWater;
	private boolean noGravity;
	private boolean silent;
	private boolean invulnerable;
	private boolean invisible;
	private boolean shiftKeyDown;
	private boolean sprinting;
	private Component customName;
	private boolean customNameVisible;
	private RemovalReason removalReason;
	private final List<Entity> passengers = new ArrayList<>();
	private Entity vehicle;
	private final Set<String> tags = new HashSet<>();
	private CompoundTag persistentData;

	public Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
		this.dimensions = type.getDimensions();
		this.eyeHeight = this.dimensions.eyeHeight();
		SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
		this.defineSynchedData(builder);
		this.entityData = builder.build();
		this.setPos(0.0, 0.0, 0.0);
	}

	protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

	protected abstract void readAdditionalSaveData(CompoundTag tag);

	protected abstract void addAdditionalSaveData(CompoundTag tag);

	// Identity

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public UUID getUUID() {
		return this.uuid;
	}

	public void setUUID(UUID uuid) {
		this.uuid = uuid;
		this.stringUUID = uuid.toString();
	}

	public String getStringUUID() {
		return this.stringUUID;
	}

	public EntityType<?> getType() {
		return this.type;
	}

	public Level level() {
		return this.level;
	}

	public MinecraftServer getServer() {
		return this.level.getServer();
	}

	public net.minecraft.core.RegistryAccess registryAccess() {
		return this.level.registryAccess();
	}

	public RandomSource getRandom() {
		return this.random;
	}

	public SynchedEntityData getEntityData() {
		return this.entityData;
	}

	/**
	 * The game refreshes the size here when the synced pose changes; this stub does nothing,
	 * because pose is not synced data and setPose refreshes the size itself.
	 */
	@Override
	public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
	}

	public DamageSources damageSources() {
		return this.level.damageSources();
	}

	public CompoundTag getPersistentData() {
		if (this.persistentData == null) this.persistentData = new CompoundTag();
		return this.persistentData;
	}

	public Set<String> getTags() {
		return this.tags;
	}

	public boolean addTag(String tag) {
		return this.tags.add(tag);
	}

	// Position and rotation

	public Vec3 position() {
		return this.position;
	}

	public double getX() {
		return this.position.x;
	}

	public double getY() {
		return this.position.y;
	}

	public double getZ() {
		return this.position.z;
	}

	public double getY(double scale) {
		return this.position.y + this.getBbHeight() * scale;
	}

	public BlockPos blockPosition() {
		return this.blockPosition;
	}

	public final int getBlockX() {
		return this.blockPosition.getX();
	}

	public final int getBlockZ() {
		return this.blockPosition.getZ();
	}

	public double getEyeY() {
		return this.position.y + this.eyeHeight;
	}

	public float getEyeHeight() {
		return this.eyeHeight;
	}

	public final Vec3 getEyePosition() {
		return new Vec3(this.getX(), this.getEyeY(), this.getZ());
	}

	public Vec3 getPosition(float partialTick) {
		return new Vec3(Mth.lerp(partialTick, this.xo, this.getX()), Mth.lerp(partialTick, this.yo, this.getY()), Mth.lerp(partialTick, this.zo, this.getZ()));
	}

	public void setPos(double x, double y, double z) {
		this.setPosRaw(x, y, z);
		this.setBoundingBox(this.makeBoundingBox());
	}

	public final void setPos(Vec3 pos) {
		this.setPos(pos.x, pos.y, pos.z);
	}

	public final void setPosRaw(double x, double y, double z) {
		if (this.position.x != x || this.position.y != y || this.position.z != z) {
			this.position = new Vec3(x, y, z);
			this.blockPosition = BlockPos.containing(x, y, z);
		}
	}

	public void moveTo(double x, double y, double z, float yRot, float xRot) {
		this.setPos(x, y, z);
		this.xo = x;
		this.yo = y;
		this.zo = z;
		this.setYRot(yRot);
		this.setXRot(xRot);
		this.yRotO = yRot;
		this.xRotO = xRot;
	}

	public void moveTo(double x, double y, double z) {
		this.moveTo(x, y, z, this.getYRot(), this.getXRot());
	}

	public void absMoveTo(double x, double y, double z, float yRot, float xRot) {
		this.moveTo(x, y, z, yRot, xRot);
	}

	public void teleportTo(double x, double y, double z) {
		this.moveTo(x, y, z);
		for (Entity passenger : this.passengers) passenger.moveTo(x, y + this.getBbHeight(), z);
	}

	public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
		this.setPos(x, y, z);
		this.setRot(yRot, xRot);
	}

	public void recreateFromPacket(ClientboundAddEntityPacket packet) {
		this.setId(packet.getId());
		this.setUUID(packet.getUUID());
		this.moveTo(packet.getX(), packet.getY(), packet.getZ(), packet.getYRot(), packet.getXRot());
		this.setDeltaMovement(packet.getXa(), packet.getYa(), packet.getZa());
	}

	public float getYRot() {
		return this.yRot;
	}

	public void setYRot(float yRot) {
		this.yRot = yRot;
	}

	public float getXRot() {
		return this.xRot;
	}

	public void setXRot(float xRot) {
		this.xRot = xRot;
	}

	protected void setRot(float yRot, float xRot) {
		this.setYRot(yRot % 360.0F);
		this.setXRot(xRot % 360.0F);
	}

	public float getYHeadRot() {
		return 0.0F;
	}

	public void setYHeadRot(float yHeadRot) {
	}

	public float getViewYRot(float partialTick) {
		return partialTick == 1.0F ? this.getYRot() : Mth.lerp(partialTick, this.yRotO, this.getYRot());
	}

	public float getViewXRot(float partialTick) {
		return partialTick == 1.0F ? this.getXRot() : Mth.lerp(partialTick, this.xRotO, this.getXRot());
	}

	public final Vec3 calculateViewVector(float xRot, float yRot) {
		float x = xRot * (float) (Math.PI / 180.0);
		float y = -yRot * (float) (Math.PI / 180.0);
		float cy = Mth.cos(y);
		float sy = Mth.sin(y);
		float cx = Mth.cos(x);
		float sx = Mth.sin(x);
		return new Vec3(sy * cx, -sx, cy * cx);
	}

	public Vec3 getLookAngle() {
		return this.calculateViewVector(this.getXRot(), this.getYRot());
	}

	public Vec3 getViewVector(float partialTick) {
		return this.calculateViewVector(this.getViewXRot(partialTick), this.getViewYRot(partialTick));
	}

	public Direction getDirection() {
		return Direction.fromYRot(this.getYRot());
	}

	public Vec3 getDeltaMovement() {
		return this.deltaMovement;
	}

	public void setDeltaMovement(Vec3 deltaMovement) {
		this.deltaMovement = deltaMovement;
	}

	public void setDeltaMovement(double x, double y, double z) {
		this.setDeltaMovement(new Vec3(x, y, z));
	}

	public void addDeltaMovement(Vec3 add) {
		this.setDeltaMovement(this.deltaMovement.add(add));
	}

	public void push(double x, double y, double z) {
		this.setDeltaMovement(this.deltaMovement.add(x, y, z));
		this.hasImpulse = true;
	}

	public boolean hasImpulse;

	// Moves the two a little apart, along the ground.
	public void push(Entity entity) {
		if (this.isPassengerOfSameVehicle(entity) || entity.noPhysics || this.noPhysics) return;
		Vec3 apart = new Vec3(entity.getX() - this.getX(), 0.0, entity.getZ() - this.getZ());
		if (apart.lengthSqr() < 1.0E-4) return;
		// The push here always has length 0.05, whatever the distance; the game scales its push by
		// the gap between the two entities instead.
		apart = apart.normalize().scale(0.05);
		if (this.isPushable()) this.push(-apart.x, 0.0, -apart.z);
		if (entity.isPushable()) entity.push(apart.x, 0.0, apart.z);
	}

	public void moveRelative(float amount, Vec3 input) {
		double len = input.lengthSqr();
		if (len < 1.0E-7) return;
		Vec3 in = (len > 1.0 ? input.normalize() : input).scale(amount);
		float sin = Mth.sin(this.getYRot() * (float) (Math.PI / 180.0));
		float cos = Mth.cos(this.getYRot() * (float) (Math.PI / 180.0));
		this.setDeltaMovement(this.deltaMovement.add(in.x * cos - in.z * sin, in.y, in.z * cos + in.x * sin));
	}

	// Movement: the box slides against block collision boxes (vertical first), stepping up low blocks.
	public void move(MoverType type, Vec3 delta) {
		if (this.noPhysics) {
			this.setPos(this.getX() + delta.x, this.getY() + delta.y, this.getZ() + delta.z);
			return;
		}
		// Unlike the game, only block collision shapes stop the box: entity collision shapes and
		// the world border are ignored, and block speed factors and landing effects are not
		// applied.
		Vec3 allowed = this.collide(delta);
		boolean blockedX = Math.abs(delta.x - allowed.x) > 1.0E-7;
		boolean blockedZ = Math.abs(delta.z - allowed.z) > 1.0E-7;
		boolean blockedY = Math.abs(delta.y - allowed.y) > 1.0E-7;
		this.horizontalCollision = blockedX || blockedZ;
		this.onGround = blockedY && delta.y < 0.0;
		if (!this.onGround && allowed.y < 0.0) this.fallDistance -= (float) allowed.y;
		this.setPos(this.getX() + allowed.x, this.getY() + allowed.y, this.getZ() + allowed.z);
		Vec3 d = this.deltaMovement;
		if (blockedX || blockedY || blockedZ) this.setDeltaMovement(blockedX ? 0.0 : d.x, blockedY ? 0.0 : d.y, blockedZ ? 0.0 : d.z);
		if (this.onGround) this.checkFallDamage();
	}

	private Vec3 collide(Vec3 delta) {
		AABB box = this.getBoundingBox();
		List<AABB> shapes = this.blockBoxes(box.expandTowards(delta));
		Vec3 moved = collideBoxes(delta, box, shapes);
		float step = this.maxUpStep();
		boolean grounded = this.onGround || delta.y < 0.0 && moved.y != delta.y;
		if (step > 0.0F && grounded && (moved.x != delta.x || moved.z != delta.z)) {
			List<AABB> stepShapes = this.blockBoxes(box.expandTowards(delta.x, step, delta.z));
			Vec3 up = collideBoxes(new Vec3(0.0, step, 0.0), box, stepShapes);
			Vec3 across = collideBoxes(new Vec3(delta.x, 0.0, delta.z), box.move(up), stepShapes);
			Vec3 down = collideBoxes(new Vec3(0.0, -up.y + Math.min(delta.y, 0.0), 0.0), box.move(up).move(across), stepShapes);
			if (across.horizontalDistanceSqr() > moved.horizontalDistanceSqr()) return new Vec3(across.x, up.y + down.y, across.z);
		}
		return moved;
	}

	private List<AABB> blockBoxes(AABB area) {
		List<AABB> out = new ArrayList<>();
		int minX = Mth.floor(area.minX - 1.0E-7) - 1, maxX = Mth.floor(area.maxX + 1.0E-7) + 1;
		int minY = Mth.floor(area.minY - 1.0E-7) - 1, maxY = Mth.floor(area.maxY + 1.0E-7) + 1;
		int minZ = Mth.floor(area.minZ - 1.0E-7) - 1, maxZ = Mth.floor(area.maxZ + 1.0E-7) + 1;
		for (int x = minX; x <= maxX; x++) {
			for (int y = minY; y <= maxY; y++) {
				for (int z = minZ; z <= maxZ; z++) {
					BlockPos pos = new BlockPos(x, y, z);
					if (this.level.isOutsideBuildHeight(pos)) continue;
					BlockState state = this.level.getBlockState(pos);
					VoxelShape shape = state.getCollisionShape(this.level, pos);
					for (AABB part : shape.toAabbs()) {
						AABB placed = part.move(pos);
						if (placed.intersects(area.inflate(1.0E-7))) out.add(placed);
					}
				}
			}
		}
		return out;
	}

	private static Vec3 collideBoxes(Vec3 delta, AABB box, List<AABB> shapes) {
		double dy = delta.y;
		for (AABB shape : shapes) dy = clip(Direction.Axis.Y, shape, box, dy);
		box = box.move(0.0, dy, 0.0);
		double dx = delta.x;
		double dz = delta.z;
		if (Math.abs(dx) >= Math.abs(dz)) {
			for (AABB shape : shapes) dx = clip(Direction.Axis.X, shape, box, dx);
			box = box.move(dx, 0.0, 0.0);
			for (AABB shape : shapes) dz = clip(Direction.Axis.Z, shape, box, dz);
		} else {
			for (AABB shape : shapes) dz = clip(Direction.Axis.Z, shape, box, dz);
			box = box.move(0.0, 0.0, dz);
			for (AABB shape : shapes) dx = clip(Direction.Axis.X, shape, box, dx);
		}
		return new Vec3(dx, dy, dz);
	}

	// How far the box may move along the axis before touching the shape (boxes it already overlaps do not stop it).
	private static double clip(Direction.Axis axis, AABB shape, AABB box, double d) {
		if (d == 0.0) return 0.0;
		for (Direction.Axis other : Direction.Axis.values()) {
			if (other != axis && (box.max(other) <= shape.min(other) + 1.0E-7 || box.min(other) >= shape.max(other) - 1.0E-7)) return d;
		}
		if (d > 0.0 && box.max(axis) <= shape.min(axis) + 1.0E-7) return Math.min(d, shape.min(axis) - box.max(axis));
		if (d < 0.0 && box.min(axis) >= shape.max(axis) - 1.0E-7) return Math.max(d, shape.max(axis) - box.min(axis));
		return d;
	}

	private void checkFallDamage() {
		if (this.fallDistance > 0.0F) {
			this.causeFallDamage(this.fallDistance, 1.0F, this.damageSources().fall());
			this.resetFallDistance();
		}
	}

	public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
		return false;
	}

	public void resetFallDistance() {
		this.fallDistance = 0.0F;
	}

	public float maxUpStep() {
		return 0.0F;
	}

	public boolean onGround() {
		return this.onGround;
	}

	public void setOnGround(boolean onGround) {
		this.onGround = onGround;
	}

	public boolean isNoGravity() {
		return this.noGravity;
	}

	public void setNoGravity(boolean noGravity) {
		this.noGravity = noGravity;
	}

	protected double getDefaultGravity() {
		return 0.0;
	}

	public final double getGravity() {
		return this.isNoGravity() ? 0.0 : this.getDefaultGravity();
	}

	protected void applyGravity() {
		double gravity = this.getGravity();
		if (gravity != 0.0) this.setDeltaMovement(this.deltaMovement.add(0.0, -gravity, 0.0));
	}

	// How loose things (dropped items, experience orbs) move: by their movement, which then slows, more on the ground.
	protected void moveAndSlowDown() {
		this.move(MoverType.SELF, this.deltaMovement);
		double friction = this.onGround ? 0.6 * 0.98 : 0.98;
		this.setDeltaMovement(this.deltaMovement.multiply(friction, 0.98, friction));
	}

	// Size and pose

	public AABB getBoundingBox() {
		return this.bb;
	}

	public final void setBoundingBox(AABB bb) {
		this.bb = bb;
	}

	protected AABB makeBoundingBox() {
		return this.dimensions.makeBoundingBox(this.position);
	}

	public EntityDimensions getDimensions(Pose pose) {
		return this.type.getDimensions();
	}

	public final float getBbWidth() {
		return this.dimensions.width();
	}

	public final float getBbHeight() {
		return this.dimensions.height();
	}

	public void refreshDimensions() {
		EntityDimensions next = this.getDimensions(this.getPose());
		var event = new net.neoforged.neoforge.event.entity.EntityEvent.Size(this, this.getPose(), this.dimensions, next);
		net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event);
		this.dimensions = event.getNewSize();
		this.eyeHeight = this.dimensions.eyeHeight();
		// Unlike the game, the entity is not moved to make room when it grows; the box is rebuilt
		// around the unchanged position.
		this.setBoundingBox(this.makeBoundingBox());
	}

	public Pose getPose() {
		return this.pose;
	}

	public void setPose(Pose pose) {
		if (this.pose != pose) {
			this.pose = pose;
			this.refreshDimensions();
		}
	}

	public boolean isCrouching() {
		return this.pose == Pose.CROUCHING;
	}

	public float getPickRadius() {
		return 0.0F;
	}

	// Ticking

	public void tick() {
		this.baseTick();
	}

	public void baseTick() {
		this.xo = this.getX();
		this.yo = this.getY();
		this.zo = this.getZ();
		this.xRotO = this.getXRot();
		this.yRotO = this.getYRot();
		this.updateInWaterState();
		if (!this.level.isClientSide() && this.remainingFireTicks > 0) {
			// Only the water check at the block position puts the fire out here; the game also
			// puts fire out in rain and in bubble columns.
			if (this.fireImmune() || this.wasTouchingWater) {
				this.remainingFireTicks = 0;
			} else {
				if (this.remainingFireTicks % 20 == 0) this.hurt(this.damageSources().onFire(), 1.0F);
				this.remainingFireTicks--;
			}
		}
		if (this.getY() < this.level.getMinBuildHeight() - 64) this.onBelowWorld();
		if (this.invulnerableTime > 0) this.invulnerableTime--;
		this.tickCount++;
	}

	protected void onBelowWorld() {
		this.discard();
	}

	private void updateInWaterState() {
		// Unlike the game, which measures fluid height over the whole box and lets currents push
		// the entity, only the fluid in the one block at the feet is read, and nothing is pushed.
		this.wasTouchingWater = this.level.getFluidState(this.blockPosition).is(net.minecraft.tags.FluidTags.WATER);
		if (this.wasTouchingWater) this.resetFallDistance();
	}

	public boolean isInWater() {
		return this.wasTouchingWater;
	}

	public boolean isUnderWater() {
		return this.level.getFluidState(BlockPos.containing(this.getX(), this.getEyeY(), this.getZ())).is(net.minecraft.tags.FluidTags.WATER);
	}

	public boolean isInWaterOrBubble() {
		// The game also counts bubble columns here; this stub ignores them.
		return this.isInWater();
	}

	public boolean isInWaterOrRain() {
		return this.isInWater() || this.level.isRainingAt(this.blockPosition);
	}

	public boolean isInWaterRainOrBubble() {
		return this.isInWaterOrRain();
	}

	public boolean isInLava() {
		// Reads only the block at the feet, while the game measures lava over the whole box.
		return this.level.getFluidState(this.blockPosition).is(net.minecraft.tags.FluidTags.LAVA);
	}

	// Fire

	public void setRemainingFireTicks(int ticks) {
		this.remainingFireTicks = ticks;
	}

	public void igniteForTicks(int ticks) {
		if (this.remainingFireTicks < ticks) this.setRemainingFireTicks(ticks);
	}

	public final void igniteForSeconds(float seconds) {
		this.igniteForTicks(Mth.floor(seconds * 20.0F));
	}

	public void clearFire() {
		this.setRemainingFireTicks(0);
	}

	public boolean isOnFire() {
		return !this.fireImmune() && this.remainingFireTicks > 0;
	}

	// No entity type here is made fire-immune; an entity may say otherwise.
	public boolean fireImmune() {
		return false;
	}

	// Flags

	public boolean isShiftKeyDown() {
		return this.shiftKeyDown;
	}

	public void setShiftKeyDown(boolean shiftKeyDown) {
		this.shiftKeyDown = shiftKeyDown;
	}

	public boolean isSprinting() {
		return this.sprinting;
	}

	public void setSprinting(boolean sprinting) {
		this.sprinting = sprinting;
	}

	public boolean isInvisible() {
		return this.invisible;
	}

	public void setInvisible(boolean invisible) {
		this.invisible = invisible;
	}

	public boolean isSilent() {
		return this.silent;
	}

	public boolean isInvulnerable() {
		return this.invulnerable;
	}

	public boolean isSpectator() {
		return false;
	}

	public boolean isPickable() {
		return false;
	}

	public boolean isPushable() {
		return false;
	}

	public boolean canBeCollidedWith() {
		return false;
	}

	public boolean isAttackable() {
		return true;
	}

	// NeoForge asks the fluid type; in the stand-in every entity can drown unless it says otherwise.
	public boolean canDrownInFluidType(net.neoforged.neoforge.fluids.FluidType type) {
		return true;
	}

	public AABB getHitbox() {
		return this.getBoundingBox();
	}

	public boolean canBeHitByProjectile() {
		return this.isAlive() && this.isPickable();
	}

	public void playerTouch(Player player) {
	}

	// Clients keep a base for relative move packets; the stand-in sends none.
	public void syncPacketPositionCodec(double x, double y, double z) {
	}

	public boolean isAlliedTo(Entity other) {
		return false;
	}

	public boolean canUsePortal(boolean allowPassengers) {
		return allowPassengers || !this.isPassenger() && !this.isVehicle();
	}

	public boolean isControlledByLocalInstance() {
		return !this.level.isClientSide();
	}

	// Names

	public Component getCustomName() {
		return this.customName;
	}

	public boolean hasCustomName() {
		return this.customName != null;
	}

	public void setCustomName(Component name) {
		this.customName = name;
	}

	public void setCustomNameVisible(boolean visible) {
		this.customNameVisible = visible;
	}

	protected Component getTypeName() {
		return this.type.getDescription();
	}

	public Component getName() {
		return this.customName != null ? this.customName : this.getTypeName();
	}

	public Component getDisplayName() {
		return this.getName();
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "['" + this.getName().getString() + "'/" + this.id + ", x=" + this.getX() + ", y=" + this.getY() + ", z=" + this.getZ() + "]";
	}

	// Distances

	public float distanceTo(Entity other) {
		return (float) Math.sqrt(this.distanceToSqr(other));
	}

	public double distanceToSqr(double x, double y, double z) {
		double dx = this.getX() - x;
		double dy = this.getY() - y;
		double dz = this.getZ() - z;
		return dx * dx + dy * dy + dz * dz;
	}

	public double distanceToSqr(Entity other) {
		return this.distanceToSqr(other.position());
	}

	public double distanceToSqr(Vec3 pos) {
		return this.distanceToSqr(pos.x, pos.y, pos.z);
	}

	// Removal

	public boolean isAlive() {
		return !this.isRemoved();
	}

	public final boolean isRemoved() {
		return this.removalReason != null;
	}

	public RemovalReason getRemovalReason() {
		return this.removalReason;
	}

	public void remove(RemovalReason reason) {
		this.setRemoved(reason);
	}

	public void setRemoved(RemovalReason reason) {
		// Unlike the game, no level or level callback is told of the removal, so the entity is
		// only flagged.
		if (this.removalReason == null) this.removalReason = reason;
		if (reason.shouldDestroy()) this.ejectPassengers();
		if (this.vehicle != null) this.stopRiding();
	}

	public void unsetRemoved() {
		this.removalReason = null;
	}

	public void discard() {
		this.remove(RemovalReason.DISCARDED);
	}

	// The level asks each entity before its tick; only mobs despawn.
	public void checkDespawn() {
	}

	public void onRemovedFromLevel() {
	}

	public void onAddedToLevel() {
	}

	// Damage

	public boolean isInvulnerableTo(DamageSource source) {
		return this.isRemoved() || this.invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)
				|| source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE) && this.fireImmune();
	}

	public boolean hurt(DamageSource source, float amount) {
		if (this.isInvulnerableTo(source)) return false;
		this.markHurt();
		return false;
	}

	protected void markHurt() {
		this.hurtMarked = true;
	}

	public void handleEntityEvent(byte id) {
	}

	public InteractionResult interact(Player player, InteractionHand hand) {
		return InteractionResult.PASS;
	}

	public ItemStack getPickResult() {
		return null;
	}

	public ItemEntity spawnAtLocation(ItemStack stack) {
		return this.spawnAtLocation(stack, 0.0F);
	}

	public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
		if (stack.isEmpty() || this.level.isClientSide()) return null;
		ItemEntity item = new ItemEntity(this.level, this.getX(), this.getY() + yOffset, this.getZ(), stack);
		item.setDefaultPickUpDelay();
		this.level.addFreshEntity(item);
		return item;
	}

	public void gameEvent(net.minecraft.core.Holder<net.minecraft.world.level.gameevent.GameEvent> event, Entity entity) {
		this.level.gameEvent(event, this.position, net.minecraft.world.level.gameevent.GameEvent.Context.of(entity));
	}

	public void playSound(SoundEvent sound, float volume, float pitch) {
		if (!this.isSilent()) this.level.playSound(null, this.getX(), this.getY(), this.getZ(), sound, this.getSoundSource(), volume, pitch);
	}

	public net.minecraft.sounds.SoundSource getSoundSource() {
		return net.minecraft.sounds.SoundSource.NEUTRAL;
	}

	// Riding

	public boolean isPassenger() {
		return this.vehicle != null;
	}

	public boolean isVehicle() {
		return !this.passengers.isEmpty();
	}

	public Entity getVehicle() {
		return this.vehicle;
	}

	public List<Entity> getPassengers() {
		return List.copyOf(this.passengers);
	}

	public LivingEntity getControllingPassenger() {
		return null;
	}

	public boolean hasControllingPassenger() {
		return this.getControllingPassenger() != null;
	}

	public Entity getRootVehicle() {
		Entity root = this;
		while (root.vehicle != null) root = root.vehicle;
		return root;
	}

	public boolean isPassengerOfSameVehicle(Entity other) {
		return this.getRootVehicle() == other.getRootVehicle();
	}

	public boolean startRiding(Entity vehicle) {
		return this.startRiding(vehicle, false);
	}

	public boolean startRiding(Entity vehicle, boolean force) {
		// force is ignored here, and there are no canRide or canAddPassenger checks and no event,
		// unlike the game.
		if (vehicle == this.vehicle || vehicle == this) return false;
		if (this.isPassenger()) this.stopRiding();
		this.setPose(Pose.STANDING);
		this.vehicle = vehicle;
		vehicle.passengers.add(this);
		this.setPos(vehicle.getX(), vehicle.getY() + vehicle.getBbHeight(), vehicle.getZ());
		return true;
	}

	public void stopRiding() {
		if (this.vehicle != null) {
			Entity old = this.vehicle;
			this.vehicle = null;
			old.passengers.remove(this);
		}
	}

	public void ejectPassengers() {
		for (Entity passenger : this.getPassengers()) passenger.stopRiding();
	}

	public void positionRider(Entity passenger) {
		// Always on top of the vehicle's box at its centre; the game places riders by the
		// vehicle's passenger attachment points.
		passenger.setPos(this.getX(), this.getY() + this.getBbHeight(), this.getZ());
	}

	public void rideTick() {
		this.setDeltaMovement(Vec3.ZERO);
		this.tick();
		if (this.vehicle != null) this.vehicle.positionRider(this);
	}

	// Saving

	public CompoundTag saveWithoutId(CompoundTag tag) {
		// The custom name itself is neither written here nor read in load, though the game saves
		// it; air, portal cooldown, glowing and passengers are left out too.
		tag.put("Pos", this.newDoubleList(this.getX(), this.getY(), this.getZ()));
		tag.put("Motion", this.newDoubleList(this.deltaMovement.x, this.deltaMovement.y, this.deltaMovement.z));
		ListTag rotation = new ListTag();
		rotation.add(FloatTag.valueOf(this.getYRot()));
		rotation.add(FloatTag.valueOf(this.getXRot()));
		tag.put("Rotation", rotation);
		tag.putFloat("FallDistance", this.fallDistance);
		tag.putShort("Fire", (short) this.remainingFireTicks);
		tag.putBoolean("OnGround", this.onGround);
		tag.putBoolean("Invulnerable", this.invulnerable);
		tag.putUUID("UUID", this.getUUID());
		if (this.customNameVisible) tag.putBoolean("CustomNameVisible", true);
		if (this.silent) tag.putBoolean("Silent", true);
		if (this.noGravity) tag.putBoolean("NoGravity", true);
		if (this.persistentData != null) tag.put("NeoForgeData", this.persistentData.copy());
		CompoundTag attachments = this.serializeAttachments(this.registryAccess());
		if (attachments != null) tag.put(ATTACHMENTS_NBT_KEY, attachments);
		if (!this.tags.isEmpty()) {
			ListTag list = new ListTag();
			for (String t : this.tags) list.add(StringTag.valueOf(t));
			tag.put("Tags", list);
		}
		this.addAdditionalSaveData(tag);
		return tag;
	}

	public void load(CompoundTag tag) {
		ListTag pos = tag.getList("Pos", 6);
		ListTag motion = tag.getList("Motion", 6);
		ListTag rotation = tag.getList("Rotation", 5);
		// The game zeroes any saved motion component larger than 10 and clamps the position; here
		// the values are used as saved.
		if (motion.size() == 3) this.setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
		if (pos.size() == 3) this.moveTo(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
		if (rotation.size() == 2) {
			this.setYRot(rotation.getFloat(0));
			this.setXRot(rotation.getFloat(1));
		}
		this.fallDistance = tag.getFloat("FallDistance");
		this.remainingFireTicks = tag.getShort("Fire");
		this.onGround = tag.getBoolean("OnGround");
		this.invulnerable = tag.getBoolean("Invulnerable");
		if (tag.hasUUID("UUID")) this.setUUID(tag.getUUID("UUID"));
		this.customNameVisible = tag.getBoolean("CustomNameVisible");
		this.silent = tag.getBoolean("Silent");
		this.noGravity = tag.getBoolean("NoGravity");
		if (tag.contains("NeoForgeData", 10)) this.persistentData = tag.getCompound("NeoForgeData").copy();
		if (tag.contains(ATTACHMENTS_NBT_KEY, 10)) this.deserializeAttachments(this.registryAccess(), tag.getCompound(ATTACHMENTS_NBT_KEY));
		// Tags are cleared even when the tag holds no Tags list; the game clears them only when
		// the list is present.
		this.tags.clear();
		ListTag list = tag.getList("Tags", 8);
		for (int i = 0; i < list.size(); i++) this.tags.add(list.getString(i));
		this.readAdditionalSaveData(tag);
	}

	protected ListTag newDoubleList(double... values) {
		ListTag list = new ListTag();
		for (double v : values) list.add(DoubleTag.valueOf(v));
		return list;
	}

	/**
	 * The game also has CHANGED_DIMENSION and a shouldSave flag; here a reason only decides
	 * whether passengers are ejected.
	 */
	public enum RemovalReason {
		KILLED(true),
		DISCARDED(true),
		UNLOADED_TO_CHUNK(false),
		UNLOADED_WITH_PLAYER(false);

		private final boolean destroy;

		RemovalReason(boolean destroy) {
			this.destroy = destroy;
		}

		public boolean shouldDestroy() {
			return this.destroy;
		}
	}
}
