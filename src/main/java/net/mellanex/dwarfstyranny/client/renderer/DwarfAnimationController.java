/*
 * Poses a dwarf model each frame by resetting every part and then either playing the spawn
 * animation alone or layering idle, walk, an optional attack, overlays and a caller's own posing
 * step. For a DwarfIdleMob it then layers reputation gestures, sit/rest phases, idle breaks or
 * social interactions on top of that base pose. It does this by capturing the base pose, replaying
 * the special animation and lerping between the two. A weakly keyed per-entity Transition keeps
 * the last blended pose, so leaving a rest or idle break fades back over four ticks instead of
 * snapping. The with/add methods configure tracks and return this for chaining at model
 * construction.
 */
package net.mellanex.dwarfstyranny.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.Entity;
import net.mellanex.dwarfstyranny.client.model.animations.VillagerDwarfAnimation;
import net.mellanex.dwarfstyranny.entity.DwarfIdleMob;
import net.mellanex.dwarfstyranny.entity.DwarfReputationSocialGoal;
import net.mellanex.dwarfstyranny.gemrequest.DwarfGemRequestSystem;

/** Shared blending, spawn playback, idle breaks, and overlays for dwarf models. */
public final class DwarfAnimationController<E extends Entity> extends HierarchicalModel<E> {
	/**
	 * Ticks over which idle breaks and social animations ease in at the start and out before their
	 * duration ends.
	 */
	private static final float BLEND_IN_TICKS = 8;
	private static final float BLEND_OUT_TICKS = 8;
	/**
	 * Ticks used to fade from the last special pose back to the normal pose after one stops.
	 */
	private static final float INTERRUPT_BLEND_TICKS = 4;

	@FunctionalInterface
	public interface SpawnCondition<E extends Entity> {
		boolean test(E entity, float ageInTicks);
	}

	private record Track<E extends Entity>(Function<E, AnimationState> state, AnimationDefinition animation) {
	}

	private record SpawnTrack<E extends Entity>(SpawnCondition<E> condition, Function<E, AnimationState> state, AnimationDefinition animation) {
	}

	/**
	 * Per-entity blend memory: pose is the last output pose, lastAge the ageInTicks it was written
	 * at, and exitAge stays NaN while a special animation is active. restToken and phasePose
	 * record the start pose of the current rest sequence.
	 */
	private static final class Transition {
		private final float[] pose;
		private float lastAge;
		private float exitAge = Float.NaN;
		private long restToken;
		private float[] phasePose;

		private Transition(int size) {
			pose = new float[size];
		}
	}

	private final ModelPart root;
	/**
	 * Part order is fixed here; capturePose and blendFrom rely on it to index the
	 * 9-floats-per-part arrays.
	 */
	private final List<ModelPart> parts;
	private final Track<E> idle;
	private final AnimationDefinition walk;
	private final List<Track<E>> overlays = new ArrayList<>();
	/**
	 * Weak keys let entries disappear once an entity is no longer referenced elsewhere.
	 */
	private final Map<E, Transition> transitions = new WeakHashMap<>();
	/**
	 * Scratch buffer shared by every entity this controller poses; each use overwrites it before
	 * reading.
	 */
	private final float[] normalPose;
	private AnimationDefinition[] idleBreakAnimations = {
		VillagerDwarfAnimation.Idle_Break_1,
		VillagerDwarfAnimation.Idle_Break_2,
		VillagerDwarfAnimation.Idle_Break_3,
		VillagerDwarfAnimation.Idle_Break_4,
		VillagerDwarfAnimation.Idle_Break_5
	};
	private SpawnTrack<E> spawn;
	private Track<E> attack;

	public DwarfAnimationController(ModelPart root, AnimationDefinition idleAnimation, AnimationDefinition walkAnimation,
		Function<E, AnimationState> idleState) {
		this.root = root;
		this.parts = root.getAllParts().toList();
		this.normalPose = new float[parts.size() * 9];
		this.idle = new Track<>(idleState, idleAnimation);
		this.walk = walkAnimation;
	}

