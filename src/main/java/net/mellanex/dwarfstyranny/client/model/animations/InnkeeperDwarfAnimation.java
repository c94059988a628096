package net.mellanex.dwarfstyranny.client.model.animations;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Keyframe clips of the innkeeper and the skeleton innkeeper. The bones are the shared dwarf part
 * names (Dwarf, Torso, Head, left_arm, right_arm, left_leg, right_leg); the sitting and social
 * clips come from VillagerDwarfAnimation. Idle, Walk and OnFire loop, the idle break fills its
 * 60-tick window and Spawn lasts the skeleton's 20 spawn ticks.
 */
public class InnkeeperDwarfAnimation {
	public static final AnimationDefinition Idle = AnimationDefinition.Builder.withLength(2.5F).looping()
			.addAnimation("Torso", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(1.25F, -3.0F, 0.0F, 0.0F), rot(2.5F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("Head", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(1.25F, 3.0F, 0.0F, 0.0F), rot(2.5F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("right_arm", rotation(rot(0.0F, -10.0F, 0.0F, 5.0F), rot(1.25F, -10.0F, 0.0F, 8.0F), rot(2.5F, -10.0F, 0.0F, 5.0F)))
			.addAnimation("left_arm", rotation(rot(0.0F, -10.0F, 0.0F, -5.0F), rot(1.25F, -10.0F, 0.0F, -8.0F), rot(2.5F, -10.0F, 0.0F, -5.0F)))
			.build();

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

	public static final AnimationDefinition OnFire = AnimationDefinition.Builder.withLength(1.0F).looping()
			.addAnimation("right_arm", rotation(rot(0.0F, -150.0F, 0.0F, 10.0F), rot(0.5F, -150.0F, 0.0F, 30.0F), rot(1.0F, -150.0F, 0.0F, 10.0F)))
			.addAnimation("left_arm", rotation(rot(0.0F, -150.0F, 0.0F, -30.0F), rot(0.5F, -150.0F, 0.0F, -10.0F), rot(1.0F, -150.0F, 0.0F, -30.0F)))
			.addAnimation("Head", rotation(rot(0.0F, -10.0F, -10.0F, 0.0F), rot(0.5F, -10.0F, 10.0F, 0.0F), rot(1.0F, -10.0F, -10.0F, 0.0F)))
			.build();

	/**
	 * Climbs out of the ground: the whole body starts 24 pixels under its feet.
	 */
	public static final AnimationDefinition Spawn = AnimationDefinition.Builder.withLength(1.0F)
			.addAnimation("Dwarf", position(pos(0.0F, 0.0F, -24.0F, 0.0F), pos(1.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("right_arm", rotation(rot(0.0F, -160.0F, 0.0F, 0.0F), rot(1.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("left_arm", rotation(rot(0.0F, -160.0F, 0.0F, 0.0F), rot(1.0F, 0.0F, 0.0F, 0.0F)))
			.build();

	private InnkeeperDwarfAnimation() {
	}

	/** A rotation keyframe; angles in degrees. */
	private static Keyframe rot(float time, float x, float y, float z) {
		return new Keyframe(time, KeyframeAnimations.degreeVec(x, y, z), AnimationChannel.Interpolations.LINEAR);
	}

	/** A position keyframe in pixels, Y pointing up as in Blockbench. */
	private static Keyframe pos(float time, float x, float y, float z) {
		return new Keyframe(time, KeyframeAnimations.posVec(x, y, z), AnimationChannel.Interpolations.LINEAR);
	}

	private static AnimationChannel rotation(Keyframe... keyframes) {
		return new AnimationChannel(AnimationChannel.Targets.ROTATION, keyframes);
	}

	private static AnimationChannel position(Keyframe... keyframes) {
		return new AnimationChannel(AnimationChannel.Targets.POSITION, keyframes);
	}
}
