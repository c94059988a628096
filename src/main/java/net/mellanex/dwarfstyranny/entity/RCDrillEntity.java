/*
 * A remote-controlled drilling vehicle that a player on foot drives from a fixed spot, running on
 * a loaded gas tank. interact either swaps the fuel tank or claims control, and input then stores
 * throttle, steering, drill and cling flags each time it is called. On the server, tick turns
 * those flags into speed, turning, surface changes between floor, walls and ceiling, block mining,
 * contact damage, item pickup and fuel use; on the client it only interpolates position and counts
 * down the hit animation. Synced data carries controller, mining target, drilling, tank, cargo,
 * surface and clinging to clients. stopControl ends control when validController fails, the tank's
 * chunk is unreachable, the drill is removed or the player exits.
 */
package net.mellanex.dwarfstyranny.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.GameMasterBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.gas.Flamethrower;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModSounds;
import net.mellanex.dwarfstyranny.network.RCDrillControl;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class RCDrillEntity extends Entity {
	/**
	 * Speeds are blocks per tick, and tick moves speed toward them by ACCELERATION, BRAKING or
	 * FRICTION; from rest at full throttle, 0.024 per tick reaches 0.16 on the seventh tick.
	 */
	public static final float FORWARD_SPEED = 0.16F;
	public static final float REVERSE_SPEED = 0.075F;
	public static final float ACCELERATION = 0.024F;
	public static final float BRAKING = 0.045F;
	public static final float FRICTION = 0.02F;
	/**
	 * Degrees of yaw per tick; PIVOT_SPEED replaces TURN_SPEED while the absolute speed is below
	 * 0.025, so a stopped drill turns faster on the spot.
	 */
	public static final float TURN_SPEED = 3.2F;
	public static final float PIVOT_SPEED = 4.5F;
	public static final float TURN_ACCELERATION = 1.5F;
	public static final float MINING_SPEED = 0.7F;
	public static final float STEP_HEIGHT = 0.5F;
	public static final float MAX_HEALTH = 12.0F;
	/**
	 * Compared squared in validController, so the controller may be at most 32 blocks away (1024
	 * squared).
	 */
	public static final double CONTROL_RANGE = 32.0;
	public static final double HEAD_REACH = 0.59;
	/**
	 * Ticks allowed since the last input call before validController fails and control ends.
	 */
	public static final int INPUT_TIMEOUT = 30;
	/**
	 * Controlled ticks per unit of fuel consumed.
	 */
	public static final int FUEL_TICKS_PER_UNIT = 20;

	public static final float DRILL_DAMAGE = 1.0F;
	/**
	 * Ticks between contact-damage sweeps in front of the head.
	 */
	public static final int DAMAGE_INTERVAL = 10;
	/** Ticks the hit animation plays after the drill takes a hit. */
	public static final int HIT_ANIMATION_TICKS = 10;
	/**
	 * Entity event byte broadcast by hurt and turned into the hit animation by handleEntityEvent.
	 */
	private static final byte HIT_EVENT = 61;
	/**
	 * UUID of the controlling player, synced so controlledBy works on both sides; the server also
	 * keeps the player object in controller.
	 */
	private static final EntityDataAccessor<Optional<UUID>> CONTROLLER = SynchedEntityData.defineId(RCDrillEntity.class, EntityDataSerializers.OPTIONAL_UUID);
	/**
	 * Block currently being cracked, empty when nothing is mined.
	 */
	private static final EntityDataAccessor<Optional<BlockPos>> MINING = SynchedEntityData.defineId(RCDrillEntity.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);
	private static final EntityDataAccessor<Boolean> DRILLING = SynchedEntityData.defineId(RCDrillEntity.class, EntityDataSerializers.BOOLEAN);
	private static final EntityDataAccessor<ItemStack> FUEL_TANK = SynchedEntityData.defineId(RCDrillEntity.class, EntityDataSerializers.ITEM_STACK);
	private static final EntityDataAccessor<ItemStack> CARGO = SynchedEntityData.defineId(RCDrillEntity.class, EntityDataSerializers.ITEM_STACK);
	/**
	 * Face the drill rests on; UP means a floor, any other direction means it clings to a wall or
	 * ceiling.
	 */
	private static final EntityDataAccessor<Direction> SURFACE = SynchedEntityData.defineId(RCDrillEntity.class, EntityDataSerializers.DIRECTION);
	private static final EntityDataAccessor<Boolean> CLINGING = SynchedEntityData.defineId(RCDrillEntity.class, EntityDataSerializers.BOOLEAN);

	/**
	 * Fixed iron pickaxe used for mining speed, tool checks and loot.
	 */
	private final ItemStack pickaxe = new ItemStack(Items.IRON_PICKAXE);
	private ServerPlayer controller;
	/**
	 * Controller position at claim time; validController ends control once the player drifts 0.25
	 * blocks (0.0625 squared) from it.
	 */
	private Vec3 playerAnchor;
	/**
	 * throttle and steering are each -1, 0 or 1 after clamping in input.
	 */
	private int throttle;
	private int steering;
	private int lastInputTick;
	/**
	 * -1 means no crack overlay has been sent for the current target.
	 */
	private int crackStage = -1;
	private float speed;
	private float turnSpeed;
	private float health = MAX_HEALTH;
	/**
	 * Break progress from 0 to 1 on the current target.
	 */
	private float progress;
	private BlockPos target;
	/**
	 * State seen when the target was chosen; a different state restarts progress in mine.
	 */
	private BlockState targetState;
	/**
	 * Set when a break is refused; mine then stops advancing until resetMining clears it.
	 */
	private boolean denied;
	/**
	 * Client interpolation: remaining steps and the server position and yaw being approached.
	 */
	private int lerpSteps;
	private double targetX;
	private double targetY;
	private double targetZ;
	private float targetYaw;
	private int damageCooldown;
	public int hitAnimationTicks;
	private int fuelTicks;
	/**
	 * Tick before which no further no-fuel message is shown, spacing warnings 40 ticks apart.
	 */
	private int nextFuelWarningTick;

	public RCDrillEntity(EntityType<? extends RCDrillEntity> type, Level level) {
		super(type, level);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(CONTROLLER, Optional.empty());
		builder.define(MINING, Optional.empty());
		builder.define(DRILLING, false);
		builder.define(FUEL_TANK, ItemStack.EMPTY);
		builder.define(CARGO, ItemStack.EMPTY);
		builder.define(SURFACE, Direction.UP);
		builder.define(CLINGING, false);
	}

	public boolean controlledBy(Player player) {
		// Compares the synced UUID, so it answers correctly on the client as well.
		return entityData.get(CONTROLLER).filter(player.getUUID()::equals).isPresent();
	}

	public Optional<BlockPos> miningTarget() {
		return entityData.get(MINING);
	}

	public boolean isDrilling() {
		return entityData.get(DRILLING);
	}

	public boolean isClinging() {
		return entityData.get(CLINGING);
	}

	public float fuelFraction() {
		return Flamethrower.fuelFraction(entityData.get(FUEL_TANK));
	}

	public ItemStack cargo() {
		return entityData.get(CARGO);
	}

	public void loadFuel(ItemStack stack) {
		entityData.set(FUEL_TANK, Flamethrower.loadedTank(stack));
	}

	public Direction surface() {
		return entityData.get(SURFACE);
	}

	/**
	 * Unit normal of the resting face, for example (0, 1, 0) on a floor or (1, 0, 0) for EAST.
	 */
	public Vec3 surfaceUp() {
		return Vec3.atLowerCornerOf(surface().getNormal());
	}

	public Vec3 bodyCenter() {
		return position().add(0, getBbHeight() / 2.0F, 0);
	}

	/**
	 * Applies yaw in the drill's local frame, then tilts world up onto the surface normal. On a
	 * floor the tilt is identity, so yaw 0 gives forward +Z and yaw 90 gives -X, matching the
	 * atan2(-x, z) inverse used in changeSurface.
	 */
	public Quaternionf surfaceRotation() {
		Vec3 up = surfaceUp();
		return new Quaternionf().rotationTo(0, 1, 0, (float) up.x, (float) up.y, (float) up.z)
				.rotateY(-getYRot() * Mth.DEG_TO_RAD);
	}

	public Vec3 surfaceForward() {
		return new Vec3(surfaceRotation().transform(new Vector3f(0, 0, 1)));
	}

	/**
	 * Shifts the body center along the surface normal by 0.22 minus half the width, toward the
	 * resting face when the width exceeds 0.44; rays for the head and damage start here.
	 */
	public Vec3 drillOrigin() {
		return bodyCenter().add(surfaceUp().scale(0.22 - getBbWidth() / 2.0F));
	}

	@Override
	public InteractionResult interact(Player player, InteractionHand hand) {
		if (hand != InteractionHand.MAIN_HAND || player.isSpectator()) {
			return InteractionResult.PASS;
		}

		ItemStack stack = player.getItemInHand(hand);
		ItemStack loaded = entityData.get(FUEL_TANK);
		boolean load = stack.is(DwarfsTyrannyModItems.GAS_TANK.get()) && Flamethrower.remainingFuel(stack) > 0;
		boolean unload = player.isShiftKeyDown() && stack.isEmpty() && !loaded.isEmpty();
		if (!load && !unload) {
			// Claiming is done only on the server; the client reports success without changing
			// anything.
			if (level().isClientSide || !(player instanceof ServerPlayer server)) {
				return InteractionResult.sidedSuccess(level().isClientSide);
			}
			// A drill already under control cannot be claimed, and the claimer must be alive,
			// standing on ground, not riding or sleeping, and within 6 blocks (36 squared).
			if (controller != null || !player.isAlive() || !player.onGround() || player.isPassenger()
					|| player.isSleeping() || player.distanceToSqr(this) > 36) {
				return InteractionResult.FAIL;
			}

			RCDrillControl.release(server);
			controller = server;
			// The anchor and input tick are set here so validController's drift and timeout checks
			// start from this moment.
			playerAnchor = player.position();
			lastInputTick = tickCount;
			// Horizontal velocity is cleared so leftover momentum does not carry the player off
			// the anchor and end control at once.
			player.setDeltaMovement(0, player.getDeltaMovement().y, 0);
			entityData.set(CONTROLLER, Optional.of(player.getUUID()));
			RCDrillControl.claim(server, this);
			ModAdvancements.award(server, "remote_control");
			return InteractionResult.sidedSuccess(level().isClientSide);
		}
		// Tank swaps need the player within 6 blocks and, while the drill is controlled, only its
		// controller may swap.
		if (player.distanceToSqr(this) > 36 || controller != null && controller != player) {
			return InteractionResult.FAIL;
		}

		if (!level().isClientSide) {
			// A single tank goes in, or the slot empties on unload; the previous tank then returns
			// to the emptied hand, else the inventory, else is dropped at the player.
			entityData.set(FUEL_TANK, load ? stack.copyWithCount(1) : ItemStack.EMPTY);
			if (load) {
				stack.shrink(1);
			}
			if (!loaded.isEmpty()) {
				ItemStack restored = loaded.copy();
				if (stack.isEmpty()) {
					player.setItemInHand(hand, restored);
				} else if (!player.getInventory().add(restored)) {
					player.drop(restored, false);
				}
			}
			// Unloading stops drilling and discards mining progress.
			if (unload) {
				entityData.set(DRILLING, false);
				resetMining();
			}
			player.getInventory().setChanged();
		}
		return InteractionResult.sidedSuccess(level().isClientSide);
	}

	/**
	 * Accepts input only from the player who is both the stored controller and the synced one.
	 */
	public void input(ServerPlayer player, int forward, int turn, boolean drill, boolean cling, boolean exit) {
		if (controller != player || !controlledBy(player)) {
			return;
		}
		if (exit) {
			stopControl();
			return;
		}

		throttle = Mth.clamp(forward, -1, 1);
		steering = Mth.clamp(turn, -1, 1);
		// The no-fuel message appears only when the player actually tries to move, turn or drill,
		// and at most once every 40 ticks.
		if ((throttle != 0 || steering != 0 || drill)
				&& Flamethrower.remainingFuel(entityData.get(FUEL_TANK)) <= 0
				&& tickCount >= nextFuelWarningTick) {
			player.displayClientMessage(Component.translatable("message.dwarfs_tyranny.rc_drill.no_fuel"), true);
			nextFuelWarningTick = tickCount + 40;
		}
		// Drilling and clinging can only be switched on while the tank holds fuel; a change in
		// clinging plays the grappler sound with slight random pitch.
		entityData.set(DRILLING, drill && Flamethrower.remainingFuel(entityData.get(FUEL_TANK)) > 0);
		boolean active = cling && Flamethrower.remainingFuel(entityData.get(FUEL_TANK)) > 0;
		if (active != isClinging()) {
			entityData.set(CLINGING, active);
			level().playSound(null, getX(), getY(), getZ(), DwarfsTyrannyModSounds.GRAPPLER_GUN.get(),
					SoundSource.NEUTRAL, 0.65F, 0.97F + getRandom().nextFloat() * 0.06F);
		}
		// Letting go of the drill key drops partial progress, so a block always starts from zero.
		if (!drill) {
			resetMining();
		}
		// Refreshing this each call keeps validController's 30-tick timeout from expiring.
		lastInputTick = tickCount;
	}

	public void stopControl() {
		// Drops cargo unless the drill has already been removed for a reason that does not destroy
		// it, such as being unloaded, so the cargo stays saved with it.
		stopControl(!isRemoved() || getRemovalReason().shouldDestroy());
	}

	/**
	 * Server only: clears the controller reference, inputs, synced controller and drilling flags
	 * and mining progress, then optionally drops cargo.
	 */
	private void stopControl(boolean dropCargo) {
		if (level().isClientSide) {
			return;
		}
		if (controller != null) {
			RCDrillControl.forget(controller, this);
		}
		controller = null;
		throttle = steering = 0;
		entityData.set(CONTROLLER, Optional.empty());
		entityData.set(DRILLING, false);
		resetMining();
		if (dropCargo) {
			dropCargo();
		}
	}

	/**
	 * Clears the synced cargo before spawning the stack at half height, so the items exist once.
	 */
	private void dropCargo() {
		if (cargo().isEmpty()) {
			return;
		}
		ItemStack stack = cargo();
		entityData.set(CARGO, ItemStack.EMPTY);
		spawnAtLocation(stack, getBbHeight() / 2.0F);
	}

	/**
	 * Runs only while controlled and while cargo is below a full stack. Items overlapping the box
	 * are taken if they have no pickup delay and are free or meant for the controller; only items
	 * matching the current cargo merge. For example, with 60 cobblestone held and an item of 10,
	 * moved is min(10, 64 - 60) = 4, cargo becomes 64, the item keeps 6 and the loop stops.
	 */
	private void pickUpCargo() {
		if (controller == null || !cargo().isEmpty() && cargo().getCount() >= cargo().getMaxStackSize()) {
			return;
		}

		for (ItemEntity item : level().getEntitiesOfClass(
				ItemEntity.class,
				getBoundingBox(),
				entity -> entity.isAlive() && !entity.hasPickUpDelay() && !entity.getItem().isEmpty()
						&& (entity.getTarget() == null || entity.getTarget().equals(controller.getUUID())))) {
			ItemStack stack = item.getItem();
			if (!cargo().isEmpty() && !ItemStack.isSameItemSameComponents(cargo(), stack)) {
				continue;
			}
			int existing = cargo().isEmpty() ? 0 : cargo().getCount();
			int moved = Math.min(stack.getCount(), stack.getMaxStackSize() - existing);
			entityData.set(CARGO, stack.copyWithCount(existing + moved));
			if (moved == stack.getCount()) {
				item.discard();
			} else {
				item.setItem(stack.copyWithCount(stack.getCount() - moved));
			}
			if (cargo().getCount() >= cargo().getMaxStackSize()) {
				break;
			}
		}
	}

	/**
	 * Every condition must hold each tick, or tick calls stopControl: online, alive, same level,
	 * not spectating, riding or sleeping, supported, within 0.25 blocks of the anchor, within 32
	 * blocks of the drill, input within 30 ticks, and the drill not removed.
	 */
	public boolean validController() {
		return controller != null
				&& !controller.hasDisconnected()
				&& controller.isAlive()
				&& controller.level() == level()
				&& !controller.isSpectator()
				&& !controller.isPassenger()
				&& !controller.isSleeping()
				&& hasGroundSupport(controller)
				&& controller.position().distanceToSqr(playerAnchor) < 0.0625
				&& controller.distanceToSqr(this) <= CONTROL_RANGE * CONTROL_RANGE
				&& tickCount - lastInputTick <= INPUT_TIMEOUT
				&& !isRemoved();
	}

	/**
	 * Besides onGround, a collision anywhere 0.05 blocks below the player's box counts as support.
	 */
	public static boolean hasGroundSupport(Player player) {
		return player.onGround() || !player.level().noCollision(player, player.getBoundingBox().move(0, -0.05, 0));
	}

	@Override
	public void tick() {
		super.tick();

		if (level().isClientSide) {
			// Client side only counts down the hit animation and moves one lerpSteps-th of the
			// remaining gap each tick; with 2 steps it covers half the gap, then the rest.
			if (hitAnimationTicks > 0) {
				hitAnimationTicks--;
			}
			if (lerpSteps > 0) {
				setPos(getX() + (targetX - getX()) / lerpSteps, getY() + (targetY - getY()) / lerpSteps,
						getZ() + (targetZ - getZ()) / lerpSteps);
				setYRot(getYRot() + Mth.wrapDegrees(targetYaw - getYRot()) / lerpSteps);
				lerpSteps--;
			}
			return;
		}

		// A controller that fails validation is released first; with no controller, any cargo is
		// dropped each tick.
		if (controller != null && !validController()) {
			stopControl();
		}
		if (controller == null) {
			dropCargo();
		}
		// An empty tank zeroes inputs and clears drilling and clinging, so the later checks all
		// see an idle drill.
		boolean emptyTank = Flamethrower.remainingFuel(entityData.get(FUEL_TANK)) <= 0;
		if (emptyTank) {
			throttle = steering = 0;
			entityData.set(DRILLING, false);
			entityData.set(CLINGING, false);
		}

		// Only ticks with a controller and an active input count toward fuel use.
		boolean controlled = controller != null && (throttle != 0 || steering != 0 || isDrilling() || isClinging());
		float targetSpeed = throttle > 0 ? FORWARD_SPEED : throttle < 0 ? -REVERSE_SPEED : 0;
		// Friction applies with no throttle, braking when throttle opposes the current speed,
		// acceleration otherwise. From 0.16 with reverse throttle, braking gives 0.115, 0.07,
		// 0.025, -0.02, after which the signs agree and acceleration carries on to -0.044, -0.068,
		// -0.075.
		speed = Mth.approach(speed, targetSpeed, throttle == 0 ? FRICTION : speed * throttle < 0 ? BRAKING : ACCELERATION);
		float desiredTurn = steering * (Math.abs(speed) < 0.025F ? PIVOT_SPEED : TURN_SPEED);
		turnSpeed = Mth.approach(turnSpeed, desiredTurn, TURN_ACCELERATION);
		// Releasing cling returns the drill to floor orientation before support is checked.
		if (!isClinging() && surface() != Direction.UP) {
			changeSurface(Direction.UP);
		}
		boolean grounded = hasSurfaceSupport();
		// A clinging drill that runs off its surface while moving and not drilling tries to wrap
		// around the outer edge instead of falling.
		if (isClinging() && !grounded && Math.abs(speed) > 0.001F && !isDrilling()) {
			grounded = wrapOuterEdge();
		}
		// Losing support on a wall or ceiling flips back to floor orientation, and the drill then
		// falls.
		if (!grounded && surface() != Direction.UP) {
			changeSurface(Direction.UP);
		}
		// Yaw changes only when supported or in water.
		if (grounded || isInWater()) {
			setYRot(Mth.wrapDegrees(getYRot() + turnSpeed));
		}

		Vec3 forward = surfaceForward();
		// Inner-corner climb: a face ahead on another axis that cannot be stepped over pulls the
		// drill along its normal, at most the current speed per tick, until the body center sits
		// half a width off it; within 0.02 of that, the face becomes the new surface. For example,
		// a needed correction of 0.3 at speed 0.16 moves 0.16 this tick.
		if (isClinging() && grounded && Math.abs(speed) > 0.001F && !isDrilling()) {
			Vec3 direction = forward.scale(Math.signum(speed));
			BlockHitResult advance = clipSurface(bodyCenter(), bodyCenter().add(direction.scale(HEAD_REACH + Math.abs(speed))));
			if (advance.getType() == HitResult.Type.BLOCK
					&& advance.getDirection().getAxis() != surface().getAxis()
					&& !canStepOver(advance.getBlockPos(), direction)) {
				Vec3 newUp = Vec3.atLowerCornerOf(advance.getDirection().getNormal());
				double currentGap = bodyCenter().subtract(advance.getLocation()).dot(newUp);
				double correction = Mth.clamp(getBbWidth() / 2.0F + 0.001 - currentGap, -Math.abs(speed), Math.abs(speed));
				move(MoverType.SELF, newUp.scale(correction));
				if (Math.abs(bodyCenter().subtract(advance.getLocation()).dot(newUp) - getBbWidth() / 2.0F) < 0.02) {
					changeSurface(advance.getDirection());
					forward = surfaceForward();
				}
			}
		}
		BlockHitResult hit = isDrilling() ? headContact(forward) : null;
		if (hit != null) {
			// Gap is how far the contact lies beyond the head tip along forward. Above 0.01 the
			// speed is capped to the gap so the head closes in without overshooting; otherwise
			// forward motion is blocked (reverse still allowed) and the touched block is mined.
			double gap = hit.getLocation().subtract(drillOrigin()).dot(forward) - HEAD_REACH;
			if (gap > 0.01) {
				speed = Math.min(speed, (float) gap);
				resetMining();
			} else {
				speed = Math.min(speed, 0.0F);
				if (isDrilling()) {
					mine(hit.getBlockPos());
				} else {
					resetMining();
				}
			}
		} else {
			resetMining();
		}

		// Water cuts lateral speed to 40% and uses gravity 0.025 with drag 0.8 instead of 0.08 and
		// 0.98; falling from rest in air gives (0 - 0.08) * 0.98 = -0.0784.
		double lateralScale = isInWater() ? 0.4 : 1;
		double currentY = getDeltaMovement().y;
		double fallY = (currentY - (isInWater() ? 0.025 : 0.08)) * (isInWater() ? 0.8 : 0.98);
		// When supported, a 0.08 push into the surface keeps the drill pressed against walls and
		// ceilings; unsupported, it keeps horizontal drive and falls.
		Vec3 motion = grounded
				? forward.scale(speed * lateralScale).add(surfaceUp().scale(-0.08))
				: new Vec3(forward.x * speed * lateralScale, fallY, forward.z * speed * lateralScale);
		// Motion into an unloaded chunk ends control and stops the drill, leaving only falling.
		if (!level().hasChunkAt(BlockPos.containing(position().add(motion)))) {
			stopControl();
			speed = 0;
			motion = grounded ? Vec3.ZERO : new Vec3(0, fallY, 0);
		}
		setDeltaMovement(motion);

		Vec3 before = position();
		// Fall distance is cleared before and after moving on a non-floor surface, so clinging
		// travel never builds up fall damage.
		if (grounded && surface() != Direction.UP) {
			fallDistance = 0;
		}
		move(MoverType.SELF, motion);
		pickUpCargo();
		if (grounded && surface() != Direction.UP) {
			fallDistance = 0;
		}
		// When the drill advances less than half the intended distance along forward, it was
		// blocked, and speed halves each such tick.
		if (Math.abs(position().subtract(before).dot(forward)) < Math.abs(speed * lateralScale) * 0.5) {
			speed *= 0.5F;
		}

		if (damageCooldown > 0) {
			damageCooldown--;
		}
		if (isDrilling() && controller != null && damageCooldown == 0) {
			damageInFront(forward);
		}

		// Every 20 controlled ticks, the tank is spent through the drill's item form from
		// getPickResult and then loaded back; running dry stops drilling.
		if (controlled && ++fuelTicks >= FUEL_TICKS_PER_UNIT) {
			fuelTicks = 0;
			ItemStack tank = getPickResult();
			Flamethrower.consumeLoadedFuel(tank, new ItemStack(DwarfsTyrannyModItems.EMPTY_TANK.get()));
			loadFuel(tank);
			if (fuelFraction() <= 0) {
				entityData.set(DRILLING, false);
				resetMining();
			}
		}
	}

	/**
	 * Uses collision shapes and ignores fluids.
	 */
	private BlockHitResult clipSurface(Vec3 from, Vec3 to) {
		return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
	}

	private boolean hasSurfaceSupport() {
		return hasSurfaceSupport(this, surface(), surfaceForward());
	}

	/**
	 * Whether an entity rests on {@code surface}, probed at its center and at small offsets forward,
	 * backward and to each side.
	 */
	public static boolean hasSurfaceSupport(Entity entity, Direction surface, Vec3 forward) {
		return surfaceContact(entity, surface, forward) != null;
	}

	/**
	 * Casts five rays against the surface normal from the box center and from points 0.2 forward,
	 * back and to each side, each reaching half the box size along the surface axis plus 0.12. The
	 * first hit on a face matching surface is returned, otherwise null. For a 0.5-tall box on a
	 * floor, the range is 0.37, so the ground must lie within 0.12 below the bottom.
	 */
	public static BlockHitResult surfaceContact(Entity entity, Direction surface, Vec3 forward) {
		Vec3 up = Vec3.atLowerCornerOf(surface.getNormal());
		Vec3 center = entity.getBoundingBox().getCenter();
		Vec3 right = forward.cross(up);
		AABB box = entity.getBoundingBox();
		double size = surface.getAxis().choose(box.getXsize(), box.getYsize(), box.getZsize());
		double range = size / 2.0 + 0.12;
		for (Vec3 offset : new Vec3[]{Vec3.ZERO, forward.scale(0.2), forward.scale(-0.2), right.scale(0.2), right.scale(-0.2)}) {
			Vec3 point = center.add(offset);
			BlockHitResult hit = entity.level().clip(new ClipContext(
					point,
					point.subtract(up.scale(range)),
					ClipContext.Block.COLLIDER,
					ClipContext.Fluid.NONE,
					entity));
			if (hit.getType() == HitResult.Type.BLOCK && hit.getDirection() == surface) {
				return hit;
			}
		}
		return null;
	}

	/**
	 * Only on a floor. Rise is the top of the block's collision shape above the drill's feet; a
	 * slab at foot level gives 0.5 and passes if the box moved 0.35 ahead and lifted by the rise
	 * is free, while a full block gives 1 and is climbed instead.
	 */
	private boolean canStepOver(BlockPos support, Vec3 direction) {
		if (surface() != Direction.UP) {
			return false;
		}
		VoxelShape shape = level().getBlockState(support).getCollisionShape(level(), support);
		double rise = shape.isEmpty() ? 0 : support.getY() + shape.max(Direction.Axis.Y) - getY();
		return rise > 0 && rise <= STEP_HEIGHT
				&& level().noCollision(this, getBoundingBox().move(direction.scale(0.35)).move(0, rise + 0.001, 0));
	}

	/**
	 * Keeps the heading across the corner: forward is turned by the rotation mapping the old
	 * normal onto the new one, then the new surface's tilt is undone, leaving a flat vector whose
	 * atan2(-x, z) is the new yaw. Velocity, fall distance and mining are reset.
	 */
	private void changeSurface(Direction direction) {
		if (direction == surface()) {
			return;
		}

		Vec3 previous = surfaceUp();
		Vec3 up = Vec3.atLowerCornerOf(direction.getNormal());
		Vector3f forward = surfaceForward().toVector3f();
		new Quaternionf().rotationTo(previous.toVector3f(), up.toVector3f()).transform(forward);
		new Quaternionf().rotationTo(0, 1, 0, (float) up.x, (float) up.y, (float) up.z).conjugate().transform(forward);
		entityData.set(SURFACE, direction);
		setYRot((float) Math.toDegrees(Math.atan2(-forward.x, forward.z)));
		setDeltaMovement(Vec3.ZERO);
		fallDistance = 0;
		resetMining();
	}

	/**
	 * Casts backward from a point 0.4 ahead and half a width plus 0.2 beneath the surface, to find
	 * the side face of the block just left. That face must be on another axis and point along
	 * travel (dot at least 0.5). The target is half a width off it; moves over 1 block, into
	 * unloaded chunks or into collisions are refused. The move runs in two steps, along the new
	 * normal and then the rest, and succeeds only if the center lands within 0.05 of the target.
	 */
	private boolean wrapOuterEdge() {
		Vec3 previousUp = surfaceUp();
		Vec3 direction = surfaceForward().scale(Math.signum(speed));
		Vec3 from = bodyCenter();
		double radius = getBbWidth() / 2.0F;
		Vec3 start = from.add(direction.scale(0.4)).subtract(previousUp.scale(radius + 0.2));
		BlockHitResult edge = clipSurface(start, start.subtract(direction.scale(1)));
		if (edge.getType() != HitResult.Type.BLOCK || edge.getDirection().getAxis() == surface().getAxis()) {
			return false;
		}

		Vec3 newUp = Vec3.atLowerCornerOf(edge.getDirection().getNormal());
		if (newUp.dot(direction) < 0.5) {
			return false;
		}
		Vec3 to = edge.getLocation().add(newUp.scale(radius + 0.001));
		Vec3 motion = to.subtract(from);
		if (motion.lengthSqr() > 1 || !level().hasChunkAt(BlockPos.containing(to))
				|| !level().noCollision(this, getBoundingBox().move(motion))) {
			return false;
		}
		move(MoverType.SELF, newUp.scale(motion.dot(newUp)));
		move(MoverType.SELF, to.subtract(bodyCenter()));
		if (bodyCenter().distanceToSqr(to) > 0.0025) {
			return false;
		}
		changeSurface(edge.getDirection());
		return true;
	}

	/**
	 * Casts three parallel rays 0.11 apart sideways, reaching HEAD_REACH plus any forward speed,
	 * and keeps the closest hit on a face not parallel to the surface, or null if none.
	 */
	private BlockHitResult headContact(Vec3 forward) {
		BlockHitResult nearest = null;
		double reach = HEAD_REACH + Math.max(speed, 0);
		Vec3 side = forward.cross(surfaceUp());
		for (int i = -1; i <= 1; ++i) {
			Vec3 from = drillOrigin().add(side.scale(i * 0.11));
			BlockHitResult hit = level().clip(new ClipContext(
					from,
					from.add(forward.scale(reach)),
					isDrilling() ? ClipContext.Block.OUTLINE : ClipContext.Block.COLLIDER,
					ClipContext.Fluid.NONE,
					this));
			if (hit.getType() == HitResult.Type.BLOCK && hit.getDirection().getAxis() != surface().getAxis()
					&& (nearest == null || from.distanceToSqr(hit.getLocation()) < drillOrigin().distanceToSqr(nearest.getLocation()))) {
				nearest = hit;
			}
		}
		return nearest;
	}

	/**
	 * Applies the controller's build permissions, spawn protection, world border and game-mode
	 * limits, and rejects air, unbreakable blocks and game-master blocks.
	 */
	private boolean canMine(BlockPos pos, BlockState state) {
		return controller != null
				&& controller.getAbilities().mayBuild
				&& level().mayInteract(controller, pos)
				&& level().getWorldBorder().isWithinBounds(pos)
				&& !(state.getBlock() instanceof GameMasterBlock)
				&& !controller.blockActionRestricted(level(), pos, controller.gameMode.getGameModeForPlayer())
				&& !state.isAir()
				&& state.getDestroySpeed(level(), pos) >= 0;
	}

	/**
	 * Hurts living entities within a 0.36-wide cube at the head tip, skipping the controller and
	 * players it may not harm, and credits the damage to the controller. The cooldown restarts
	 * even when nothing is hit.
	 */
	private void damageInFront(Vec3 forward) {
		Vec3 start = drillOrigin();
		Vec3 hit = start.add(forward.scale(HEAD_REACH));
		AABB volume = new AABB(hit, hit).inflate(0.18);
		for (LivingEntity target : level().getEntitiesOfClass(
				LivingEntity.class,
				volume,
				entity -> entity != controller && entity.isAlive() && !entity.isSpectator())) {
			if (target instanceof Player player && !controller.canHarmPlayer(player)) {
				continue;
			}
			AABB box = target.getBoundingBox();
			Vec3 point = new Vec3(
					Mth.clamp(hit.x, box.minX, box.maxX),
					Mth.clamp(hit.y, box.minY, box.maxY),
					Mth.clamp(hit.z, box.minZ, box.maxZ));
			// Only targets with no block between the drill and them are hurt.
			boolean open = level().clip(new ClipContext(start, point, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
					.getType() == HitResult.Type.MISS;
			if (open) {
				target.hurt(damageSources().playerAttack(controller), DRILL_DAMAGE);
			}
		}
		damageCooldown = DAMAGE_INTERVAL;
	}

	/**
	 * Each tick adds pickaxe speed times 0.7 over hardness, divided by 30 when the block drops
	 * loot and 100 otherwise, capped at 0.1. Stone at hardness 1.5 with the iron pickaxe's 6.0
	 * gives 6 * 0.7 / 1.5 / 30 = 0.093, breaking in 11 ticks; no block breaks in under 10.
	 */
	private void mine(BlockPos pos) {
		BlockState state = level().getBlockState(pos);
		if (!canMine(pos, state)) {
			resetMining();
			return;
		}
		if (!pos.equals(target) || state != targetState) {
			resetMining();
			target = pos.immutable();
			targetState = state;
		}
		if (denied) {
			return;
		}

		entityData.set(MINING, Optional.of(target));
		float hardness = Math.max(0.1F, state.getDestroySpeed(level(), pos));
		boolean harvest = !state.requiresCorrectToolForDrops() || pickaxe.isCorrectToolForDrops(state);
		progress += Math.min(0.1F, pickaxe.getDestroySpeed(state) * MINING_SPEED / hardness / (harvest ? 30 : 100));
		int stage = Math.min(9, (int) (progress * 10));
		if (stage != crackStage) {
			level().destroyBlockProgress(getId(), target, stage);
			crackStage = stage;
		}
		if (progress < 1) {
			return;
		}

		// The break event is posted for the controller; cancelling it marks the target denied so
		// it is not retried until the target changes.
		if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level(), pos, state, controller)).isCanceled()) {
			denied = true;
			clearCracks();
			entityData.set(MINING, Optional.empty());
			return;
		}
		// State and permissions are checked again, since event handlers may have changed them.
		if (level().getBlockState(pos) != state || !canMine(pos, state)) {
			resetMining();
			return;
		}

		// Block entity is read before destruction so its contents can go into the drops.
		BlockEntity entity = level().getBlockEntity(pos);
		if (state.onDestroyedByPlayer(level(), pos, controller, harvest, level().getFluidState(pos))) {
			state.getBlock().destroy(level(), pos, state);
			level().levelEvent(2001, pos, Block.getId(state));
			if (harvest) {
				Block.dropResources(state, level(), pos, entity, controller, pickaxe);
			}
			ModAdvancements.award(controller, "tiny_drill_big_ambitions");
		} else {
			denied = true;
		}
		clearCracks();
		entityData.set(MINING, Optional.empty());
		// After a success everything resets; after a refusal the target is kept so the same block
		// is not mined again.
		if (!denied) {
			resetMining();
		}
	}

	/**
	 * Sends the -1 stage only if an overlay was shown, removing it from clients.
	 */
	private void clearCracks() {
		if (target != null && crackStage >= 0) {
			level().destroyBlockProgress(getId(), target, -1);
		}
		crackStage = -1;
	}

	private void resetMining() {
		clearCracks();
		target = null;
		targetState = null;
		progress = 0;
		denied = false;
		entityData.set(MINING, Optional.empty());
	}

	/**
	 * Step-up works only on a floor; on walls and ceilings the drill cannot step.
	 */
	public float maxUpStep() {
		return surface() == Direction.UP ? STEP_HEIGHT : 0;
	}

	@Override
	public boolean isPickable() {
		return isAlive();
	}

	@Override
	public boolean canBeCollidedWith() {
		return isAlive();
	}

	@Override
	public boolean canUsePortal(boolean allowPassengers) {
		return false;
	}

	/**
	 * The drill item carrying the loaded tank; used for drops and fuel consumption as well.
	 */
	@Override
	public ItemStack getPickResult() {
		ItemStack item = new ItemStack(DwarfsTyrannyModItems.RC_DRILL.get());
		Flamethrower.setLoadedTank(item, entityData.get(FUEL_TANK));
		return item;
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		if (isInvulnerableTo(source) || isRemoved() || !Float.isFinite(amount) || amount <= 0) {
			return false;
		}

		if (level().isClientSide) {
			return true;
		}

		markHurt();
		level().broadcastEntityEvent(this, HIT_EVENT);
		health -= amount;

		boolean instantBroken = source.getEntity() instanceof Player player && player.getAbilities().instabuild;
		if (health <= 0 || instantBroken) {
			stopControl();
			if (!instantBroken && level().getGameRules().getBoolean(GameRules.RULE_DOENTITYDROPS)) {
				spawnAtLocation(getPickResult());
			}
			discard();
		}
		return true;
	}

	@Override
	public void handleEntityEvent(byte event) {
		if (event == HIT_EVENT) {
			hitAnimationTicks = HIT_ANIMATION_TICKS;
		} else {
			super.handleEntityEvent(event);
		}
	}

	@Override
	public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
		// The first 3 blocks are free; a 5-block fall with multiplier 1 deals 2 damage.
		return distance > 3 && hurt(source, (distance - 3) * multiplier);
	}

	@Override
	public void remove(Entity.RemovalReason reason) {
		// Cargo drops only when the removal destroys the drill.
		stopControl(reason.shouldDestroy());
		super.remove(reason);
	}

	@Override
	public void onRemovedFromLevel() {
		// Runs after removal, when stopControl() reads the removal reason, so an unload still
		// keeps the cargo.
		stopControl();
		super.onRemovedFromLevel();
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		tag.putFloat("Health", health);
		tag.putInt("FuelTicks", fuelTicks);
		tag.putInt("Surface", surface().get3DDataValue());
		tag.putBoolean("Clinging", isClinging());
		if (!entityData.get(FUEL_TANK).isEmpty()) {
			tag.put("FuelTank", entityData.get(FUEL_TANK).save(registryAccess()));
		}
		if (!cargo().isEmpty()) {
			tag.put("Cargo", cargo().save(registryAccess()));
		}
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		if (tag.contains("Health")) {
			// Health loads clamped to 1 through 12, so a saved drill never loads at zero.
			health = Mth.clamp(tag.getFloat("Health"), 1, MAX_HEALTH);
		}
		fuelTicks = Mth.clamp(tag.getInt("FuelTicks"), 0, FUEL_TICKS_PER_UNIT - 1);
		entityData.set(SURFACE, tag.contains("Surface") ? Direction.from3DDataValue(tag.getInt("Surface")) : Direction.UP);
		entityData.set(CLINGING, tag.getBoolean("Clinging"));
		// A missing FuelTank or Cargo tag yields an empty compound, which parses to an empty
		// stack.
		entityData.set(FUEL_TANK, ItemStack.parseOptional(registryAccess(), tag.getCompound("FuelTank")));
		entityData.set(CARGO, ItemStack.parseOptional(registryAccess(), tag.getCompound("Cargo")));
	}

	@Override
	public void lerpTo(double x, double y, double z, float yaw, float pitch, int steps) {
		targetX = x;
		targetY = y;
		targetZ = z;
		targetYaw = yaw;
		// Steps are clamped to 1 or 2 so the client catches up within two ticks; pitch is ignored.
		lerpSteps = Mth.clamp(steps, 1, 2);
	}

	@Override
	public void onSyncedDataUpdated(EntityDataAccessor<?> data) {
		super.onSyncedDataUpdated(data);
		// On a client surface change, yaw snaps to the latest target instead of interpolating
		// across the yaw jump changeSurface makes.
		if (SURFACE.equals(data) && level().isClientSide && lerpSteps > 0) {
			setYRot(targetYaw);
			yRotO = targetYaw;
		}
	}
}
