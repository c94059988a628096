/*
 * Holds the flamethrower's shared numbers and math. Fuel is stored as the damage of a single tank
 * item in the weapon's container component. The muzzle sits beside the player's view, and a cone
 * whose radius widens with distance up to RANGE is used to pick and test hit points. Flame
 * velocities come from a seed, and particle size and fade are computed from age. All methods are
 * static and keep no state.
 */
package net.mellanex.dwarfstyranny.gas;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Flamethrower {
	public static final int SHOT_INTERVAL = 4;
	public static final double RANGE = 7.0D;
	public static final double CONE_SLOPE = 0.22D;
	public static final double FLAME_SPEED = 0.42D;
	public static final int FRAMES = 8;
	public static final int FRAME_TICKS = 2;
	// Point at the end of the barrel.
	public static final Vec3 BARREL_END = new Vec3(0.5D, 3.5D / 16.0D, -0.25D);

	private Flamethrower() {}

	/**
	 * Returns the fraction of fuel left, from 0 to 1. An empty stack, or one with no max damage,
	 * reads 0. A tank with max damage 100 and damage 25 gives 75 / 100 = 0.75.
	 */
	public static float fuelFraction(ItemStack tank) {
		return tank.isEmpty() || tank.getMaxDamage() <= 0 ? 0.0F
				: Math.clamp(remainingFuel(tank) / (float) tank.getMaxDamage(), 0.0F, 1.0F);
	}

	public static ItemStack loadedTank(ItemStack weapon) {
		// Returns a copy of the first stored stack, or an empty stack when the component is
		// absent, so any edits must be written back with setLoadedTank.
		return weapon.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyOne();
	}

	public static void setLoadedTank(ItemStack weapon, ItemStack tank) {
		if (tank.isEmpty()) {
			weapon.remove(DataComponents.CONTAINER);
		} else {
			// One loaded tank is stored; its damage is the fuel spent.
			weapon.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(tank.copyWithCount(1))));
		}
	}

	public static float displayedFuel(ItemStack weapon) {
		return fuelFraction(loadedTank(weapon));
	}

	public static int remainingFuel(ItemStack tank) {
		return tank.isEmpty() ? 0 : Math.max(0, tank.getMaxDamage() - tank.getDamageValue());
	}

	/**
	 * Spends one unit of fuel and returns false only if the loaded tank is already dry. The unit
	 * that reaches max damage stores emptyTank instead of a fully damaged tank. With max damage
	 * 10, damage 9 becomes 10 and the tank is replaced.
	 */
	public static boolean consumeLoadedFuel(ItemStack weapon, ItemStack emptyTank) {
		ItemStack tank = loadedTank(weapon);
		if (remainingFuel(tank) <= 0) return false;
		int damage = tank.getDamageValue() + 1;
		if (damage >= tank.getMaxDamage()) {
			setLoadedTank(weapon, emptyTank);
		} else {
			tank.setDamageValue(damage);
			setLoadedTank(weapon, tank);
		}
		return true;
	}

	/**
	 * Starts at the eyes and moves 0.9 forward, 0.3 down and 0.3 toward the hand holding the item.
	 * The vector (z, 0, -x) points to the player's left, so the right-hand side uses the negative
	 * scale.
	 */
	public static Vec3 muzzle(Player player, InteractionHand hand) {
		Vec3 forward = player.getLookAngle();
		Vec3 right = new Vec3(forward.z, 0.0D, -forward.x).normalize();
		boolean rightSide = (player.getMainArm() == HumanoidArm.RIGHT)
				== (hand == InteractionHand.MAIN_HAND);
		return player.getEyePosition()
				.add(forward.scale(0.9D))
				.add(right.scale(rightSide ? -0.3D : 0.3D))
				.add(0.0D, -0.3D, 0.0D);
	}

	/**
	 * Picks the point of an entity box to test against the cone. The box centre is projected onto
	 * the aim line and clamped to 0..RANGE. That aim point is then clamped into the box, which
	 * gives the box point nearest the aim line at that depth.
	 */
	public static Vec3 coneTarget(Vec3 origin, Vec3 direction, AABB bounds) {
		double along = Math.clamp(bounds.getCenter().subtract(origin).dot(direction), 0.0D, RANGE);
		Vec3 cone = origin.add(direction.scale(along));
		return new Vec3(
				Math.clamp(cone.x, bounds.minX, bounds.maxX),
				Math.clamp(cone.y, bounds.minY, bounds.maxY),
				Math.clamp(cone.z, bounds.minZ, bounds.maxZ));
	}

	/**
	 * The point must lie 0..RANGE along direction, which must be unit length for along to be a
	 * distance. Its squared distance from the axis, |delta|² − along², must be within radius 0.12
	 * + along × 0.22. At 5 blocks out the radius is 1.22.
	 */
	public static boolean inCone(Vec3 origin, Vec3 direction, Vec3 point) {
		Vec3 delta = point.subtract(origin);
		double along = delta.dot(direction);
		if (along < 0.0D || along > RANGE) return false;
		double radius = 0.12D + along * CONE_SLOPE;
		return delta.lengthSqr() - along * along <= radius * radius;
	}

	/**
	 * Grows linearly from 0.015 at age 0 to 0.475 at age 16, then stays there.
	 */
	public static float particleSize(float age) {
		return 0.015F + 0.46F * Math.clamp(age / 16.0F, 0.0F, 1.0F);
	}

	/**
	 * The same seed and sequence always give the same velocity. The offset is drawn uniformly over
	 * a disc of radius CONE_SLOPE in the plane at right angles to direction, and the square root
	 * keeps the density even. When aiming straight up or down, the x axis is used as the side
	 * vector.
	 */
	public static Vec3 flameVelocity(Vec3 direction, long seed, int sequence) {
		RandomSource random = RandomSource.create(
				seed + sequence * -7046029254386353131L);
		Vec3 side = direction.cross(new Vec3(0.0D, 1.0D, 0.0D));
		if (side.lengthSqr() < 1.0E-3D) side = new Vec3(1.0D, 0.0D, 0.0D);
		Vec3 right = side.normalize();
		Vec3 up = right.cross(direction).normalize();
		double angle = random.nextDouble() * Math.PI * 2.0D;
		double spread = Math.sqrt(random.nextDouble()) * CONE_SLOPE;
		Vec3 blended = direction.add(right.scale(Math.cos(angle) * spread))
				.add(up.scale(Math.sin(angle) * spread)).normalize();
		return blended.scale(FLAME_SPEED);
	}

	/**
	 * Fades in over the first 2 ticks and out over the last 5 of a 16-tick life. At age 1 alpha is
	 * 0.5, and at age 13 it is 0.6.
	 */
	public static float particleAlpha(float age) {
		float life = 16.0F;
		return Math.clamp(age / 2.0F, 0.0F, 1.0F) * Math.clamp((life - age) / 5.0F, 0.0F, 1.0F);
	}
}