	/** Sets the idle-break animations (one to five) used by this dwarf's model. */
	public DwarfAnimationController<E> withIdleBreaks(AnimationDefinition... animations) {
		// Accepts one to five entries, rejects null elements, and copies the array so later
		// changes by the caller have no effect.
		if (animations.length < 1 || animations.length > 5) {
			throw new IllegalArgumentException("Expected between 1 and 5 idle break animations");
		}
		for (AnimationDefinition animation : animations) {
			Objects.requireNonNull(animation, "Idle break animation");
		}
		idleBreakAnimations = animations.clone();
		return this;
	}

	public DwarfAnimationController<E> withSpawn(SpawnCondition<E> condition, Function<E, AnimationState> state, AnimationDefinition animation) {
		spawn = new SpawnTrack<>(condition, state, animation);
		return this;
	}

	public DwarfAnimationController<E> withAttack(Function<E, AnimationState> state, AnimationDefinition animation) {
		attack = new Track<>(state, animation);
		return this;
	}

	public DwarfAnimationController<E> addOverlay(Function<E, AnimationState> state, AnimationDefinition animation) {
		overlays.add(new Track<>(state, animation));
		return this;
	}

	@Override
	public ModelPart root() {
		return root;
	}

	@Override
	public void setupAnim(E entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, null);
	}

	public void setupAnim(E entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch,
		Runnable normalPoseSetup) {
		// Parts keep their values between frames and animations add onto them, so everything goes
		// back to the default pose first.
		root.getAllParts().forEach(ModelPart::resetPose);
		if (spawn != null && spawn.condition().test(entity, ageInTicks)) {
			// The spawn animation plays exclusively and clears any pending fade so nothing blends
			// over it.
			transitions.remove(entity);
			animate(spawn.state().apply(entity), spawn.animation(), ageInTicks, 1f);
			return;
		}

		animate(idle.state().apply(entity), idle.animation(), ageInTicks, 1f);
		animateWalk(walk, limbSwing, limbSwingAmount, 4f, 4f);
		if (attack != null) {
			animate(attack.state().apply(entity), attack.animation(), ageInTicks, 1f);
		}
		for (Track<E> overlay : overlays) {
			animate(overlay.state().apply(entity), overlay.animation(), ageInTicks, 1f);
		}
		// Runs after the shared animations, so anything it sets becomes part of the normal pose
		// captured below.
		if (normalPoseSetup != null) {
			normalPoseSetup.run();
		}

		if (!(entity instanceof DwarfIdleMob dwarf)) {
			return;
		}
		if (dwarf.getReputationGesture() != 0 && dwarf.isAlive() && dwarf.hurtTime == 0 && !dwarf.isOnFire()) {
			transitions.remove(entity);
			// ageInTicks minus tickCount is the partial tick, letting the gesture age move
			// smoothly between ticks.
			float age = dwarf.getReputationGestureAge(ageInTicks - entity.tickCount);
			// Eases in over 6 ticks and out over the 6 before age 40; age 3 gives 0.5 × 1 = 0.5.
			float weight = smoothStep(age / 6f) * smoothStep((40f - age) / 6f);
			ModelPart torso = root.getChild("Dwarf").getChild("Torso");
			if (dwarf.getReputationGesture() == DwarfGemRequestSystem.EAT_GEM) {
				ModelPart arm = torso.getChild("left_arm");
				float chew = (float) Math.sin(age * 1.4f);
				// Adding (target - current) × weight lerps the arm toward about -1.65 rad, with a
				// small chewing wobble.
				arm.xRot += (-1.65f + chew * 0.07f - arm.xRot) * weight;
				arm.yRot += 0.35f * weight;
				arm.zRot -= 0.25f * weight;
				torso.getChild("Head").xRot += (0.12f + chew * 0.04f) * weight;
				ModelPart head = torso.getChild("Head");
				head.yRot += (0.3f - head.yRot) * weight;
			} else if (dwarf.getReputationGesture() == DwarfGemRequestSystem.PRESENT_REWARD) {
				ModelPart arm = torso.getChild("left_arm");
				// This gesture only eases in; the toss moves the arm target from -0.85 to -1.55
				// rad between ages 19 and 25.
				float presentWeight = smoothStep(age / 5f);
				float toss = smoothStep((age - 19f) / 6f);
				arm.xRot += (-0.85f - toss * 0.7f - arm.xRot) * presentWeight;
				arm.zRot -= 0.15f * presentWeight;
			} else if (dwarf.getReputationGesture() == DwarfReputationSocialGoal.SPIT) {
				// Head pitch follows half a sine over 28 ticks, peaking at 0.65 rad at age 14.
				torso.getChild("Head").xRot += (float) Math.sin(Math.min(1f, age / 28f) * Math.PI) * 0.65f;
			} else {
				ModelPart arm = torso.getChild("left_arm");
				// A wave lifts the arm to -2.1 rad and swings its roll between 0 and 0.6; any
				// other gesture holds it at -0.85 with a fixed -0.15 roll.
				float raised = dwarf.getReputationGesture() == DwarfReputationSocialGoal.WAVE ? -2.1f : -0.85f;
				arm.xRot += (raised - arm.xRot) * weight;
				arm.zRot += (dwarf.getReputationGesture() == DwarfReputationSocialGoal.WAVE
					? 0.3f + (float) Math.sin(age * 0.65f) * 0.3f
					: -0.15f) * weight;
			}
			return;
		}
		// A started attack or overlay counts as a priority animation and blocks the rest and
		// idle-break layers below, while still playing as normal.
		boolean priorityAnimation = attack != null && attack.state().apply(entity).isStarted();
		for (Track<E> overlay : overlays) {
			priorityAnimation |= overlay.state().apply(entity).isStarted();
		}

		int restPhase = dwarf.getRestPhase();
		if (!priorityAnimation && restPhase != 0 && dwarf.restAnimationState.isStarted() && dwarf.isAlive()) {
			// Records the base pose so the sit-up phase can blend back into it.
			capturePose(normalPose);
			Transition transition = transitions.computeIfAbsent(entity, ignored -> {
				Transition created = new Transition(normalPose.length);
				// A new entry starts from the normal pose, so the first rest sequence blends in
				// from it.
				System.arraycopy(normalPose, 0, created.pose, 0, normalPose.length);
				return created;
			});
			// When the entity reports a different rest token, the last output pose becomes the
			// fixed start pose for blending into the new animation.
			if (transition.restToken != dwarf.getRestToken()) {
				transition.phasePose = transition.pose.clone();
				transition.restToken = dwarf.getRestToken();
			}
			parts.forEach(ModelPart::resetPose);
			animate(dwarf.restAnimationState,
				restPhase == 1 ? VillagerDwarfAnimation.Sit_down
					: restPhase == 2 ? VillagerDwarfAnimation.Sit_Idle : VillagerDwarfAnimation.Sit_up,
				ageInTicks, 1f);
			float elapsed = dwarf.getRestAge(ageInTicks - entity.tickCount);
			// Weight 0 at elapsed 0 shows the old pose in full, elapsed 2 gives 0.5, and by 4
			// ticks only the sit animation remains.
			blendFrom(transition.phasePose, smoothStep(elapsed / 4f));
			if (restPhase == 3) {
				// While standing up, the last 4 ticks before SIT_TRANSITION_TICKS blend toward the
				// live normal pose, reaching it fully at the end.
				blendFrom(normalPose, smoothStep((DwarfIdleMob.SIT_TRANSITION_TICKS - elapsed) / 4f));
			}
			capturePose(transition.pose);
			transition.lastAge = ageInTicks;
			// NaN marks the special animation as still running, so the fade-out below has not
			// begun.
			transition.exitAge = Float.NaN;
			return;
		}

		int active = dwarf.getActiveIdleBreak();
		int socialRole = dwarf.getSocialRole();
		// A nonzero social role uses the social state and duration; otherwise the active
		// idle-break index picks a state, which may be null.
		AnimationState state = socialRole != 0 ? dwarf.socialAnimationState : dwarf.getIdleBreakAnimationState(active);
		int duration = socialRole != 0 ? DwarfIdleMob.SOCIAL_DURATION : DwarfIdleMob.IDLE_BREAK_DURATION;
		if (!priorityAnimation && state != null && state.isStarted()) {
			capturePose(normalPose);
			parts.forEach(ModelPart::resetPose);
			animate(state,
				socialRole == 1 ? VillagerDwarfAnimation.Interact_1_A
					: socialRole == 2 ? VillagerDwarfAnimation.Interact_1_B
					: getIdleBreakAnimation(active), ageInTicks, 1f);
			// Accumulated time is in milliseconds, and dividing by 50 converts it to ticks.
			float elapsed = state.getAccumulatedTime() / 50f;
			float weight = smoothStep(elapsed / BLEND_IN_TICKS) * smoothStep((duration - elapsed) / BLEND_OUT_TICKS);
			blendFrom(normalPose, weight);
			// A fresh entry may start zeroed because capturePose fills it on the next line.
			Transition transition = transitions.computeIfAbsent(entity, ignored -> new Transition(normalPose.length));
			capturePose(transition.pose);
			transition.lastAge = ageInTicks;
			transition.exitAge = Float.NaN;
			return;
		}

		Transition transition = transitions.get(entity);
		if (transition == null) {
			return;
		}
		// On the first frame after the special animation stops, the fade starts from the age of
		// its last blended frame.
		if (Float.isNaN(transition.exitAge)) {
			transition.exitAge = transition.lastAge;
		}
		float elapsed = ageInTicks - transition.exitAge;
		// A negative elapsed time or a finished fade drops the entry; for example lastAge 100 and
		// now 102 give elapsed 2 and weight 0.5.
		if (elapsed < 0 || elapsed >= INTERRUPT_BLEND_TICKS) {
			transitions.remove(entity);
			return;
		}
		blendFrom(transition.pose, smoothStep(elapsed / INTERRUPT_BLEND_TICKS));
	}

	/**
	 * Variants are 1-based, so variant 3 maps to index 2; 0 or anything beyond the configured
	 * count throws.
	 */
	private AnimationDefinition getIdleBreakAnimation(int variant) {
		if (variant >= 1 && variant <= idleBreakAnimations.length) {
			return idleBreakAnimations[variant - 1];
		}
		throw new IllegalArgumentException("Unknown idle break: " + variant);
	}

	/**
	 * Clamps to [0, 1] and applies 3t² − 2t³, so 0.5 maps to 0.5 and 0.25 to 0.15625.
	 */
	private static float smoothStep(float value) {
		float t = Math.max(0, Math.min(1, value));
		return t * t * (3 - 2 * t);
	}

	private static float lerp(float from, float to, float weight) {
		return from + (to - from) * weight;
	}

	/**
	 * Java's % keeps the dividend's sign, so the difference is folded into [-π, π] to turn the
	 * short way; from 3.0 to -3.0 it becomes about 0.283, giving about 3.14 at weight 0.5.
	 */
	private static float lerpAngle(float from, float to, float weight) {
		float circle = Mth.TWO_PI;
		float difference = (to - from) % circle;
		if (difference > Math.PI) {
			difference -= circle;
		} else if (difference < -Math.PI) {
			difference += circle;
		}
		return from + difference * weight;
	}

	/**
	 * Writes position, rotation and scale for each part; target must hold parts.size() × 9 floats.
	 */
	private void capturePose(float[] target) {
		int index = 0;
		for (ModelPart part : parts) {
			target[index++] = part.x;
			target[index++] = part.y;
			target[index++] = part.z;
			target[index++] = part.xRot;
			target[index++] = part.yRot;
			target[index++] = part.zRot;
			target[index++] = part.xScale;
			target[index++] = part.yScale;
			target[index++] = part.zScale;
		}
	}

	/**
	 * Weight 0 puts the source pose back in full, and 1 leaves the part's current values
	 * unchanged.
	 */
	private void blendFrom(float[] source, float weight) {
		int index = 0;
		for (ModelPart part : parts) {
			part.x = lerp(source[index++], part.x, weight);
			part.y = lerp(source[index++], part.y, weight);
			part.z = lerp(source[index++], part.z, weight);
			part.xRot = lerpAngle(source[index++], part.xRot, weight);
			part.yRot = lerpAngle(source[index++], part.yRot, weight);
			part.zRot = lerpAngle(source[index++], part.zRot, weight);
			part.xScale = lerp(source[index++], part.xScale, weight);
			part.yScale = lerp(source[index++], part.yScale, weight);
			part.zScale = lerp(source[index++], part.zScale, weight);
		}
	}
}
