package net.mellanex.dwarfstyranny.gas;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/** Shared formulas and minecart state helpers for gas propulsion. */
@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class GasPropulsion {
	private static final String RAIL_UNTIL = "DwarfsTyrannyGasBoostUntil";
	private static final String AIR_UNTIL = "DwarfsTyrannyGasFlightUntil";
	private static final String PENDING_DIRECTION = "DwarfsTyrannyGasLaunchDirection";

	private GasPropulsion() {}

	/** Collides against blocks only, not passengers or other carts. */
	public static BlockHitResult clipJet(BlockGetter level, Vec3 from, Vec3 to) {
		return level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
	}

	public static Vec3 velocity(Direction direction, boolean cart, Vec3 previous) {
		if (direction.getAxis() == Direction.Axis.Y) {
			// A vertical launch keeps horizontal motion and sets only the vertical speed.
			double speed = cart ? 2.4D : GasSettings.PROPULSER_UP_SPEED;
			return new Vec3(previous.x, direction.getStepY() * speed, previous.z);
		}
		double speed = cart ? 1.2D : GasSettings.PROPULSER_HORIZONTAL_SPEED;
		// A non-cart horizontal launch also lifts at least 0.8 upward: a previous y of -0.3
		// becomes 0.8. Carts keep their vertical motion.
		return new Vec3(direction.getStepX() * speed, cart ? previous.y : Math.max(0.8D, previous.y), direction.getStepZ() * speed);
	}

	/** Queues a launch that is applied on the cart's next server tick. */
	public static void launchCart(AbstractMinecart cart, Direction direction) {
		queueCartLaunch(cart.getPersistentData(), direction);
	}

	public static void queueCartLaunch(CompoundTag data, Direction direction) {
		data.putInt(PENDING_DIRECTION, direction.ordinal());
	}

	public static Direction takeCartLaunch(CompoundTag data) {
		if (!data.contains(PENDING_DIRECTION)) return null;
		int ordinal = data.getInt(PENDING_DIRECTION);
		// The launch is one-shot: the key is removed even when its value is out of range.
		data.remove(PENDING_DIRECTION);
		return ordinal >= 0 && ordinal < Direction.values().length ? Direction.from3DDataValue(ordinal) : null;
	}

	@SubscribeEvent
	public static void beforeEntityTick(EntityTickEvent.Pre event) {
		// Launches and timers apply only on the server.
		if (!(event.getEntity() instanceof AbstractMinecart cart) || cart.level().isClientSide) return;
		if (active(cart, AIR_UNTIL)) ((GasMinecartState) cart).dwarfsTyranny$markGasFlight();
		Direction direction = takeCartLaunch(cart.getPersistentData());
		if (direction == null) return;
		cart.setDeltaMovement(velocity(direction, true, cart.getDeltaMovement()));
		cart.setOnGround(false);
		// Fall distance is measured only from this new launch.
		cart.fallDistance = 0.0F;
		cart.hasImpulse = true;
		cart.hurtMarked = true;
		long now = cart.level().getGameTime();
		if (direction.getAxis() == Direction.Axis.Y) {
			((GasMinecartState) cart).dwarfsTyranny$markGasFlight();
			// A vertical launch starts 100 ticks of flight and ends any rail boost.
			cart.getPersistentData().putLong(AIR_UNTIL, now + 100L);
			cart.getPersistentData().remove(RAIL_UNTIL);
		} else {
			// A horizontal launch gives a 40-tick rail boost and leaves any flight timer in place.
			cart.getPersistentData().putLong(RAIL_UNTIL, now + GasSettings.PROPULSER_CART_BOOST_TICKS);
		}
	}

	public static boolean boosted(AbstractMinecart cart) { return active(cart, RAIL_UNTIL); }

	/** Whether a gas-launched cart is still in flight. While falling, the flight ends
	 * once the cart reaches its rail, and a step past the next rail is shortened. */
	public static boolean airborne(AbstractMinecart cart) {
		if (!active(cart, AIR_UNTIL)) return false;
		Vec3 motion = cart.getDeltaMovement();
		// A rising cart is always airborne; landing is checked only when it is level or falling.
		if (motion.y > 0.0D) return true;
		Vec3 rail = cart.getPos(cart.getX(), cart.getY(), cart.getZ());
		if (rail != null && reachedRail(cart.getY(), rail.y)) {
			cart.getPersistentData().remove(AIR_UNTIL);
			return false;
		}
		Vec3 nextRail = cart.getPos(cart.getX() + motion.x, cart.getY(), cart.getZ() + motion.z);
		if (nextRail != null) {
			double landingStep = landingStep(cart.getY(), nextRail.y, motion.y);
			if (landingStep != motion.y) cart.setDeltaMovement(motion.x, landingStep, motion.z);
		}
		return true;
	}

	/** Shortens a falling step that would pass below the rail so the cart lands on it. */
	public static double landingStep(double y, double railY, double velocityY) {
		// y = 65.3, railY = 65.0, velocityY = -0.5 would end at 64.8, so the step becomes -0.3.
		return velocityY < 0.0D && y > railY && y + velocityY < railY ? railY - y : velocityY;
	}

	/** Whether {@code y} lies within the landing tolerance around the rail height. */
	public static boolean reachedRail(double y, double railY) {
		// Tolerance is 0.125 below the rail and 0.02 above it.
		return y >= railY - 0.125D && y <= railY + 0.02D;
	}

	/** Blends the position toward the rail with smoothstep weighting when within half
	 * a block of it; null when farther away or without a rail. */
	public static Vec3 smoothRailProjection(Vec3 position, Vec3 rail) {
		if (rail == null) return null;
		double distance = Math.abs(position.y - rail.y);
		if (distance >= 0.5D) return null;
		double t = Math.clamp(distance / 0.5D, 0.0D, 1.0D);
		// Smoothstep weight: a distance of 0 snaps fully to the rail, 0.25 gives weight 0.5, and
		// the weight falls to 0 at 0.5.
		double weight = 1.0D - t * t * (3.0D - 2.0D * t);
		return position.lerp(rail, weight);
	}

	private static boolean active(AbstractMinecart cart, String key) {
		// The key holds the expiry tick; once it is reached the key is removed, so later checks
		// fail fast.
		if (cart.level().isClientSide || !cart.getPersistentData().contains(key)) return false;
		if (cart.level().getGameTime() < cart.getPersistentData().getLong(key)) return true;
		cart.getPersistentData().remove(key);
		return false;
	}
}
