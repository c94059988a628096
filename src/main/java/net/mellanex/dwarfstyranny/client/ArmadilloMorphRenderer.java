/*
 * Replaces the rendering of each player under the armadillo morph with a client-only armadillo
 * entity, and freezes the local player's movement and attack input while defending. Each player
 * gets one VisualArmadillo in a weak map. onRender creates it on demand, copies position, rotation
 * and mode into it through update, then draws it in place of the player model. update drives the
 * curl state through ArmadilloShellAnimation and, once per game tick, tracks horizontal travel to
 * derive a smoothed heading, a turn lean and a roll angle, which onRender interpolates while
 * sprinting curled. Models are dropped when the morph ends, a client level unloads or no level
 * exists.
 */
package net.mellanex.dwarfstyranny.client;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.ArmadilloRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.armadillo.Armadillo;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.mellanex.dwarfstyranny.potion.ArmadilloMorphAttachments;
import net.mellanex.dwarfstyranny.potion.ArmadilloMorphEvents;
import net.mellanex.dwarfstyranny.potion.ArmadilloShellAnimation;

import org.joml.Quaternionf;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class ArmadilloMorphRenderer {
    /**
     * Weak keys let entries for players that are no longer referenced disappear; entries are also
     * removed explicitly on unload and morph end.
     */
    private static final Map<Player, VisualArmadillo> MODELS = new WeakHashMap<>();

    private ArmadilloMorphRenderer() {
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel().isClientSide()) {
            // Only client levels hold these visual entities, so any model created for the
            // unloading level is discarded.
            MODELS.entrySet().removeIf(entry -> entry.getValue().level() == event.getLevel());
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onInput(MovementInputUpdateEvent event) {
        // At lowest priority these zeroes override whatever earlier handlers set, so a defending
        // player cannot walk, strafe or jump.
        if (ArmadilloMorphEvents.isDefending(event.getEntity())) {
            var input = event.getInput();
            input.leftImpulse = 0.0F;
            input.forwardImpulse = 0.0F;
            input.jumping = false;
            input.right = false;
            input.left = false;
            input.down = false;
            input.up = false;
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onClientTick(ClientTickEvent.Post event) {
        var minecraft = Minecraft.getInstance();
        if (minecraft.player != null && !minecraft.isPaused()) {
            // Runs after each unpaused client tick for the local player.
            ArmadilloMorphEvents.holdPosition(minecraft.player);
        }
        if (minecraft.level == null) {
            // With no level loaded, every cached model is dropped.
            MODELS.clear();
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRender(RenderPlayerEvent.Pre event) {
        var player = event.getEntity();
        if (!ArmadilloMorphEvents.isActive(player)) {
            // Removing the entry means the next morph starts with fresh animation and motion
            // state.
            MODELS.remove(player);
            return;
        }
        var armadillo = MODELS.get(player);
        // A cached model built for another level is replaced so the entity never refers to a stale
        // level.
        if (armadillo == null || armadillo.level() != player.level()) {
            armadillo = new VisualArmadillo(player.level());
            MODELS.put(player, armadillo);
        }

        // The local player's mode comes from live key state; other players use the synced
        // attachment. DEFEND and SPRINT are curled, and SPRINT also rolls.
        int mode = player == Minecraft.getInstance().player
                ? ArmadilloMorphEvents.selectMode(true, player.isShiftKeyDown(), player.isSprinting())
                : player.getData(ArmadilloMorphAttachments.MODE);
        armadillo.update(player, mode);
        // Cancelling stops the normal player model from drawing; the armadillo is drawn below in
        // its place.
        event.setCanceled(true);

        var renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(armadillo);
        // The head part is only reached on the vanilla armadillo renderer; with any other renderer
        // head stays null and visibility is left alone.
        ModelPart head = renderer instanceof ArmadilloRenderer vanilla
                ? vanilla.getModel().root().getChild("body").getChild("head")
                : null;
        // The model part belongs to the renderer and is shared by every armadillo it draws, so the
        // original visibility is saved here and restored in the finally block.
        boolean headVisible = head == null || head.visible;
        if (head != null && (mode == ArmadilloMorphEvents.SPRINT || mode == ArmadilloMorphEvents.DEFEND)) {
            head.visible = false;
        }

        var pose = event.getPoseStack();
        pose.pushPose();
        try {
            float scale = player.getScale();
            if (player.isCrouching()) {
                // Raises the armadillo by two sixteenths of a block times the player scale, for
                // example 0.125 blocks at scale 1.
                pose.translate(0.0D, scale * 2.0D / 16.0D, 0.0D);
            }
            pose.scale(scale, scale, scale);
            if (mode == ArmadilloMorphEvents.SPRINT && armadillo.getState() == Armadillo.ArmadilloState.SCARED) {
                float tickDelta = event.getPartialTick();
                // Roll, heading and lean are interpolated between the previous and current tick
                // values by the partial tick so the rolling shell moves smoothly between ticks.
                float roll = armadillo.previousRotation + (armadillo.rotation - armadillo.previousRotation) * tickDelta;
                float heading = Mth.lerp(tickDelta, armadillo.previousHeading, armadillo.heading);
                float lean = Mth.lerp(tickDelta, armadillo.previousLean, armadillo.lean);
                float headingRad = (float) Math.toRadians(heading);
                float leanRad = (float) Math.toRadians(lean);
                // This is the horizontal unit vector of travel, matching the atan2(-dx, dz)
                // heading computed in update.
                float headingX = -Mth.sin(headingRad);
                float headingZ = Mth.cos(headingRad);

                // Lift before leaning so the shell tilts about its contact edge
                // instead of sinking into the ground.
                pose.translate(0.0D, 0.35D * (1.0D - Math.cos(leanRad)), 0.0D);
                // Lean tilts about the direction of travel, while the roll below spins about the
                // horizontal axis perpendicular to it.
                pose.mulPose(new Quaternionf().rotationAxis(leanRad, headingX, 0.0F, headingZ));
                // The two translations around the roll move its pivot 0.35 blocks up so the shell
                // spins about its centre.
                pose.translate(0.0D, 0.35D, 0.0D);
                pose.mulPose(new Quaternionf().rotationAxis((float) Math.toRadians(roll), headingZ, 0.0F, -headingX));
                pose.translate(0.0D, -0.35D, 0.0D);
            }
            renderer.render(armadillo, player.getYRot(), event.getPartialTick(), pose,
                    event.getMultiBufferSource(), event.getPackedLight());
        } finally {
            // Restored even if rendering throws, since the shared head part would otherwise stay
            // hidden for every armadillo.
            if (head != null) {
                head.visible = headVisible;
            }
            pose.popPose();
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttackInput(InputEvent.InteractionKeyMappingTriggered event) {
        var player = Minecraft.getInstance().player;
        // Cancelling with the swing disabled blocks both the attack and the hand swing while
        // defending.
        if (event.isAttack() && player != null && ArmadilloMorphEvents.isDefending(player)) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    /**
     * No subscribe annotation here; it only forwards to MorphClientEvents.onHand.
     */
    public static void onHand(RenderHandEvent event) {
        MorphClientEvents.onHand(event);
    }

    /**
     * An Armadillo instance used as a render puppet for one player; besides the animation, its
     * fields keep per-tick motion history for the rolling pose.
     */
    private static final class VisualArmadillo extends Armadillo {
        /**
         * Starts at -1 so the first update is never treated as consecutive to a previous tick.
         */
        private int lastTick = -1;
        private final ArmadilloShellAnimation animation = new ArmadilloShellAnimation();
        private double lastX;
        private double lastZ;
        private float rotation;
        private float previousRotation;
        private float heading;
        private float previousHeading;
        private float lastMovingHeading;
        private float lean;
        private float previousLean;
        private boolean wasMoving;

        private VisualArmadillo(Level level) {
            super(EntityType.ARMADILLO, level);
        }

        /**
         * Switches the state and restarts only the matching clip: roll-up for ROLLING, roll-out
         * for UNROLLING; any other state leaves all three clips stopped.
         */
        private void changeState(Armadillo.ArmadilloState state, int tick) {
            switchToState(state);
            rollUpAnimationState.stop();
            rollOutAnimationState.stop();
            peekAnimationState.stop();
            if (state == Armadillo.ArmadilloState.ROLLING) {
                rollUpAnimationState.start(tick);
            }
            if (state == Armadillo.ArmadilloState.UNROLLING) {
                rollOutAnimationState.start(tick);
            }
        }

        private void update(Player player, int mode) {
            // Borrowing the player's tick count keeps animation timing in step with the player.
            tickCount = player.tickCount;
            boolean curled = mode == ArmadilloMorphEvents.DEFEND || mode == ArmadilloMorphEvents.SPRINT;
            var state = animation.update(curled, tickCount);
            if (state != getState()) {
                changeState(state, tickCount);
            }
            // update runs once per rendered frame, so the motion history advances only when a new
            // tick arrives.
            if (lastTick != tickCount) {
                previousRotation = rotation;
                previousHeading = heading;
                previousLean = lean;
                double dx = player.getX() - lastX;
                double dz = player.getZ() - lastZ;
                double distance = Math.sqrt(dx * dx + dz * dz);
                // A gap in ticks, such as after the player was not rendered for a while, resets
                // the motion history instead of treating the jump as travel.
                boolean consecutive = lastTick == tickCount - 1;
                float targetLean = 0.0F;
                // A tick's travel counts as moving only between 0.01 and 4 blocks, filtering
                // jitter and teleports.
                boolean moving = consecutive && mode == ArmadilloMorphEvents.SPRINT && distance > 0.01D && distance < 4.0D;

                if (moving) {
                    // Gives degrees in the game's yaw convention; for example, moving toward +z
                    // yields 0 and moving toward -x yields 90.
                    float movingHeading = (float) Math.toDegrees(Math.atan2(-dx, dz));
                    if (!wasMoving) {
                        previousHeading = movingHeading;
                        heading = movingHeading;
                    }

                    // The wrapped change in travel direction since the last moving tick, zero on
                    // the first moving tick.
                    float turn = wasMoving ? Mth.wrapDegrees(movingHeading - lastMovingHeading) : 0.0F;
                    // Smooth the heading so direction changes read as turns, not snaps.
                    heading += Mth.wrapDegrees(movingHeading - heading) * 0.35F;

                    // Lean into turns on the ground, scaled by speed and clamped.
                    if (player.onGround()) {
                        // For example, a 10 degree turn while covering 0.25 blocks or more gives a
                        // target lean of 14, at 0.125 blocks it gives 7, and the result is held
                        // within 16 degrees either way.
                        targetLean = Mth.clamp(
                                turn * 1.4F * (float) Math.min(1.0D, distance / 0.25D),
                                -16.0F, 16.0F);
                    }
                    lastMovingHeading = movingHeading;
                }

                if (!consecutive) {
                    // After a gap the heading snaps to the player's yaw and the lean resets, so
                    // nothing interpolates from stale values.
                    heading = previousHeading = player.getYRot();
                    previousLean = lean = 0.0F;
                }
                // Lean eases a quarter of the way to its target each tick and decays toward zero
                // when not turning.
                lean += (targetLean - lean) * 0.25F;
                wasMoving = moving;

                // This threshold is lower than the one for moving, so even slow travel still rolls
                // the shell; for example, about 0.22 blocks in a tick adds about 36 degrees.
                if (consecutive && mode == ArmadilloMorphEvents.SPRINT && distance > 0.00001D && distance < 4.0D) {
                    // Roll in proportion to the distance travelled along the shell's circumference.
                    rotation += (float) (distance * 360.0D / 2.199114857512855D);
                } else if (mode != ArmadilloMorphEvents.SPRINT) {
                    // Outside sprint mode the roll resets, while in sprint mode without valid
                    // travel it keeps its angle.
                    previousRotation = rotation = 0.0F;
                }
                // Leg swing follows the player's walk speed only while idle; in any other state it
                // eases toward zero.
                walkAnimation.update(getState() == Armadillo.ArmadilloState.IDLE ? player.walkAnimation.speed() : 0.0F, 0.4F);
                lastTick = tickCount;
                lastX = player.getX();
                lastZ = player.getZ();
            }
            // Pose copying runs on every call, so position and rotation follow the player each
            // frame.
            setPos(player.position());
            setYRot(player.getYRot());
            yRotO = player.yRotO;
            yBodyRot = player.yBodyRot;
            yBodyRotO = player.yBodyRotO;
            if (mode == ArmadilloMorphEvents.SPRINT && getState() == Armadillo.ArmadilloState.SCARED) {
                // While rolling, the body faces the smoothed travel heading rather than the
                // player's body yaw.
                yBodyRot = heading;
                yBodyRotO = previousHeading;
            }
            yHeadRot = player.yHeadRot;
            yHeadRotO = player.yHeadRotO;
            setXRot(player.getXRot());
            xRotO = player.xRotO;
            hurtTime = player.hurtTime;
            setInvisible(player.isInvisible());
        }

        public boolean shouldHideInShell() {
            // Delegates to the shell animation at the tick count last copied from the player.
            return animation.hidesBody(tickCount);
        }
    }
}
