/*
 * Renders the golem mole mob and drives its animated model. The texture is chosen from the
 * entity's custom name. The model rebuilds its pose on every setupAnim call in a fixed order: it
 * resets all parts, blends procedural idle, walk and run motion weighted by a smoothed speed, then
 * adds a keyframe action layer, a sit/off posture layer and a spawn layer. Each entity keeps its
 * own BlendState in a weak map, and that state carries fades across frames. Every keyframe layer
 * saves the current pose into one shared buffer, resets its parts, lets ActionAnimator write
 * keyframes, then lerps back toward the saved pose.
 */
package net.mellanex.dwarfstyranny.client.renderer;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.AnimationState;
import net.mellanex.dwarfstyranny.client.model.Modelgolem_mole;
import net.mellanex.dwarfstyranny.client.model.animations.golem_moleAnimation;
import net.mellanex.dwarfstyranny.entity.GolemMoleEntity;

import org.joml.Vector3f;

public class GolemMoleRenderer extends MobRenderer<GolemMoleEntity, Modelgolem_mole<GolemMoleEntity>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("dwarfs_tyranny:textures/entities/golem_mole.png");
    private static final ResourceLocation GOLD_TEXTURE = ResourceLocation.parse("dwarfs_tyranny:textures/entities/golem_mole_gold.png");

    public GolemMoleRenderer(EntityRendererProvider.Context context) {
        // The baked layer is wrapped in AnimatedModel so the renderer gets the layered animation;
        // 0.5f is the shadow radius.
        super(context, new AnimatedModel(context.bakeLayer(Modelgolem_mole.LAYER_LOCATION)), 0.5f);
    }

    @Override
    public ResourceLocation getTextureLocation(GolemMoleEntity entity) {
        // getCustomName is only read after hasCustomName confirms a name exists.
        if (entity.hasCustomName()) {
            String name = entity.getCustomName().getString();
            // Matching ignores case, so any capitalisation of one of the three fixed names selects
            // the gold texture; every other name, or no name, falls through to the default.
            if ("Brassbeard".equalsIgnoreCase(name)
                    || "Ironquill".equalsIgnoreCase(name)
                    || "Coppertoe".equalsIgnoreCase(name)) {
                return GOLD_TEXTURE;
            }
        }

        return TEXTURE;
    }

    private static final class AnimatedModel extends Modelgolem_mole<GolemMoleEntity> {
        /**
         * Converts degrees to radians; every hand-written angle in this class is given in degrees.
         */
        private static final float RAD = (float) Math.PI / 180.0F;

        /**
         * Thresholds on the smoothed speed (0 to 1). Movement fades in between MOVE_START and
         * WALK_FULL, and running fades in between RUN_START and RUN_FULL.
         */
        private static final float MOVE_START = 0.02F;
        private static final float WALK_FULL = 0.18F;
        private static final float RUN_START = 0.55F;
        private static final float RUN_FULL = 0.85F;

        /**
         * Fade lengths in ticks. With a frame delta of 1 tick, a blend moves 1/4 per frame and
         * completes in 4 ticks.
         */
        private static final float LOCOMOTION_BLEND_TICKS = 4.0F;
        private static final float ACTION_BLEND_TICKS = 4.0F;
        private static final float ATTACK_BLEND_TICKS = 4.0F;
        private static final float SIT_BLEND_TICKS = 4.0F;

        private final ModelPart root;
        /**
         * Holds every part in the tree, including the root. Full resets, the sit layer and the
         * spawn layer all use it.
         */
        private final ModelPart[] allParts;

        private final ModelPart entityRoot;
        private final ModelPart torso;
        private final ModelPart body;
        private final ModelPart head;
        private final ModelPart rightArm;
        private final ModelPart rightArmHand;
        private final ModelPart leftArm;
        private final ModelPart leftArmHand;
        private final ModelPart leftDrill;
        private final ModelPart rightDrill;
        private final ModelPart rightPiston;
        private final ModelPart leftPiston;
        private final ModelPart rightLeg;
        private final ModelPart leftLeg;

        private final ModelPart rightClaw1;
        private final ModelPart rightClaw2;
        private final ModelPart rightClaw3;
        private final ModelPart leftClaw1;
        private final ModelPart leftClaw2;
        private final ModelPart leftClaw3;

        /**
         * Parts that each keyframe layer takes over; parts outside a list keep the locomotion pose
         * beneath.
         */
        private final ModelPart[] attackParts;
        private final ModelPart[] mineParts;
        private final ModelPart[] collectParts;
        private final ModelPart[] sitParts;

        /**
         * Nine floats per part (position, rotation, scale). allParts holds every attack part plus
         * the root, so sizing by the sit list also covers attackParts.
         */
        private final float[] poseBuffer;
        /**
         * Shares the same root, so the keyframes it applies land directly on this model's parts.
         */
        private final ActionAnimator actionAnimator;
        /**
         * Entries vanish once an entity is no longer strongly referenced, so removed mobs do not
         * keep their blend state alive.
         */
        private final Map<GolemMoleEntity, BlendState> blendStates = new WeakHashMap<>();

        AnimatedModel(ModelPart root) {
            super(root);
            this.root = root;
            this.allParts = root.getAllParts().toArray(ModelPart[]::new);

            // getChild throws when a name is missing, so a layer lacking any of these parts fails
            // here at construction.
            this.entityRoot = root.getChild("Dwarf");
            this.torso = entityRoot.getChild("Torso");
            this.body = torso.getChild("Body");
            this.head = body.getChild("head");
            this.rightArm = body.getChild("right_arm");
            this.rightArmHand = rightArm.getChild("right_arm_hand");
            this.leftArm = body.getChild("left_arm");
            this.leftArmHand = leftArm.getChild("left_arm_hand");
            this.leftDrill = leftArmHand.getChild("left_drill");
            this.rightDrill = rightArmHand.getChild("right_drill");
            this.rightPiston = body.getChild("right_piston");
            this.leftPiston = body.getChild("left_piston");
            this.rightLeg = entityRoot.getChild("RightLeg");
            this.leftLeg = entityRoot.getChild("LeftLeg");

            this.rightClaw1 = rightDrill.getChild("right_claw_1");
            this.rightClaw2 = rightDrill.getChild("right_claw_2");
            this.rightClaw3 = rightDrill.getChild("right_claw_3");
            this.leftClaw1 = leftDrill.getChild("left_claw_1");
            this.leftClaw2 = leftDrill.getChild("left_claw_2");
            this.leftClaw3 = leftDrill.getChild("left_claw_3");

            this.attackParts = new ModelPart[]{
                    rightArm, rightArmHand, head, torso, body, leftArm, leftArmHand,
                    rightPiston, leftPiston, rightClaw1, rightClaw2, rightClaw3,
                    leftClaw1, leftClaw2, leftClaw3
            };
            this.mineParts = new ModelPart[]{
                    rightArm, rightArmHand, leftArm, leftArmHand, head, torso, body,
                    rightClaw1, rightClaw2, rightClaw3, leftClaw1, leftClaw2, leftClaw3
            };
            this.collectParts = new ModelPart[]{
                    rightArm, rightArmHand, leftArm, leftArmHand, head, torso, body,
                    rightClaw1, rightClaw2, rightClaw3
            };
            // Same array as allParts, so the sit posture overrides the whole model.
            this.sitParts = allParts;

            int maxParts = Math.max(sitParts.length, Math.max(mineParts.length, collectParts.length));
            this.poseBuffer = new float[maxParts * 9];
            this.actionAnimator = new ActionAnimator(root);
        }

        /**
         * time is in seconds and speed in degrees per second, so a speed of 180 gives a 2-second
         * cycle. For example, sin(0.5, 180, 0) = sin(90°) = 1.
         */
        private static float sin(float time, float speed, float phase) {
            return Mth.sin(RAD * (time * speed + phase));
        }

        private static float cos(float time, float speed, float phase) {
            return Mth.cos(RAD * (time * speed + phase));
        }

        /**
         * Smoothstep of value between min and max. For example, smooth(0.02, 0.18, 0.10) gives t =
         * 0.5 and a result of 0.25 × 2 = 0.5.
         */
        private static float smooth(float min, float max, float value) {
            float t = Mth.clamp((value - min) / (max - min), 0.0F, 1.0F);
            return t * t * (3.0F - 2.0F * t);
        }

        private static float smooth01(float value) {
            float t = Mth.clamp(value, 0.0F, 1.0F);
            return t * t * (3.0F - 2.0F * t);
        }

        /**
         * Steps current toward target by at most amount and never overshoots. For example,
         * approach(0.9, 1, 0.25) returns 1.
         */
        private static float approach(float current, float target, float amount) {
            return current < target ? Math.min(current + amount, target) : Math.max(current - amount, target);
        }

        /**
         * Adds the weighted degree offsets on top of the current rotation: x and y are subtracted
         * and z is added. Calls from several layers therefore sum.
         */
        private static void rot(ModelPart part, float x, float y, float z, float weight) {
            float w = RAD * weight;
            part.xRot -= x * w;
            part.yRot -= y * w;
            part.zRot += z * w;
        }

        /**
         * Adds weighted translation offsets with the same sign pattern as rot.
         */
        private static void pos(ModelPart part, float x, float y, float z, float weight) {
            part.x -= x * weight;
            part.y -= y * weight;
            part.z += z * weight;
        }

        @Override
        public void setupAnim(GolemMoleEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                              float netHeadYaw, float headPitch) {
            // rot and pos accumulate with -= and +=, so without this reset the offsets would
            // compound from frame to frame.
            for (ModelPart part : allParts) {
                part.resetPose();
            }

            BlendState blend = blendStates.get(entity);
            if (blend == null) {
                blend = new BlendState();
                blendStates.put(entity, blend);
            }
            // Runs before any layer reads the blend state, so speed, action and posture blends are
            // current for this frame.
            updateBlendState(entity, blend, ageInTicks, limbSwingAmount);

            // Converts ticks to seconds, since 20 ticks make one second.
            float time = ageInTicks * 0.05F;
            float speed = blend.smoothedSpeed;
            float moveBlend = smooth(MOVE_START, WALK_FULL, speed);
            float runBlend = smooth(RUN_START, RUN_FULL, speed);

            // The three weights always sum to 1. For example, at speed 0.7 moveBlend is 1 and
            // runBlend is 0.5, giving idle 0, walk 0.5 and run 0.5.
            float idleWeight = 1.0F - moveBlend;
            float walkWeight = moveBlend * (1.0F - runBlend);
            float runWeight = moveBlend * runBlend;

            // The walk swing reaches 2 at RUN_START. For example, speed 0.275 gives 0.5 × 2 = 1.
            // The run swing reaches 1 at RUN_FULL.
            float walkAmplitude = Mth.clamp(speed / RUN_START, 0.0F, 1.0F) * 2.0F;
            float runAmplitude = Mth.clamp(speed / RUN_FULL, 0.0F, 1.0F);

            // Near-zero weights are skipped because their contribution would be invisible.
            if (idleWeight > 0.001F) {
                applyIdle(time, idleWeight);
            }
            if (walkWeight > 0.001F) {
                applyWalk(time, walkWeight, walkAmplitude);
            }
            if (runWeight > 0.001F) {
                applyRun(time, runWeight, runAmplitude);
            }
            // The action layer comes after locomotion and the posture comes after the action, so
            // each later layer overrides the earlier ones on its parts.
            applyActionLayer(blend, ageInTicks, netHeadYaw, headPitch);
            applySitLayer(blend, ageInTicks);

            // Spawn animation is layered on top of everything and fades out over its last ticks.
            int spawnTick = entity.getSpawnAnimationTick();
            // A negative tick means no spawn animation is playing. When ageInTicks is tickCount
            // plus the partial tick, elapsed equals spawnTick plus that fraction.
            if (spawnTick >= 0) {
                float elapsed = spawnTick + ageInTicks - entity.tickCount;
                // The amount stays at 1 until the last 4 ticks and then eases to 0. For a 40-tick
                // animation at elapsed 38, (40 − 38)/4 = 0.5, which smooths to 0.5.
                float amount = smooth01((golem_moleAnimation.Spawn.lengthInSeconds() * 20.0F - elapsed) / 4.0F);
                savePose(allParts);
                resetParts(allParts);
                actionAnimator.applyPosture(golem_moleAnimation.Spawn, elapsed);
                blendPose(allParts, amount);
            }
        }

        private void updateBlendState(GolemMoleEntity entity, BlendState blend, float ageInTicks, float limbSwingAmount) {
            float rawSpeed = Mth.clamp(limbSwingAmount, 0.0F, 1.0F);
            boolean off = entity.isOff();
            // While the golem is off, any requested action is ignored, so the current action fades
            // out.
            int requestedAction = off ? GolemMoleEntity.ACTION_NONE : entity.getActionState();

            // Must run before initialized is set and before lastAgeInTicks is updated, because
            // updatePosture reads both to pick the first posture and compute its delta.
            updatePosture(entity, blend, ageInTicks);

            // On the first frame the speed snaps straight to the raw value. A non-attack action
            // shows at full strength at once, while an attack starts from 0 so it fades in.
            if (!blend.initialized) {
                blend.initialized = true;
                blend.lastAgeInTicks = ageInTicks;
                blend.smoothedSpeed = rawSpeed;
                blend.attackSequence = entity.getAttackSequence();
                if (requestedAction != GolemMoleEntity.ACTION_NONE) {
                    blend.displayedAction = requestedAction;
                    blend.actionBlend = requestedAction == GolemMoleEntity.ACTION_ATTACKING ? 0.0F : 1.0F;
                    blend.actionAnimationState.start(entity.tickCount);
                }
                return;
            }

            // The delta is clamped to 0..2 ticks so a long gap or time running backwards cannot
            // make a blend jump.
            float delta = Mth.clamp(ageInTicks - blend.lastAgeInTicks, 0.0F, 2.0F);
            blend.lastAgeInTicks = ageInTicks;
            // Moves delta/4 of the way toward the raw speed. At 1 tick per frame, that is 25% of
            // the remaining gap each frame.
            blend.smoothedSpeed = Mth.lerp(Mth.clamp(delta / LOCOMOTION_BLEND_TICKS, 0.0F, 1.0F),
                    blend.smoothedSpeed, rawSpeed);

            if (requestedAction != GolemMoleEntity.ACTION_NONE) {
                // Restarts when the action changes, or when the attack sequence number changes
                // during an ongoing attack, so repeated attacks replay from the start.
                if (blend.displayedAction != requestedAction
                        || requestedAction == GolemMoleEntity.ACTION_ATTACKING && blend.attackSequence != entity.getAttackSequence()) {
                    blend.attackSequence = entity.getAttackSequence();
                    // Restart the action animation from its beginning.
                    blend.actionAnimationState.stop();
                    blend.displayedAction = requestedAction;
                    blend.actionBlend = 0.0F;
                    blend.actionAnimationState.start(entity.tickCount);
                }
                float blendTicks = requestedAction == GolemMoleEntity.ACTION_ATTACKING ? ATTACK_BLEND_TICKS : ACTION_BLEND_TICKS;
                // For example, with delta 1 and 4 blend ticks, actionBlend rises by 0.25 per frame
                // and reaches 1 after 4 frames.
                blend.actionBlend = approach(blend.actionBlend, 1.0F, delta / blendTicks);
                return;
            }

            // No action is shown, so there is nothing to fade out.
            if (blend.displayedAction == GolemMoleEntity.ACTION_NONE) {
                return;
            }

            // The displayed action keeps playing while it fades out, because displayedAction only
            // clears once the blend reaches about 0.
            float blendTicks = blend.displayedAction == GolemMoleEntity.ACTION_ATTACKING ? ATTACK_BLEND_TICKS : ACTION_BLEND_TICKS;
            blend.actionBlend = approach(blend.actionBlend, 0.0F, delta / blendTicks);
            if (blend.actionBlend <= 0.001F) {
                blend.actionBlend = 0.0F;
                blend.actionAnimationState.stop();
                blend.displayedAction = GolemMoleEntity.ACTION_NONE;
            }
        }

        private void applyActionLayer(BlendState blend, float ageInTicks, float netHeadYaw, float headPitch) {
            if (blend.displayedAction == GolemMoleEntity.ACTION_NONE) {
                return;
            }

            // Eased with smoothstep so the fade starts and ends gently.
            float amount = smooth01(blend.actionBlend);
            if (amount <= 0.001F) {
                return;
            }

            switch (blend.displayedAction) {
                case GolemMoleEntity.ACTION_MINING -> {
                    savePose(mineParts);
                    resetParts(mineParts);
                    actionAnimator.applyAction(blend.actionAnimationState, golem_moleAnimation.mine, ageInTicks);
                    blendPose(mineParts, amount);

                    // Spin the drills and let the head follow the look direction while mining.
                    float drillRotation = blend.actionAnimationState.getAccumulatedTime()
                            * 0.001F * ((float) Math.PI * 2.0F) * 4.0F * amount;
                    // The two drills spin in opposite directions.
                    rightDrill.yRot += drillRotation;
                    leftDrill.yRot -= drillRotation;
                    // Look yaw and pitch are added after the blend and scaled by amount, so head
                    // tracking fades together with the action.
                    head.yRot += netHeadYaw * RAD * amount;
                    head.xRot += headPitch * RAD * amount;
                }
                case GolemMoleEntity.ACTION_ATTACKING -> {
                    savePose(attackParts);
                    resetParts(attackParts);
                    // Odd sequence numbers play attack1 and even ones play attack2, so consecutive
                    // attacks alternate.
                    actionAnimator.applyAction(blend.actionAnimationState,
                            (blend.attackSequence & 1) == 1
                                    ? golem_moleAnimation.attack1
                                    : golem_moleAnimation.attack2,
                            ageInTicks);
                    blendPose(attackParts, amount);
                }
                case GolemMoleEntity.ACTION_COLLECTING -> {
                    savePose(collectParts);
                    resetParts(collectParts);
                    actionAnimator.applyAction(blend.actionAnimationState, golem_moleAnimation.collect, ageInTicks);
                    blendPose(collectParts, amount);
                }
                // Any other action id adds nothing.
                default -> {
                }
            }
        }

        private void updatePosture(GolemMoleEntity entity, BlendState blend, float ageInTicks) {
            boolean off = entity.isOff();
            boolean owned = entity.hasOwner();

            // The posture is recomputed on the first frame and whenever the off or owned state
            // changes. Off and owned selects Sit_down, off and unowned selects off, and turning on
            // after being off and owned selects Sit_up. Every other case selects no posture.
            if (!blend.initialized || off != blend.wasOff || owned != blend.hadOwner) {
                blend.postureAnimation = off
                        ? (owned ? golem_moleAnimation.Sit_down : golem_moleAnimation.off)
                        : (blend.wasOff && blend.hadOwner ? golem_moleAnimation.Sit_up : null);
                blend.postureStart = ageInTicks;
                // A golem first seen while off skips the fade-in. If it is owned, its start is
                // moved back by the sit-down length so it appears already seated.
                if (!blend.initialized && off) {
                    blend.sitBlend = 1.0F;
                    if (owned) {
                        blend.postureStart -= golem_moleAnimation.Sit_down.lengthInSeconds() * 20.0F;
                    }
                }
                blend.wasOff = off;
                blend.hadOwner = owned;
            }

            if (blend.postureAnimation == golem_moleAnimation.Sit_up) {
                float duration = golem_moleAnimation.Sit_up.lengthInSeconds() * 20.0F;
                // Sit_up fades out over its last 4 ticks. For a 20-tick Sit_up at elapsed 18, (20
                // − 18)/4 gives 0.5; at 0 the posture is cleared.
                blend.sitBlend = Mth.clamp((duration - (ageInTicks - blend.postureStart)) / SIT_BLEND_TICKS, 0.0F, 1.0F);
                if (blend.sitBlend == 0.0F) {
                    blend.postureAnimation = null;
                }
            } else if (blend.postureAnimation != null) {
                // lastAgeInTicks still holds the previous frame's age here, because
                // updateBlendState only overwrites it later.
                float delta = Mth.clamp(ageInTicks - blend.lastAgeInTicks, 0.0F, 2.0F);
                blend.sitBlend = approach(blend.sitBlend, 1.0F, delta / SIT_BLEND_TICKS);
            } else {
                blend.sitBlend = 0.0F;
            }
        }

        private void applySitLayer(BlendState blend, float ageInTicks) {
            float amount = smooth01(blend.sitBlend);
            // Skipped when the posture is invisible or absent.
            if (amount <= 0.001F || blend.postureAnimation == null) {
                return;
            }

            savePose(sitParts);
            resetParts(sitParts);
            // The posture time is measured in ticks since postureStart, which may have been moved
            // back on the first frame.
            actionAnimator.applyPosture(blend.postureAnimation, ageInTicks - blend.postureStart);
            blendPose(sitParts, amount);
        }

        /**
         * Writes into the single shared buffer. Each layer must call blendPose with the same array
         * before any other savePose overwrites it.
         */
        private void savePose(ModelPart[] parts) {
            for (int i = 0, offset = 0; i < parts.length; i++, offset += 9) {
                ModelPart part = parts[i];
                poseBuffer[offset] = part.x;
                poseBuffer[offset + 1] = part.y;
                poseBuffer[offset + 2] = part.z;
                poseBuffer[offset + 3] = part.xRot;
                poseBuffer[offset + 4] = part.yRot;
                poseBuffer[offset + 5] = part.zRot;
                poseBuffer[offset + 6] = part.xScale;
                poseBuffer[offset + 7] = part.yScale;
                poseBuffer[offset + 8] = part.zScale;
            }
        }

        /**
         * Returns parts to their default pose, because applying keyframes adds onto a part's
         * current values.
         */
        private static void resetParts(ModelPart[] parts) {
            for (ModelPart part : parts) {
                part.resetPose();
            }
        }

        /**
         * amount 0 keeps the saved pose and 1 keeps the animated one. For example, at amount 0.25
         * with saved xRot 0.4 and animated xRot 0, the result is 0.3.
         */
        private void blendPose(ModelPart[] parts, float amount) {
            for (int i = 0, offset = 0; i < parts.length; i++, offset += 9) {
                ModelPart part = parts[i];
                part.x = Mth.lerp(amount, poseBuffer[offset], part.x);
                part.y = Mth.lerp(amount, poseBuffer[offset + 1], part.y);
                part.z = Mth.lerp(amount, poseBuffer[offset + 2], part.z);
                part.xRot = Mth.lerp(amount, poseBuffer[offset + 3], part.xRot);
                part.yRot = Mth.lerp(amount, poseBuffer[offset + 4], part.yRot);
                part.zRot = Mth.lerp(amount, poseBuffer[offset + 5], part.zRot);
                part.xScale = Mth.lerp(amount, poseBuffer[offset + 6], part.xScale);
                part.yScale = Mth.lerp(amount, poseBuffer[offset + 7], part.yScale);
                part.zScale = Mth.lerp(amount, poseBuffer[offset + 8], part.zScale);
            }
        }

        /**
         * Per-entity animation memory that survives between frames.
         */
        private static final class BlendState {
            /**
             * False until the first setupAnim for the entity, which snaps its values instead of
             * fading them.
             */
            private boolean initialized;
            private float lastAgeInTicks;
            private float smoothedSpeed;
            private float actionBlend;
            private float sitBlend;
            private boolean wasOff;
            private boolean hadOwner;
            private float postureStart;
            /**
             * The keyframe posture being shown, or null when there is none.
             */
            private AnimationDefinition postureAnimation;
            /**
             * The last attack sequence seen, used to detect a new attack and to choose between the
             * two attack clips.
             */
            private int attackSequence;
            /**
             * Can differ from the requested action while an old action fades out.
             */
            private int displayedAction = GolemMoleEntity.ACTION_NONE;
            /**
             * Holds the action's start time and accumulated playback time.
             */
            private final AnimationState actionAnimationState = new AnimationState();
        }

        /**
         * Used only for the inherited keyframe helpers. It shares the model's root, so the
         * animations it applies land on AnimatedModel's parts.
         */
        private static final class ActionAnimator extends HierarchicalModel<GolemMoleEntity> {
            /**
             * A zero-length, non-looping copy of the off bone animations, applied as a static
             * pose.
             */
            private static final AnimationDefinition OFF_POSE = new AnimationDefinition(
                    0.0F,
                    false,
                    golem_moleAnimation.off.boneAnimations()
            );

            private final ModelPart root;
            /**
             * Scratch vector passed to each keyframe call.
             */
            private final Vector3f animationVector = new Vector3f();

            ActionAnimator(ModelPart root) {
                this.root = root;
            }

            @Override
            public ModelPart root() {
                return root;
            }

            @Override
            public void setupAnim(GolemMoleEntity entity, float limbSwing, float limbSwingAmount,
                                  float ageInTicks, float netHeadYaw, float headPitch) {
                // Empty: animations are driven through applyAction and applyPosture.
            }

            /**
             * Attack clips play at 1.1 times normal speed; all other clips play at 1.0.
             */
            void applyAction(AnimationState state, AnimationDefinition animation, float ageInTicks) {
                float speed = animation == golem_moleAnimation.attack1 || animation == golem_moleAnimation.attack2
                        ? 1.1F : 1.0F;
                animate(state, animation, ageInTicks, speed);
            }

            void applyPosture(AnimationDefinition animation, float elapsedTicks) {
                // The off posture is a fixed pose, so elapsed time is ignored for it.
                if (animation == golem_moleAnimation.off) {
                    applyStatic(OFF_POSE);
                    return;
                }
                // Ticks are converted to seconds, clamped into the clip's length, then converted
                // to milliseconds, so a finished posture holds its last frame. For example, 30
                // ticks on a 1-second clip is 1.5 s, clamped to 1000 ms.
                long time = (long)(Mth.clamp(elapsedTicks * 0.05F, 0.0F, animation.lengthInSeconds()) * 1000.0F);
                KeyframeAnimations.animate(this, animation, time, 1.0F, animationVector);
            }
        }

        /**
         * The idle pose is a slow 180°/s breathing sway with a faster 500°/s head and body sway.
         * Left and right sides mirror each other, and every offset is scaled by w.
         */
        private void applyIdle(float t, float w) {
            float s180 = sin(t, 180, 0);
            float s180m30 = sin(t, 180, -30);
            float s180m35 = sin(t, 180, -35);
            float s180m60 = sin(t, 180, -60);
            float s500 = sin(t, 500, 0);

            rot(rightArm, 6.7974F - s180m30, 15.7791F - s500 * 0.5F, 24.4214F, w);
            rot(rightArmHand, 35F + s180m30, 0, 0, w);

            rot(rightLeg, -1.1069F, 12.4517F, 4.8793F, w);
            pos(rightLeg, 0.5F, 0, 0, w);

            rot(head, 12.5F, -s500, 0, w);

            rot(torso, 5F + s180, 0, 0, w);

            rot(leftArm, 6.7974F - s180, -15.7791F - s500 * 0.5F, -24.4214F, w);
            rot(leftArmHand, 35F + s180, 0, 0, w);

            rot(leftLeg, -1.1069F, -12.4517F, -4.8793F, w);
            pos(leftLeg, -0.5F, 0, 0, w);

            rot(body, -22.5F - s180m35, s500, 0, w);
            pos(rightPiston, 0, 0, -1 - s500, w);
            pos(leftPiston, 0, 0, -1 + s500, w);

            rot(rightClaw1, 0, 0, -15F + 5F * s180, w);
            rot(rightClaw2, 0, 0, -15F + 5F * s180m30, w);
            rot(rightClaw3, 0, 0, 7.5F - 5F * s180m60, w);
            rot(leftClaw1, 0, 0, 15F - 5F * s180, w);
            rot(leftClaw2, 0, 0, 15F - 5F * s180m30, w);
            rot(leftClaw3, 0, 0, -7.5F + 5F * s180m60, w);
        }

        /**
         * In the walk, w scales every offset, while a scales only the swinging terms. The legs
         * swing 20° at 250°/s in opposite phase, and the pistons pump at 1000°/s.
         */
        private void applyWalk(float t, float w, float a) {
            float s250 = sin(t, 250, 0);
            float s500 = sin(t, 500, 0);
            float s500m30 = sin(t, 500, -30);
            float s500m160 = sin(t, 500, -160);
            float s1000 = sin(t, 1000, 0);
            float c250 = cos(t, 250, 0);
            float c250m30 = cos(t, 250, -30);
            float c250m60 = cos(t, 250, -60);
            float c250m90 = cos(t, 250, -90);

            rot(rightArm, 6.6643F + 10F * c250 * a, 3.8198F, 20.7234F, w);
            rot(rightArmHand, 34.5F + 15F * c250m60 * a, 0, 0, w);

            rot(rightLeg, -0.8541F - 20F * c250m60 * a, 2.6338F, 6.7983F, w);
            pos(rightLeg, 0.5F, 0.5F - 0.5F * c250 * a, s250 * a, w);

            rot(head, 22.5F + 2F * s500 * a, -2F * s250 * a, -2F * s250 * a, w);
            pos(head, 0, 0.2F * s500m30 * a, 0, w);

            rot(torso, 0, -4F * s250 * a, -2F * c250m60 * a, w);
            pos(torso, 0, -0.5F * s500m160 * a, 0, w);

            rot(leftArm, 6.8645F - 10F * c250m30 * a, -3.2854F, -24.8252F, w);
            rot(leftArmHand, 35F - 15F * c250m90 * a, 0, 0, w);

            rot(leftLeg, -1.3090F + 20F * c250m60 * a, -2.5686F, -3.3395F, w);
            pos(leftLeg, -0.5F, 0.5F + 0.5F * c250 * a, -s250 * a, w);

            rot(body, -26F, 2F * s250 * a, -2F * c250m30 * a, w);
            pos(rightPiston, 0, 0, -1 - s1000 * a, w);
            pos(leftPiston, 0, 0, -1 + s1000 * a, w);
            applyMovingClaws(w);
        }

        /**
         * The run doubles the walk's rates to 500°/s, doubles the leg swing to 40° and leans the
         * arms, head and body further forward.
         */
        private void applyRun(float t, float w, float a) {
            float s500 = sin(t, 500, 0);
            float s1000 = sin(t, 1000, 0);
            float s1000m30 = sin(t, 1000, -30);
            float s1000m160 = sin(t, 1000, -160);
            float s1500 = sin(t, 1500, 0);
            float c500 = cos(t, 500, 0);
            float c500m30 = cos(t, 500, -30);
            float c500m60 = cos(t, 500, -60);
            float c500m90 = cos(t, 500, -90);
            float c1000m50 = cos(t, 1000, -50);

            rot(rightArm, -43.3357F + 10F * c1000m50 * a, 3.8198F, 20.7234F, w);
            rot(rightArmHand, 34.5F + 3F * c500m60 * a, 0, 0, w);

            rot(rightLeg, -0.8541F - 40F * c500m60 * a, 2.6338F, 6.7983F, w);
            pos(rightLeg, 0.5F, 0.5F - c500 * a, 2F * s500 * a, w);

            rot(head, 47.5F + 4F * s1000 * a, -2F * s500 * a, -4F * s500 * a, w);
            pos(head, 0, 0.4F * s1000m30 * a, 0, w);

            rot(torso, -12.5F, -4F * s500 * a, -2F * c500m60 * a, w);
            pos(torso, 0, -0.5F * s1000m160 * a, 0, w);

            rot(leftArm, -43.1355F + 10F * c1000m50 * a, -3.2854F, -24.8252F, w);
            rot(leftArmHand, 35F - 3F * c500m90 * a, 0, 0, w);

            rot(leftLeg, -1.3090F + 40F * c500m60 * a, -2.5686F, -3.3395F, w);
            pos(leftLeg, -0.5F, 0.5F + c500 * a, -2F * s500 * a, w);

            rot(body, -38.5F, 2F * s500 * a, -2F * c500m30 * a, w);
            pos(rightPiston, 0, 0, -1 - s1500 * a, w);
            pos(leftPiston, 0, 0, -1 + s1500 * a, w);
            applyMovingClaws(w);

            // Bobs the whole model vertically at 1000°/s.
            pos(entityRoot, 0, 1 + s1000 * a, 0, w);
        }

        /**
         * Fixed claw angles shared by walk and run, scaled by the caller's weight.
         */
        private void applyMovingClaws(float w) {
            rot(rightClaw1, 0, 0, -15F, w);
            rot(rightClaw2, 0, 0, -17.5F, w);
            rot(rightClaw3, 0, 0, 11.830127F, w);
            rot(leftClaw1, 0, 0, 15F, w);
            rot(leftClaw2, 0, 0, 17.5F, w);
            rot(leftClaw3, 0, 0, -11.830127F, w);
        }
    }
}
