/*
 * Holds the innkeeper's own clips as static AnimationDefinition constants built once at class
 * load, and aliases the villager's OnFire and Spawn. Its keyframes come from
 * VillagerDwarfAnimation's rot and rotation helpers, which are package-private, so this class has
 * to stay in the same package. Times are in seconds, so a clip's length × 20 gives ticks.
 */
package net.mellanex.dwarfstyranny.client.model.animations;

import static net.mellanex.dwarfstyranny.client.model.animations.VillagerDwarfAnimation.rot;
import static net.mellanex.dwarfstyranny.client.model.animations.VillagerDwarfAnimation.rotation;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Keyframe clips of the innkeeper and the skeleton innkeeper. The bones are the shared dwarf part
 * names (Dwarf, Torso, Head, left_arm, right_arm, left_leg, right_leg). Idle and Walk loop and the
 * idle break fills its 60-tick window; OnFire and Spawn are the villager's, and the sitting and
 * social clips come from VillagerDwarfAnimation too.
 */
public class InnkeeperDwarfAnimation {
	/**
	 * Idle lasts 2.5 s, or 50 ticks. At mid-cycle the torso and head tilt 3 degrees in opposite
	 * directions. Both arms stay pitched at -10 while their Z angle widens from 5 to 8, mirrored
	 * on the left. Every channel ends on its starting value, so the loop joins without a jump.
	 */
	public static final AnimationDefinition Idle = AnimationDefinition.Builder.withLength(2.5F).looping()
			.addAnimation("Torso", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(1.25F, -3.0F, 0.0F, 0.0F), rot(2.5F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("Head", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(1.25F, 3.0F, 0.0F, 0.0F), rot(2.5F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("right_arm", rotation(rot(0.0F, -10.0F, 0.0F, 5.0F), rot(1.25F, -10.0F, 0.0F, 8.0F), rot(2.5F, -10.0F, 0.0F, 5.0F)))
			.addAnimation("left_arm", rotation(rot(0.0F, -10.0F, 0.0F, -5.0F), rot(1.25F, -10.0F, 0.0F, -8.0F), rot(2.5F, -10.0F, 0.0F, -5.0F)))
			.build();

	/**
	 * The legs swing ±25 degrees where the villager's swing ±30. The torso yaws ±3 with the stride
	 * instead of the villager's body bob.
	 */
	public static final AnimationDefinition Walk = AnimationDefinition.Builder.withLength(1.0F).looping()
			.addAnimation("right_leg", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.25F, 25.0F, 0.0F, 0.0F), rot(0.5F, 0.0F, 0.0F, 0.0F), rot(0.75F, -25.0F, 0.0F, 0.0F), rot(1.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("left_leg", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.25F, -25.0F, 0.0F, 0.0F), rot(0.5F, 0.0F, 0.0F, 0.0F), rot(0.75F, 25.0F, 0.0F, 0.0F), rot(1.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("right_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.25F, -20.0F, 0.0F, 0.0F), rot(0.5F, 0.0F, 0.0F, 0.0F), rot(0.75F, 20.0F, 0.0F, 0.0F), rot(1.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("left_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.25F, 20.0F, 0.0F, 0.0F), rot(0.5F, 0.0F, 0.0F, 0.0F), rot(0.75F, -20.0F, 0.0F, 0.0F), rot(1.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("Torso", rotation(rot(0.0F, 0.0F, -3.0F, 0.0F), rot(0.5F, 0.0F, 3.0F, 0.0F), rot(1.0F, 0.0F, -3.0F, 0.0F)))
			.build();

	/**
	 * Wipes a mug with both hands.
	 */
	public static final AnimationDefinition Idle_Break_Innkeeper_1 = AnimationDefinition.Builder.withLength(3.0F)
			.addAnimation("right_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.6F, -60.0F, -20.0F, 0.0F), rot(1.0F, -60.0F, 10.0F, 0.0F), rot(1.4F, -60.0F, -20.0F, 0.0F), rot(1.8F, -60.0F, 10.0F, 0.0F), rot(2.4F, -60.0F, 0.0F, 0.0F), rot(3.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("left_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.6F, -55.0F, 20.0F, 0.0F), rot(2.4F, -55.0F, 20.0F, 0.0F), rot(3.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("Head", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.6F, 15.0F, 0.0F, 0.0F), rot(2.4F, 15.0F, 0.0F, 0.0F), rot(3.0F, 0.0F, 0.0F, 0.0F)))
			.build();

	/**
	 * This is a reference to the same object, so any change to the villager's clip also changes
	 * the innkeeper's.
	 */
	public static final AnimationDefinition OnFire = VillagerDwarfAnimation.OnFire;

	public static final AnimationDefinition Spawn = VillagerDwarfAnimation.Spawn;

	/**
	 * Only static constants; never instantiated.
	 */
	private InnkeeperDwarfAnimation() {
	}
}
