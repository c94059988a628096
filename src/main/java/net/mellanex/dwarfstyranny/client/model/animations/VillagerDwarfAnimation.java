/*
 * Builds every shared dwarf clip once, at class load, as static AnimationDefinition constants,
 * using four small helpers at the bottom. rot and pos each make one linear keyframe, and rotation
 * and position wrap keyframes into a channel for a named bone. Times are in seconds, so length ×
 * 20 gives ticks, and looping clips end each channel on its starting value so the loop has no
 * seam. Sit_Idle starts and ends on Sit_down's final pose, and Sit_up starts from that pose, so
 * chaining down, idle and up never jumps.
 */
package net.mellanex.dwarfstyranny.client.model.animations;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Keyframe clips of the dwarves, shared by every dwarf model but the innkeeper pair, which take
 * only their sitting and social clips from here. The bones are the shared dwarf part names:
 * Dwarf, Torso, Head, left_arm, right_arm, left_leg and right_leg. The limbs keep the right_/left_
 * prefixes, because DwarfGuardRenderer mirrors Attack by swapping them.
 *
 * The lengths follow the entities' timings: Idle, Walk, OnFire and Sit_Idle loop; Attack fills its
 * 10-tick window; Smash and Summon last 20 ticks, the smash landing on tick 14; Spawn lasts 20
 * ticks; each idle break fills its 60-tick window and each social clip its 120-tick window; the
 * sitting transitions last 20 ticks and hold their last frame.
 */
