/*
 * Builds every clip once, when the class loads, as a static AnimationDefinition from the
 * pos/position and rot/rotation helpers of VillagerDwarfAnimation. The first value of each
 * keyframe is its time in seconds, and each clip's last keyframe sits at its withLength, so a clip
 * ends exactly on its final pose. Spawn, attack1, attack2 and collect end at all-zero values, and
 * mine's first and last keyframes are equal, so a finished or looping clip meets the base pose
 * without a jump. Sit_up starts from exactly the values Sit_down ends on, such as Dwarf at -3 and
 * RightLeg at -80/10, so standing up continues from the held seated pose.
 */
package net.mellanex.dwarfstyranny.client.model.animations;

import static net.mellanex.dwarfstyranny.client.model.animations.VillagerDwarfAnimation.pos;
import static net.mellanex.dwarfstyranny.client.model.animations.VillagerDwarfAnimation.position;
import static net.mellanex.dwarfstyranny.client.model.animations.VillagerDwarfAnimation.rot;
import static net.mellanex.dwarfstyranny.client.model.animations.VillagerDwarfAnimation.rotation;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Keyframe clips of the golem mole, on the bones of Modelgolem_mole. GolemMoleRenderer plays them
 * as layers over its own procedural walk and idle:
 * Spawn covers the 20 spawn ticks; mine loops while mining; attack1 and attack2 play at 1.1 times
 * speed inside a 10-tick action, so they last 0.55 s; collect fills its 10-tick action; Sit_down
 * and Sit_up are clamped, so each holds its last frame; of off only the pose at time 0 is used.
 */
public class golem_moleAnimation {
	/**
	 * Digs itself out of the ground.
	 */
	public static final AnimationDefinition Spawn = AnimationDefinition.Builder.withLength(1.0F)
			.addAnimation("Dwarf", position(pos(0.0F, 0.0F, -14.0F, 0.0F), pos(0.8F, 0.0F, 0.0F, 0.0F), pos(1.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("right_arm", rotation(rot(0.0F, -150.0F, 0.0F, 0.0F), rot(0.8F, -60.0F, 0.0F, 0.0F), rot(1.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("left_arm", rotation(rot(0.0F, -150.0F, 0.0F, 0.0F), rot(0.8F, -60.0F, 0.0F, 0.0F), rot(1.0F, 0.0F, 0.0F, 0.0F)))
			.build();

	/**
	 * Both drills hammer forward in turn; the renderer spins them on top.
	 */
	public static final AnimationDefinition mine = AnimationDefinition.Builder.withLength(1.0F).looping()
			.addAnimation("right_arm", rotation(rot(0.0F, -60.0F, 0.0F, 0.0F), rot(0.5F, -85.0F, 0.0F, 0.0F), rot(1.0F, -60.0F, 0.0F, 0.0F)))
			.addAnimation("left_arm", rotation(rot(0.0F, -85.0F, 0.0F, 0.0F), rot(0.5F, -60.0F, 0.0F, 0.0F), rot(1.0F, -85.0F, 0.0F, 0.0F)))
			.addAnimation("Body", rotation(rot(0.0F, 10.0F, 0.0F, 0.0F), rot(0.5F, 12.0F, 0.0F, 0.0F), rot(1.0F, 10.0F, 0.0F, 0.0F)))
			.build();

	/**
	 * A blow with the right drill.
	 */
	public static final AnimationDefinition attack1 = AnimationDefinition.Builder.withLength(0.55F)
			.addAnimation("right_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.2F, -100.0F, 0.0F, 0.0F), rot(0.35F, 10.0F, 0.0F, 0.0F), rot(0.55F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("Body", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.2F, -5.0F, 15.0F, 0.0F), rot(0.35F, 10.0F, -10.0F, 0.0F), rot(0.55F, 0.0F, 0.0F, 0.0F)))
			.build();

	/**
	 * A blow with the left drill.
	 */
	public static final AnimationDefinition attack2 = AnimationDefinition.Builder.withLength(0.55F)
			.addAnimation("left_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.2F, -100.0F, 0.0F, 0.0F), rot(0.35F, 10.0F, 0.0F, 0.0F), rot(0.55F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("Body", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.2F, -5.0F, -15.0F, 0.0F), rot(0.35F, 10.0F, 10.0F, 0.0F), rot(0.55F, 0.0F, 0.0F, 0.0F)))
			.build();

	/**
	 * Bends down and scoops with both claws.
	 */
	public static final AnimationDefinition collect = AnimationDefinition.Builder.withLength(0.5F)
			.addAnimation("Body", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.25F, 25.0F, 0.0F, 0.0F), rot(0.5F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("right_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.25F, -45.0F, 0.0F, 0.0F), rot(0.5F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("left_arm", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.25F, -45.0F, 0.0F, 0.0F), rot(0.5F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("right_claw_1", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.25F, 0.0F, 0.0F, -30.0F), rot(0.5F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("right_claw_2", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(0.25F, 0.0F, 0.0F, 30.0F), rot(0.5F, 0.0F, 0.0F, 0.0F)))
			.build();

	/**
	 * Sits down beside its owner and holds the seated pose.
	 */
	public static final AnimationDefinition Sit_down = AnimationDefinition.Builder.withLength(1.0F)
			.addAnimation("Dwarf", position(pos(0.0F, 0.0F, 0.0F, 0.0F), pos(1.0F, 0.0F, -3.0F, 0.0F)))
			.addAnimation("RightLeg", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(1.0F, -80.0F, 10.0F, 0.0F)))
			.addAnimation("LeftLeg", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(1.0F, -80.0F, -10.0F, 0.0F)))
			.addAnimation("Body", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(1.0F, 10.0F, 0.0F, 0.0F)))
			.addAnimation("head", rotation(rot(0.0F, 0.0F, 0.0F, 0.0F), rot(1.0F, -10.0F, 0.0F, 0.0F)))
			.build();

	/**
	 * Stands up from the seated pose of Sit_down.
	 */
	public static final AnimationDefinition Sit_up = AnimationDefinition.Builder.withLength(1.0F)
			.addAnimation("Dwarf", position(pos(0.0F, 0.0F, -3.0F, 0.0F), pos(1.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("RightLeg", rotation(rot(0.0F, -80.0F, 10.0F, 0.0F), rot(1.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("LeftLeg", rotation(rot(0.0F, -80.0F, -10.0F, 0.0F), rot(1.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("Body", rotation(rot(0.0F, 10.0F, 0.0F, 0.0F), rot(1.0F, 0.0F, 0.0F, 0.0F)))
			.addAnimation("head", rotation(rot(0.0F, -10.0F, 0.0F, 0.0F), rot(1.0F, 0.0F, 0.0F, 0.0F)))
			.build();

	/**
	 * Switched off: slumped forward, arms hanging. Only the time-0 keyframes are read.
	 */
	public static final AnimationDefinition off = AnimationDefinition.Builder.withLength(0.0F)
			.addAnimation("Dwarf", position(pos(0.0F, 0.0F, -1.0F, 0.0F)))
			.addAnimation("Body", rotation(rot(0.0F, 30.0F, 0.0F, 0.0F)))
			.addAnimation("head", rotation(rot(0.0F, 25.0F, 0.0F, 0.0F)))
			.addAnimation("right_arm", rotation(rot(0.0F, -25.0F, 0.0F, 10.0F)))
			.addAnimation("left_arm", rotation(rot(0.0F, -25.0F, 0.0F, -10.0F)))
			.build();

	/**
	 * Holds only constants, so it is never instantiated; the clips are read through the static
	 * fields.
	 */
	private golem_moleAnimation() {
	}
}