public class VillagerDwarfAnimation {
	/**
	 * Idle is a 2-second, 40-tick breath. At 1 s the torso pitches 2 degrees, the head pitches -2
	 * and the arms open 3 degrees outward in Z, mirrored left and right. Everything then returns
	 * to zero.
	 */
	public static final AnimationDefinition Idle = AnimationDefinition.Builder.withLength(2.0F).looping()
			.addAnimation("Torso", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(1.0F, 2.0F, 0.0F, 0.0F), rot(2.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("Head", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(1.0F, -2.0F, 0.0F, 0.0F), rot(2.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("right_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(1.0F, 0.0F, 0.0F, 3.0F), rot(2.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("left_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(1.0F, 0.0F, 0.0F, -3.0F), rot(2.0F, 0.0F, 0.0F, 0.0F)))
			.build();

	/**
	 * Walk takes 20 ticks per stride pair. The legs swing ±30 degrees, opposite to each other, and
	 * each arm swings ±25, opposite to the leg on its own side. Dwarf rises half a pixel at 0.25 s
	 * and 0.75 s, once per step, so the body bobs twice per cycle.
	 */
	public static final AnimationDefinition Walk = AnimationDefinition.Builder.withLength(1.0F).looping()
			.addAnimation("right_leg", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.25F, 30.0F, 0.0F, 0.0F), rot(0.5F, 0.0F, 0.0F, 0.0F), rot(0.75F, -30.0F, 0.0F, 0.0F), rot(1.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("left_leg", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.25F, -30.0F, 0.0F, 0.0F), rot(0.5F, 0.0F, 0.0F, 0.0F), rot(0.75F, 30.0F, 0.0F, 0.0F), rot(1.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("right_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.25F, -25.0F, 0.0F, 0.0F), rot(0.5F, 0.0F, 0.0F, 0.0F), rot(0.75F, 25.0F, 0.0F, 0.0F), rot(1.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("left_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.25F, 25.0F, 0.0F, 0.0F), rot(0.5F, 0.0F, 0.0F, 0.0F), rot(0.75F, -25.0F, 0.0F, 0.0F), rot(1.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("Dwarf", position(pos(0.0F, 0.0F, 0.0F, 0.0F), pos(0.25F, 0.0F, 0.5F, 0.0F), pos(0.5F, 0.0F, 0.0F, 0.0F), pos(0.75F, 0.0F, 0.5F, 0.0F), pos(1.0F, 0.0F, 0.0F, 0.0F)))
			.build();

	/**
	 * Attack lasts 0.5 s, or 10 ticks, and moves only the right arm and the torso. The arm rises
	 * to -120 degrees by 0.15 s (tick 3), then swings through to +20 by 0.3 s (tick 6) while the
	 * torso yaws from -15 to 10. Both are back at zero at the end.
	 */
	public static final AnimationDefinition Attack = AnimationDefinition.Builder.withLength(0.5F)
			.addAnimation("right_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.15F, -120.0F, 0.0F, 10.0F), rot(0.3F, 20.0F, 0.0F, 0.0F), rot(0.5F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("Torso", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.15F, 0.0F, -15.0F, 0.0F), rot(0.3F, 5.0F, 10.0F, 0.0F), rot(0.5F, 0.0F, 0.0F, 0.0F)))
			.build();

	/**
	 * OnFire loops every second with both arms held overhead at -150 degrees. The right arm waves
	 * between 10 and 30 degrees in Z and the left between -30 and -10, so both turn the same way
	 * at the same time. The head holds -10 pitch and shakes ±10 in yaw.
	 */
	public static final AnimationDefinition OnFire = AnimationDefinition.Builder.withLength(1.0F).looping()
			.addAnimation("right_arm", rotation(rot(0.0F, -150.0F, 0.0F, 10.0F), rot(0.5F, -150.0F, 0.0F, 30.0F), rot(1.0F, -150.0F, 0.0F, 10.0F)))
			.addAnimation("left_arm", rotation(rot(0.0F, -150.0F, 0.0F, -30.0F), rot(0.5F, -150.0F, 0.0F, -10.0F), rot(1.0F, -150.0F, 0.0F, -30.0F)))
			.addAnimation("Head", rotation(rot(0.0F, -10.0F, -10.0F, 0.0F), rot(0.5F, -10.0F, 10.0F, 0.0F), rot(1.0F, -10.0F, -10.0F, 0.0F)))
			.build();

	/**
	 * In Smash both arms rise to -165 by 0.5 s (tick 10) while the torso leans back 15. In the
	 * next 0.2 s they fall to -30 and the torso pitches forward to 25, arriving at 0.7 × 20 = tick
	 * 14. They hold until tick 17 and return to zero by tick 20. With linear blending, at 0.6 s an
	 * arm is halfway, (-165 + -30) / 2 = -97.5 degrees.
	 */
	public static final AnimationDefinition Smash = AnimationDefinition.Builder.withLength(1.0F)
			.addAnimation("right_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.5F, -165.0F, 0.0F, 0.0F), rot(0.7F, -30.0F, 0.0F, 0.0F), rot(0.85F, -30.0F, 0.0F, 0.0F), rot(1.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("left_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.5F, -165.0F, 0.0F, 0.0F), rot(0.7F, -30.0F, 0.0F, 0.0F), rot(0.85F, -30.0F, 0.0F, 0.0F), rot(1.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("Torso", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.5F, -15.0F, 0.0F, 0.0F), rot(0.7F, 25.0F, 0.0F, 0.0F), rot(0.85F, 25.0F, 0.0F, 0.0F), rot(1.0F, 0.0F, 0.0F, 0.0F)))
			.build();

	/**
	 * Summon raises both arms to -170 with a ±20 spread and tips the head back 20 by tick 8. It
	 * holds that until tick 16, then drops everything to zero in the last 4 ticks.
	 */
	public static final AnimationDefinition Summon = AnimationDefinition.Builder.withLength(1.0F)
			.addAnimation("right_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.4F, -170.0F, 0.0F, 20.0F), rot(0.8F, -170.0F, 0.0F, 20.0F), rot(1.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("left_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.4F, -170.0F, 0.0F, -20.0F), rot(0.8F, -170.0F, 0.0F, -20.0F), rot(1.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("Head", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.4F, -20.0F, 0.0F, 0.0F), rot(0.8F, -20.0F, 0.0F, 0.0F), rot(1.0F, 0.0F, 0.0F, 0.0F)))
			.build();

	/**
	 * Climbs out of the ground: the whole body starts 24 pixels under its feet.
	 */
	public static final AnimationDefinition Spawn = AnimationDefinition.Builder.withLength(1.0F)
			.addAnimation("Dwarf", position(pos(0.0F, 0.0F, -24.0F, 0.0F), pos(1.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("right_arm", rotation(rot(0.0F, -160.0F, 0.0F, 0.0F), rot(1.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("left_arm", rotation(rot(0.0F, -160.0F, 0.0F, 0.0F), rot(1.0F, 0.0F, 0.0F, 0.0F)))
			.build();

	/**
	 * Scratches its head.
	 */
	public static final AnimationDefinition Idle_Break_1 = AnimationDefinition.Builder.withLength(3.0F)
			.addAnimation("right_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.6F, -150.0F, 0.0F, -10.0F), rot(1.2F, -140.0F, 0.0F, -20.0F), rot(1.8F, -150.0F, 0.0F, -10.0F), rot(2.4F, -140.0F, 0.0F, -20.0F), rot(3.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("Head", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.6F, 10.0F, 0.0F, 10.0F), rot(2.4F, 10.0F, 0.0F, 10.0F), rot(3.0F, 0.0F, 0.0F, 0.0F)))
			.build();

	/**
	 * Stretches both arms up.
	 */
	public static final AnimationDefinition Idle_Break_2 = AnimationDefinition.Builder.withLength(3.0F)
			.addAnimation("right_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(1.0F, -170.0F, 0.0F, 15.0F), rot(2.0F, -170.0F, 0.0F, 15.0F), rot(3.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("left_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(1.0F, -170.0F, 0.0F, -15.0F), rot(2.0F, -170.0F, 0.0F, -15.0F), rot(3.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("Torso", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(1.0F, -8.0F, 0.0F, 0.0F), rot(2.0F, -8.0F, 0.0F, 0.0F), rot(3.0F, 0.0F, 0.0F, 0.0F)))
			.build();

	/**
	 * Looks around.
	 */
	public static final AnimationDefinition Idle_Break_3 = AnimationDefinition.Builder.withLength(3.0F)
			.addAnimation("Head", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.8F, 0.0F, 40.0F, 0.0F), rot(1.8F, 0.0F, -40.0F, 0.0F), rot(2.6F, 0.0F, 0.0F, 0.0F), rot(3.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("Torso", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.8F, 0.0F, 10.0F, 0.0F), rot(1.8F, 0.0F, -10.0F, 0.0F), rot(2.6F, 0.0F, 0.0F, 0.0F), rot(3.0F, 0.0F, 0.0F, 0.0F)))
			.build();

	/**
	 * Stamps twice.
	 */
	public static final AnimationDefinition Idle_Break_4 = AnimationDefinition.Builder.withLength(3.0F)
			.addAnimation("right_leg", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.6F, -35.0F, 0.0F, 0.0F), rot(0.8F, 0.0F, 0.0F, 0.0F), rot(1.6F, 0.0F, 0.0F, 0.0F), rot(2.0F, -35.0F, 0.0F, 0.0F), rot(2.2F, 0.0F, 0.0F, 0.0F), rot(3.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("Torso", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.6F, 5.0F, 0.0F, 0.0F), rot(0.8F, 0.0F, 0.0F, 0.0F), rot(1.6F, 0.0F, 0.0F, 0.0F), rot(2.0F, 5.0F, 0.0F, 0.0F), rot(2.2F, 0.0F, 0.0F, 0.0F), rot(3.0F, 0.0F, 0.0F, 0.0F)))
			.build();

	/**
	 * Yawns, a hand before the mouth.
	 */
	public static final AnimationDefinition Idle_Break_5 = AnimationDefinition.Builder.withLength(3.0F)
			.addAnimation("Head", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(1.0F, -25.0F, 0.0F, 0.0F), rot(2.0F, -25.0F, 0.0F, 0.0F), rot(3.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("left_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(1.0F, -120.0F, 0.0F, 20.0F), rot(2.0F, -120.0F, 0.0F, 20.0F), rot(3.0F, 0.0F, 0.0F, 0.0F)))
			.build();

	/**
	 * The king raises his right arm and his chin.
	 */
	public static final AnimationDefinition Idle_Break_King_1 = AnimationDefinition.Builder.withLength(3.0F)
			.addAnimation("right_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.8F, -140.0F, 0.0F, 0.0F), rot(2.2F, -140.0F, 0.0F, 0.0F), rot(3.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("Head", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.8F, -15.0F, 0.0F, 0.0F), rot(2.2F, -15.0F, 0.0F, 0.0F), rot(3.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("Torso", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.8F, -5.0F, 0.0F, 0.0F), rot(2.2F, -5.0F, 0.0F, 0.0F), rot(3.0F, 0.0F, 0.0F, 0.0F)))
			.build();

	/**
	 * The jeweler holds something up to his eye.
	 */
	public static final AnimationDefinition Idle_Break_Jeweler_1 = AnimationDefinition.Builder.withLength(3.0F)
			.addAnimation("right_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.6F, -80.0F, -20.0F, 0.0F), rot(2.4F, -80.0F, -20.0F, 0.0F), rot(3.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("Head", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.6F, 20.0F, -10.0F, 0.0F), rot(2.4F, 20.0F, -10.0F, 0.0F), rot(3.0F, 0.0F, 0.0F, 0.0F)))
			.build();

	/**
	 * The jeweler polishes with both hands.
	 */
	public static final AnimationDefinition Idle_Break_Jeweler_2 = AnimationDefinition.Builder.withLength(3.0F)
			.addAnimation("right_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.6F, -70.0F, -15.0F, 0.0F), rot(1.0F, -70.0F, 15.0F, 0.0F), rot(1.4F, -70.0F, -15.0F, 0.0F), rot(1.8F, -70.0F, 15.0F, 0.0F), rot(2.4F, -70.0F, 0.0F, 0.0F), rot(3.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("left_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.6F, -60.0F, 15.0F, 0.0F), rot(2.4F, -60.0F, 15.0F, 0.0F), rot(3.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("Head", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.6F, 20.0F, 0.0F, 0.0F), rot(2.4F, 20.0F, 0.0F, 0.0F), rot(3.0F, 0.0F, 0.0F, 0.0F)))
			.build();

	/**
	 * Sits down on the ground and holds the seated pose.
	 */
	public static final AnimationDefinition Sit_down = AnimationDefinition.Builder.withLength(1.0F)
			.addAnimation("Dwarf", position(pos(0.0F, 0.0F, 0.0F, 0.0F), pos(1.0F, 0.0F, -8.0F, 0.0F)))
			.addAnimation("right_leg", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(1.0F, -85.0F, 10.0F, 0.0F)))
			.addAnimation("left_leg", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(1.0F, -85.0F, -10.0F, 0.0F)))
			.addAnimation("right_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(1.0F, -20.0F, 0.0F, 0.0F)))
			.addAnimation("left_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(1.0F, -20.0F, 0.0F, 0.0F)))
			.build();

	/**
	 * The seated pose of Sit_down, breathing.
	 */
	public static final AnimationDefinition Sit_Idle = AnimationDefinition.Builder.withLength(2.0F).looping()
			.addAnimation("Dwarf", position(pos(0.0F, 0.0F, -8.0F, 0.0F), pos(2.0F, 0.0F, -8.0F, 0.0F)))
			.addAnimation("right_leg", rotation(rot(0.0F, -85.0F, 10.0F, 0.0F), rot(2.0F, -85.0F, 10.0F, 0.0F)))
			.addAnimation("left_leg", rotation(rot(0.0F, -85.0F, -10.0F, 0.0F), rot(2.0F, -85.0F, -10.0F, 0.0F)))
			.addAnimation("right_arm", rotation(rot(0.0F, -20.0F, 0.0F, 0.0F), rot(2.0F, -20.0F, 0.0F, 0.0F)))
			.addAnimation("left_arm", rotation(rot(0.0F, -20.0F, 0.0F, 0.0F), rot(2.0F, -20.0F, 0.0F, 0.0F)))
			.addAnimation("Torso", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(1.0F, 3.0F, 0.0F, 0.0F), rot(2.0F, 0.0F, 0.0F, 0.0F)))
			.build();

	/**
	 * Stands up from the seated pose of Sit_down.
	 */
	public static final AnimationDefinition Sit_up = AnimationDefinition.Builder.withLength(1.0F)
			.addAnimation("Dwarf", position(pos(0.0F, 0.0F, -8.0F, 0.0F), pos(1.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("right_leg", rotation(rot(0.0F, -85.0F, 10.0F, 0.0F), rot(1.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("left_leg", rotation(rot(0.0F, -85.0F, -10.0F, 0.0F), rot(1.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("right_arm", rotation(rot(0.0F, -20.0F, 0.0F, 0.0F), rot(1.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("left_arm", rotation(rot(0.0F, -20.0F, 0.0F, 0.0F), rot(1.0F, 0.0F, 0.0F, 0.0F)))
			.build();

	/**
	 * The speaking side of a conversation: gestures with the right hand.
	 */
	public static final AnimationDefinition Interact_1_A = AnimationDefinition.Builder.withLength(6.0F)
			.addAnimation("right_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(1.0F, -60.0F, 20.0F, 0.0F), rot(2.0F, -40.0F, -10.0F, 0.0F), rot(3.0F, -70.0F, 20.0F, 0.0F), rot(4.0F, -40.0F, -10.0F, 0.0F), rot(5.0F, -60.0F, 20.0F, 0.0F), rot(6.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("Head", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(1.5F, -5.0F, 5.0F, 0.0F), rot(3.0F, 0.0F, -5.0F, 0.0F), rot(4.5F, -5.0F, 5.0F, 0.0F), rot(6.0F, 0.0F, 0.0F, 0.0F)))
			.build();

	/**
	 * The listening side of a conversation: nods, a hand at the beard.
	 */
	public static final AnimationDefinition Interact_1_B = AnimationDefinition.Builder.withLength(6.0F)
			.addAnimation("Head", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(1.0F, 10.0F, 0.0F, 0.0F), rot(1.5F, 0.0F, 0.0F, 0.0F), rot(2.0F, 10.0F, 0.0F, 0.0F), rot(2.5F, 0.0F, 0.0F, 0.0F), rot(4.0F, 10.0F, 0.0F, 0.0F), rot(4.5F, 0.0F, 0.0F, 0.0F), rot(6.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("left_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(1.0F, -90.0F, 0.0F, 25.0F), rot(5.0F, -90.0F, 0.0F, 25.0F), rot(6.0F, 0.0F, 0.0F, 0.0F)))
			.build();

	/**
	 * Only static constants and helpers; never instantiated.
	 */
	private VillagerDwarfAnimation() {
	}

	/** A rotation keyframe; angles in degrees. The dwarf and golem mole clips build on these helpers. */
	static Keyframe rot(float time, float x, float y, float z) {
		// degreeVec converts the degrees into the radians that part rotations use, so every clip
		// can be written in degrees; Sit_down's -85 on the legs becomes about -1.48 radians.
		// LINEAR gives a straight ramp between neighbouring keyframes, with a sudden change of
		// speed at each one.
		return new Keyframe(time, KeyframeAnimations.degreeVec(x, y, z), AnimationChannel.Interpolations.LINEAR);
	}

	/** A position keyframe in pixels, Y pointing up as in Blockbench. */
	static Keyframe pos(float time, float x, float y, float z) {
		// posVec flips Y into model space, where Y grows downward, so a positive Y here moves a
		// bone up. Walk's 0.5 lifts Dwarf, and the sitting clips' -8 lowers it 8 pixels.
		return new Keyframe(time, KeyframeAnimations.posVec(x, y, z), AnimationChannel.Interpolations.LINEAR);
	}

	/**
	 * Keyframes must come in ascending time, as every clip here passes them, because the channel
	 * is sampled by searching its keyframes by time. The values are offsets added to the bone's
	 * current rotation, not absolute angles.
	 */
	static AnimationChannel rotation(Keyframe... keyframes) {
		return new AnimationChannel(AnimationChannel.Targets.ROTATION, keyframes);
	}

	/**
	 * POSITION channels add their offsets to the bone's pivot, so a bone's children travel with
	 * it. The clips here move only Dwarf this way.
	 */
	static AnimationChannel position(Keyframe... keyframes) {
		return new AnimationChannel(AnimationChannel.Targets.POSITION, keyframes);
	}
}
