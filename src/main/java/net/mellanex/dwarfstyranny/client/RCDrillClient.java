/*
 * Lets the local player remotely steer a drill entity and animates every drill on the client.
 * Right-clicking a drill stores it as the candidate. The tick handler then waits up to 40 ticks
 * for the drill to report that this player controls it. Once it does, the camera moves to a
 * locally built anchor entity that trails the drill's surface orientation, and movement, jump and
 * attack keys are sent to the server whenever they change or every 10 ticks. While the anchor is
 * set, the input, mouse, HUD and camera handlers mute the player and draw the drill HUD instead.
 * Walking out of range starts a 12-tick fade that releases the camera halfway through, and each
 * drill's animation state lives in a weak map updated every entity tick.
 */
package net.mellanex.dwarfstyranny.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.Input;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CalculateDetachedCameraDistanceEvent;
import net.neoforged.neoforge.client.event.CalculatePlayerTurnEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.mellanex.dwarfstyranny.entity.RCDrillEntity;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModEntities;
import net.mellanex.dwarfstyranny.network.RCDrillControl;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class RCDrillClient {
    /**
     * Clamp bounds for Visual.pitch and Visual.roll in animate.
     */
    public static final float MAX_PITCH = 4F;
    public static final float MAX_ROLL = 3F;
    /**
     * Spin added per tick at full speed; spin wraps at two pi, so it is in radians.
     */
    public static final float DRILL_SPIN = 1.7F;
    /**
     * Track frames advanced per tick when the drill moves at full forward speed; tracks cycle
     * through 3 frames.
     */
    public static final float TRACK_FRAMES_PER_TICK = .5F;
    /**
     * Base detached-camera distance; cameraDistance adds twice the smoothed speed.
     */
    public static final float CAMERA_DISTANCE = 2.6F;
    public static final float CAMERA_HEIGHT = .25F;
    /**
     * Stored only as the anchor's pitch; the view actually uses the 18-degree tilt applied in
     * cameraAngles.
     */
    public static final float CAMERA_PITCH = 18F;
    /**
     * Fractions passed to lerp or slerp each tick, so a larger value follows the target faster.
     */
    public static final float CAMERA_POSITION_RESPONSE = .4F;
    public static final float CAMERA_TURN_RESPONSE = .65F;
    private static final float DRILL_CAMERA_TURN_RESPONSE = .35F;
    public static final float SURFACE_TURN_DEGREES_PER_TICK = 10F;
    /**
     * Length of the fade to black and back; control is released at the midpoint, while the screen
     * is darkest.
     */
    public static final int RETURN_TRANSITION_TICKS = 12;
    private static final ResourceLocation PLAYER_ARROW = ResourceLocation.parse("dwarfs_tyranny:textures/screens/rc_drill_player_arrow.png");
    private static final ResourceLocation CONTROL_ICONS = ResourceLocation.parse("dwarfs_tyranny:textures/screens/rc_drill_controls.png");
    /**
     * Ordered strongest to off; renderSignal layers them from the last index down.
     */
    private static final ResourceLocation[] SIGNAL_ICONS = new ResourceLocation[]{
            ResourceLocation.parse("dwarfs_tyranny:textures/screens/rc_drill_signal_strong.png"),
            ResourceLocation.parse("dwarfs_tyranny:textures/screens/rc_drill_signal_medium.png"),
            ResourceLocation.parse("dwarfs_tyranny:textures/screens/rc_drill_signal_weak.png"),
            ResourceLocation.parse("dwarfs_tyranny:textures/screens/rc_drill_signal_off.png")
    };

    /**
     * Weak keys let a drill's animation state go once the entity is no longer referenced; logout
     * also clears it.
     */
    private static final Map<RCDrillEntity, Visual> VISUALS = new WeakHashMap<>();
    /**
     * Drill the player clicked, either awaiting server control or being controlled.
     */
    private static RCDrillEntity candidate;
    /**
     * Non-null exactly while control is active; it is built locally and only ever used as the
     * camera entity.
     */
    private static RCDrillEntity anchor;
    private static CameraType previousCamera;
    /**
     * Ticks spent waiting for the server to grant control.
     */
    private static int pendingTicks;
    /**
     * Ticks since the last control packet; 10 forces a resend as a keepalive.
     */
    private static int heartbeat;
    /**
     * The last* fields hold what was last sent, so tick can detect changes.
     */
    private static int lastForward;
    private static int lastTurn;
    private static int returnTicks;
    private static boolean lastDrilling;
    /**
     * Local toggle for clinging, flipped on each fresh jump press and sent with every packet.
     */
    private static boolean clinging;
    private static boolean lastClinging;
    private static boolean jumpWasDown;
    /**
     * Smoothed camera orientation and its previous-tick copy, interpolated by partial tick in
     * cameraAngles.
     */
    private static final Quaternionf cameraRotation = new Quaternionf();
    private static final Quaternionf oldCameraRotation = new Quaternionf();

    /**
     * Per-drill animation state; each old* field is copied from its current value at the start of
     * every animate call.
     */
    public static final class Visual {
        public float pitch;
        public float oldPitch;
        public float roll;
        public float oldRoll;
        public float spin;
        public float oldSpin;
        public float spinSpeed;
        public float speed;
        /** Track animation frame, wrapped into the range [0, 3). */
        public float leftTrack;
        public float oldLeftTrack;
        public float rightTrack;
        public float oldRightTrack;
        public float antenna;
        public float oldAntenna;
        /**
         * Spring velocity driving antenna toward a target derived from pitch.
         */
        private float antennaVelocity;
        public final Quaternionf rotation = new Quaternionf();
        public final Quaternionf oldRotation = new Quaternionf();
        /**
         * Last tick's smoothed speed, used to compute acceleration.
         */
        private float previousSpeed;
        /**
         * Surface seen last tick; on the tick it changes, yaw change is ignored as turning.
         */
        private Direction surface;
        private RCDrillLoopSound wheelSound;
    }

    /**
     * Lazily creates state seeded with the drill's current surface rotation, so the first frame
     * does not swing in from identity.
     */
    public static Visual visual(RCDrillEntity drill) {
        return VISUALS.computeIfAbsent(drill, ignored -> {
            Visual v = new Visual();
            v.rotation.set(drill.surfaceRotation());
            v.oldRotation.set(v.rotation);
            v.surface = drill.surface();
            return v;
        });
    }

    @SubscribeEvent
    public static void interact(PlayerInteractEvent.EntityInteract event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Only the local player's client-side click counts, and only while neither controlling nor
        // fading back.
        if (event.getEntity() != minecraft.player || !event.getLevel().isClientSide || anchor != null || returnTicks != 0 || !(event.getTarget() instanceof RCDrillEntity drill)) return;
        // Control is decided by the server; this just remembers the drill and restarts the wait.
        candidate = drill;
        pendingTicks = 0;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // During the fade, && binds tighter than ||, so the anchor and candidate checks apply only
        // while the anchor still exists.
        if (returnTicks > 0) {
            if (minecraft.player == null || minecraft.level == null || !minecraft.player.isAlive() || anchor != null
                    && (anchor.level() != minecraft.level || minecraft.getCameraEntity() != anchor || candidate == null || candidate.isRemoved() || candidate.level() != minecraft.level || minecraft.level.getEntity(candidate.getId()) != candidate)) {
                returnTicks = 0;
                stop(false);
                return;
            }
            if (anchor != null) followDrill();
            // At tick 6 of 12 the camera returns to the player; the server is not told because
            // control was already lost.
            if (--returnTicks == RETURN_TRANSITION_TICKS / 2) stop(false);
            return;
        }
        if (candidate == null) return;
        // Any failure here sends an exit packet; ground support, riding and sleeping are checked
        // only once control is active.
        if (minecraft.player == null || minecraft.level == null || !minecraft.player.isAlive()
                || minecraft.player.isSpectator()
                || anchor != null
                        && (!RCDrillEntity.hasGroundSupport(minecraft.player)
                                || minecraft.player.isPassenger() || minecraft.player.isSleeping())
                || candidate.level() != minecraft.level || candidate.isRemoved()
                || minecraft.level.getEntity(candidate.getId()) != candidate) {
            stop(true);
            return;
        }
        if (!candidate.controlledBy(minecraft.player)) {
            // Walking out of range while controlling starts the fade back to the player.
            if (anchor != null && candidate.distanceToSqr(minecraft.player) >= Mth.square(31.0D)) {
                returnTicks = RETURN_TRANSITION_TICKS;
                followDrill();
                return;
            }
            // While waiting, up to 40 ticks pass before giving up; an active controller that loses
            // control within range stops at once.
            if (anchor == null && ++pendingTicks <= 40) return;
            stop(false);
            return;
        }
        // First controlled tick sets up the anchor camera and remembers the player's camera type.
        if (anchor == null) {
            previousCamera = minecraft.options.getCameraType();
            anchor = new RCDrillEntity(DwarfsTyrannyModEntities.RC_DRILL.get(), minecraft.level);
            cameraRotation.set(candidate.surfaceRotation());
            oldCameraRotation.set(cameraRotation);
            Vec3 cameraPosition = cameraTarget();
            anchor.moveTo(cameraPosition.x, cameraPosition.y, cameraPosition.z, candidate.getYRot(), CAMERA_PITCH);
            // Old position and rotation equal the new ones, so the first frame does not
            // interpolate from the entity's default spot.
            anchor.xo = anchor.getX(); anchor.yo = anchor.getY(); anchor.zo = anchor.getZ();
            anchor.yRotO = anchor.getYRot(); anchor.xRotO = CAMERA_PITCH;
            // Clears the player's horizontal motion so the body does not keep drifting while
            // controlling.
            minecraft.player.zza = 0;
            minecraft.player.xxa = 0;
            minecraft.player.setJumping(false);
            minecraft.player.setDeltaMovement(0D, minecraft.player.getDeltaMovement().y, 0D);
            // heartbeat starts at 10 so the check below sends a packet immediately.
            minecraft.setCameraEntity(anchor); heartbeat = 10;
            clinging = candidate.isClinging();
            // Seeding from the current key state stops a jump key already held from toggling
            // clinging at once.
            jumpWasDown = minecraft.options.keyJump.isDown();
        }
        // If anything else changed the camera entity, control ends.
        if (minecraft.getCameraEntity() != anchor) {
            stop(true);
            return;
        }
        if (minecraft.options.keyShift.isDown()) {
            stop(true);
            return;
        }
        followDrill();
        // Values are in -1..1; holding both opposite keys gives 0, and an open screen zeroes all
        // input.
        int forward = minecraft.screen == null ? (minecraft.options.keyUp.isDown() ? 1 : 0) - (minecraft.options.keyDown.isDown() ? 1 : 0) : 0;
        int turn = minecraft.screen == null ? (minecraft.options.keyRight.isDown() ? 1 : 0) - (minecraft.options.keyLeft.isDown() ? 1 : 0) : 0;
        boolean jumpDown = minecraft.screen == null && minecraft.options.keyJump.isDown();
        // Toggles only on the press edge, not while held.
        if (jumpDown && !jumpWasDown) clinging = !clinging;
        jumpWasDown = jumpDown;
        boolean drilling = minecraft.screen == null && minecraft.options.keyAttack.isDown();
        // Sends on any change, or every 10th tick when nothing changes.
        if (++heartbeat >= 10 || forward != lastForward || turn != lastTurn || drilling != lastDrilling || clinging != lastClinging) {
            send(forward, turn, drilling, false);
            heartbeat = 0; lastForward = forward; lastTurn = turn; lastDrilling = drilling; lastClinging = clinging;
        }
    }

    /**
     * Forces third person each tick, and resets the anchor's old position so render interpolation
     * spans exactly one step.
     */
    private static void followDrill() {
        Minecraft.getInstance().options.setCameraType(CameraType.THIRD_PERSON_BACK);
        anchor.xo = anchor.getX(); anchor.yo = anchor.getY(); anchor.zo = anchor.getZ();
        anchor.yRotO = anchor.getYRot(); anchor.xRotO = CAMERA_PITCH;
        oldCameraRotation.set(cameraRotation);
        Quaternionf target = candidate.surfaceRotation();
        // This is a comparison of unit quaternions, not a magic physical threshold.
        boolean changingSurface = Math.abs(cameraRotation.dot(target)) < 0.98F;
        // While crossing onto a new surface, both rotation and position use the slower drill
        // response.
        smoothOrientation(cameraRotation, target, DRILL_CAMERA_TURN_RESPONSE);
        anchor.setPos(anchor.position().lerp(cameraTarget(),
                changingSurface ? DRILL_CAMERA_TURN_RESPONSE : CAMERA_POSITION_RESPONSE));
    }

    /**
     * Angle between unit quaternions is 2·acos|dot|, and each call turns at most 10 degrees. For a
     * 90-degree gap at response .35, the fraction becomes .1745/1.5708 ≈ .111, so the step is 10
     * degrees. For a 20-degree gap, .35 is kept and the step is 7 degrees.
     */
    public static void smoothOrientation(Quaternionf current, Quaternionf target, float response) {
        float angle = 2F * (float) Math.acos(Mth.clamp(Math.abs(current.dot(target)), 0F, 1F));
        // Ten degrees in radians.
        float maximumStep = 0.17453292F;
        current.slerp(target, angle > maximumStep ? Math.min(response, maximumStep / angle) : response);
    }

    /**
     * Places the anchor's eye 0.35 blocks along the camera's up from the drill's body centre;
     * requires anchor to be set.
     */
    private static Vec3 cameraTarget() {
        Vec3 up = new Vec3(cameraRotation.transform(new Vector3f(0F, 1F, 0F)));
        return candidate.bodyCenter().add(up.scale(0.35D)).subtract(0D, anchor.getEyeHeight(), 0D);
    }

    @SubscribeEvent
    public static void cameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (anchor == null || event.getCamera().getEntity() != anchor) return;
        // Turns the interpolated orientation half around its local Y axis and tilts it by 18
        // degrees, matching CAMERA_PITCH. The angles are then converted to the camera's yaw, pitch
        // and roll signs.
        Quaternionf rotation = new Quaternionf(oldCameraRotation)
                .slerp(cameraRotation, (float) event.getPartialTick())
                .rotateY(Mth.PI)
                .rotateX(-0.31415927F);
        Vector3f euler = rotation.getEulerAnglesYXZ(new Vector3f());
        event.setYaw(180F - euler.y * Mth.RAD_TO_DEG);
        event.setPitch(-euler.x * Mth.RAD_TO_DEG);
        event.setRoll(-euler.z * Mth.RAD_TO_DEG);
    }

    /**
     * Does nothing without a candidate or a connection; exit packets always carry clinging as
     * false.
     */
    private static void send(int forward, int turn, boolean drilling, boolean exit) {
        if (candidate != null && Minecraft.getInstance().getConnection() != null) {
            PacketDistributor.sendToServer(new RCDrillControl.Input(candidate.getId(), candidate.getUUID(), forward,
                    turn, drilling, !exit && clinging, exit));
        }
    }

    /**
     * The exit packet must go out before candidate is cleared, because send reads its id. The
     * camera is only restored if control actually began.
     */
    private static void stop(boolean notifyServer) {
        Minecraft minecraft = Minecraft.getInstance();
        if (notifyServer) send(0, 0, false, true);
        if (anchor != null) { minecraft.setCameraEntity(minecraft.player); minecraft.options.setCameraType(previousCamera); }
        anchor = null; candidate = null; previousCamera = null;
    }

    /**
     * Ends any control or fade without notifying the server, and drops all animation state.
     */
    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { returnTicks = 0; stop(false); VISUALS.clear(); }

    @SubscribeEvent
    public static void input(MovementInputUpdateEvent event) {
        // Zeroes every movement input so the player stands still; drill keys are read straight
        // from the key mappings in tick.
        if (anchor == null || event.getEntity() != Minecraft.getInstance().player) return;
        Input input = event.getInput();
        input.leftImpulse = 0F;
        input.forwardImpulse = 0F;
        input.shiftKeyDown = false;
        input.jumping = false;
        input.right = false;
        input.left = false;
        input.down = false;
        input.up = false;
        event.getEntity().zza = 0F;
        event.getEntity().xxa = 0F;
        event.getEntity().setJumping(false);
        event.getEntity().setSprinting(false);
        event.getEntity().setDeltaMovement(0D, event.getEntity().getDeltaMovement().y, 0D);
    }
    /**
     * Cancels attack, use and pick while controlling; tick still reads the attack key through
     * isDown.
     */
    @SubscribeEvent public static void interactionKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (anchor != null) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    @SubscribeEvent
    public static void mouseTurn(CalculatePlayerTurnEvent event) {
        if (anchor == null) return;
        // Vanilla maps this sensitivity to a turn factor of zero, so the mouse does not turn the player.
        event.setMouseSensitivity(-0.33333332505491076);
        event.setCinematicCameraEnabled(false);
    }

    @SubscribeEvent
    public static void hideExperience(RenderGuiLayerEvent.Pre event) {
        // Hides the experience bar, level and hotbar while controlling, since the drill controls
        // occupy that area.
        if (anchor != null && (event.getName().equals(VanillaGuiLayers.EXPERIENCE_BAR)
                || event.getName().equals(VanillaGuiLayers.EXPERIENCE_LEVEL)
                || event.getName().equals(VanillaGuiLayers.HOTBAR))) event.setCanceled(true);
    }

    /** Fades the screen during the return transition; otherwise draws the controls, the signal and an arrow towards the player. */
    @SubscribeEvent
    public static void playerDirection(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (returnTicks > 0) {
            // Progress runs 0 to 12 and opacity peaks at 6. With returnTicks 9 and partial tick
            // .5, progress is 3.5, opacity is 1 - 2.5/6 ≈ .58, and alpha is 148.
            float progress = RETURN_TRANSITION_TICKS
                    - returnTicks + event.getPartialTick().getGameTimeDeltaPartialTick(false);
            float opacity = Mth.clamp(1F - Math.abs(progress - RETURN_TRANSITION_TICKS / 2F)
                    / (RETURN_TRANSITION_TICKS / 2F), 0F, 1F);
            GuiGraphics transition = event.getGuiGraphics();
            // Black fill whose alpha sits in the top byte of the color.
            transition.fill(0, 0, transition.guiWidth(), transition.guiHeight(),
                    (int) (opacity * 255F) << 24);
            return;
        }
        if (anchor == null || candidate == null || minecraft.player == null
                || minecraft.options.hideGui || minecraft.screen != null) return;

        renderControls(event.getGuiGraphics());

        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        double distance = minecraft.player.getPosition(partialTick).distanceTo(candidate.getPosition(partialTick));
        renderSignal(event.getGuiGraphics(), distance);

        // Body-centre difference from the drill to the player.
        Vec3 toPlayer = minecraft.player.getPosition(partialTick)
                .add(0D, minecraft.player.getBbHeight() / 2F, 0D)
                .subtract(candidate.getPosition(partialTick)
                        .add(0D, candidate.getBbHeight() / 2F, 0D));
        // When the body centres nearly coincide, no direction exists, so only the signal is drawn.
        if (toPlayer.lengthSqr() < 0.01D) return;

        // The inverse camera rotation brings the offset into view space; x maps to screen right,
        // and negated y to screen down.
        Vector3f local = new Quaternionf(minecraft.gameRenderer.getMainCamera().rotation())
                .conjugate()
                .transform(toPlayer.toVector3f());
        double x = local.x;
        double y = -local.y;
        // A target straight ahead or behind gets a vertical arrow, downward when local z is
        // positive.
        if (x * x + y * y < 0.0001D) {
            y = local.z > 0F ? 1D : -1D;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        float cx = graphics.guiWidth() / 2F;
        float cy = graphics.guiHeight() / 2F;
        Component distanceText = Component.translatable("gui.dwarfs_tyranny.rc_drill.distance",
                Math.round(minecraft.player.getPosition(partialTick).distanceTo(candidate.getPosition(partialTick))));
        // Keeps the arrow at least 18 pixels, or half the text plus 4, from the side edges so its
        // label fits.
        int distanceHalfWidth = Math.max(18, minecraft.font.width(distanceText) / 2 + 4);
        // Scales the direction so the arrow lands on the edge of an inset box. With cx 240, cy 135
        // and half width 18, x 2 and y 1 give scale .0101, so the arrow sits at about (438, 234).
        double compassScale = Math.max(Math.abs(x) / Math.max(1F, cx - distanceHalfWidth),
                Math.abs(y) / Math.max(1F, cy - 36));
        float ax = (float) (cx + x / compassScale);
        float ay = (float) (cy + y / compassScale);
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(ax, ay, 0F);
        // Rotates the sprite toward the direction, doubles it, and centres the 6 by 7 sprite on
        // the arrow point.
        pose.mulPose(Axis.ZP.rotation((float) Math.atan2(y, x)));
        pose.scale(2F, 2F, 1F);
        pose.translate(-3D, -3.5D, 0D);
        graphics.blit(PLAYER_ARROW, 0, 0, 0, 0, 6, 7, 6, 7);
        pose.popPose();
        // The rounded distance is drawn 11 pixels below the arrow.
        graphics.drawCenteredString(minecraft.font, distanceText, Math.round(ax), Math.round(ay) + 11, 0xFFFFFF);
    }

    /**
     * Draws the off icon at full alpha, then layers stronger icons over it. Icon i fades in at
     * min(range, (i+1)·range/3 + 1) and reaches full over 2 blocks; one block inside a threshold,
     * it shows at half alpha.
     */
    private static void renderSignal(GuiGraphics graphics, double distance) {
        int x = (graphics.guiWidth() - 22) / 2;
        // Sits above the controls row: 21 for the row, a 6-pixel gap, then the 28-pixel icon.
        int y = graphics.guiHeight() - 21 - 6 - 28;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        for (int icon = SIGNAL_ICONS.length - 1; icon >= 0; icon--) {
            // Each stronger icon fades in as the distance drops below its threshold.
            float strength;
            if (icon == SIGNAL_ICONS.length - 1) strength = 1F;
            else {
                double threshold = Math.min(RCDrillEntity.CONTROL_RANGE, (icon + 1) * RCDrillEntity.CONTROL_RANGE / (SIGNAL_ICONS.length - 1) + 1D);
                strength = (float) Mth.clamp((threshold - distance) / 2D, 0D, 1D);
            }
            if (strength <= 0F) continue;
            graphics.setColor(1F, 1F, 1F, strength);
            graphics.blit(SIGNAL_ICONS[icon], x, y, 0F, 0F, 22, 28, 22, 28);
        }
        graphics.setColor(1F, 1F, 1F, 1F);
        RenderSystem.disableBlend();
    }

    /**
     * Lays out the climb label, a 6-pixel gap, the 43-pixel key sprite, a 20-pixel gap, the drill
     * label, a 6-pixel gap and the 8-pixel mouse sprite, all centred as one row.
     */
    private static void renderControls(GuiGraphics graphics) {
        Font font = Minecraft.getInstance().font;
        Component climb = Component.translatable("gui.dwarfs_tyranny.rc_drill.climb");
        Component drill = Component.translatable("gui.dwarfs_tyranny.rc_drill.drill");
        int climbWidth = font.width(climb);
        int drillWidth = font.width(drill);
        int spriteWidth = 43;
        int totalWidth = climbWidth + 6 + spriteWidth + 20 + drillWidth + 6 + 8;
        int x = (graphics.guiWidth() - totalWidth) / 2;
        int y = graphics.guiHeight() - 21;

        graphics.drawString(font, climb, x, y + 2, 0xFFFFFF, true);
        x += climbWidth + 6;
        graphics.blit(CONTROL_ICONS, x, y, 4F, 3F, spriteWidth, 12, 64, 16);
        // Climb is outlined from the drill's own reported state, while drill is outlined from the
        // local attack key.
        if (candidate.isClinging()) renderControlOutline(graphics, x, y, spriteWidth, false);
        x += spriteWidth + 20;
        graphics.drawString(font, drill, x, y + 2, 0xFFFFFF, true);
        x += drillWidth + 6;
        graphics.blit(CONTROL_ICONS, x, y, 52F, 3F, 8, 12, 64, 16);
        if (Minecraft.getInstance().options.keyAttack.isDown()) {
            renderControlOutline(graphics, x, y, 8, true);
        }
    }

    /**
     * Draws a one-pixel frame around a 12-pixel-high sprite, with the bottom corners stepped
     * inward. The mouse variant also insets the top corners and steps the bottom ones further,
     * giving a rounder outline.
     */
    private static void renderControlOutline(GuiGraphics graphics, int x, int y, int width, boolean mouse) {
        int left = mouse ? 1 : 0;
        int right = mouse ? 2 : 1;
        graphics.fill(x + left, y, x + width - left, y + 1, 0xFFFFFFFF);
        graphics.fill(x, y + 1, x + 1, y + 11, 0xFFFFFFFF);
        graphics.fill(x + width - 1, y + 1, x + width, y + 11, 0xFFFFFFFF);
        graphics.fill(x, y + 10, x + right, y + 11, 0xFFFFFFFF);
        graphics.fill(x + width - right, y + 10, x + width, y + 11, 0xFFFFFFFF);
        graphics.fill(x + right, y + 11, x + width - right, y + 12, 0xFFFFFFFF);
    }

    @SubscribeEvent
    public static void cameraDistance(CalculateDetachedCameraDistanceEvent event) {
        if (anchor == null || event.getCamera().getEntity() != anchor) return;
        // Pulls the camera back as the drill speeds up; a speed of .1 adds .2 blocks.
        event.setDistance(CAMERA_DISTANCE + Math.abs(visual(candidate).speed) * 2);
    }

    @SubscribeEvent
    public static void animate(EntityTickEvent.Post event) {
        // Runs for every drill on the client, controlled or not.
        if (!(event.getEntity() instanceof RCDrillEntity drill) || !drill.level().isClientSide) return;
        Visual v = visual(drill);
        v.oldPitch = v.pitch; v.oldRoll = v.roll; v.oldSpin = v.spin;
        v.oldRotation.set(v.rotation);
        smoothOrientation(v.rotation, drill.surfaceRotation(), CAMERA_TURN_RESPONSE);
        Vec3 forward = drill.surfaceForward();
        Vec3 displacement = new Vec3(drill.getX() - drill.xo, drill.getY() - drill.yo, drill.getZ() - drill.zo);
        // Signed distance moved along the drill's forward, so reversing is negative.
        float measuredSpeed = (float) displacement.dot(forward);
        v.speed = Mth.lerp(0.35F, v.speed, measuredSpeed);
        float acceleration = v.speed - v.previousSpeed;
        // Yaw change in degrees, wrapped so crossing ±180 does not read as a full spin.
        float turnSpeed = v.surface == drill.surface() ? Mth.wrapDegrees(drill.getYRot() - drill.yRotO) : 0F;
        v.surface = drill.surface();
        // Differential tracks: at full forward speed both advance .5 frames; pivoting at full
        // pivot speed moves left +.5 and right -.5.
        float leftDelta = (measuredSpeed / RCDrillEntity.FORWARD_SPEED + turnSpeed / RCDrillEntity.PIVOT_SPEED) * TRACK_FRAMES_PER_TICK;
        float rightDelta = (measuredSpeed / RCDrillEntity.FORWARD_SPEED - turnSpeed / RCDrillEntity.PIVOT_SPEED) * TRACK_FRAMES_PER_TICK;
        // The loop sound starts, or is restarted if it stopped, only above 3% of full drive or
        // pivot speed.
        if (Math.abs(measuredSpeed / RCDrillEntity.FORWARD_SPEED) > 0.03F || Math.abs(turnSpeed / RCDrillEntity.PIVOT_SPEED) > 0.03F) {
            if (v.wheelSound == null || v.wheelSound.isStopped()) {
                v.wheelSound = new RCDrillLoopSound(drill);
                Minecraft.getInstance().getSoundManager().play(v.wheelSound);
            }
            v.wheelSound.refresh();
        }
        v.oldLeftTrack = v.leftTrack;
        v.oldRightTrack = v.rightTrack;
        v.leftTrack += leftDelta;
        v.rightTrack += rightDelta;
        // Wraps into [0, 3) and shifts the old value equally so interpolation does not jump. For
        // example, 3.3 becomes .3 and old 2.8 becomes -.2, while -.4 becomes 2.6.
        float leftWrap = Mth.floor(v.leftTrack / 3F) * 3F;
        float rightWrap = Mth.floor(v.rightTrack / 3F) * 3F;
        v.leftTrack -= leftWrap; v.oldLeftTrack -= leftWrap;
        v.rightTrack -= rightWrap; v.oldRightTrack -= rightWrap;
        // Upward motion relative to the surface tilts the nose, scaled by 8 and capped at ±1.5.
        float launchImpulse = Mth.clamp((float) displacement.dot(drill.surfaceUp()) * 8F, -1.5F, 1.5F);
        // An acceleration of .004 gives a target of 2.6 before the clamp.
        float targetPitch = Mth.clamp(acceleration * 650F + launchImpulse, -MAX_PITCH, MAX_PITCH);
        v.pitch = Mth.lerp(0.25F, v.pitch, targetPitch);
        v.oldAntenna = v.antenna;
        float antennaTarget = v.pitch * 1.5F;
        // A damped spring with stiffness .18 and damping .7, limited to ±10.
        v.antennaVelocity = (v.antennaVelocity + (antennaTarget - v.antenna) * 0.18F) * 0.7F;
        v.antenna = Mth.clamp(v.antenna + v.antennaVelocity, -10F, 10F);
        // Roll grows with turn rate times speed, so pivoting in place does not lean the drill.
        v.roll = Mth.lerp(0.25F, v.roll, Mth.clamp(turnSpeed * Math.abs(v.speed) * 6F, -MAX_ROLL, MAX_ROLL));
        v.previousSpeed = v.speed;
        boolean mining = drill.miningTarget().isPresent();
        // Spin speed changes by at most .22 per tick, reaching full spin in 8 ticks.
        v.spinSpeed = Mth.approach(v.spinSpeed, drill.isDrilling() ? DRILL_SPIN : 0F, 0.22F);
        v.spin += v.spinSpeed;
        // Subtracting from both values keeps interpolation continuous across the wrap.
        if (v.spin > Mth.TWO_PI) { v.spin -= Mth.TWO_PI; v.oldSpin -= Mth.TWO_PI; }
        if (mining) {
            BlockPos pos = drill.miningTarget().get();
            BlockState state = drill.level().getBlockState(pos);
            // Debris particles appear every 4th tick at the head's reach, and the block's hit
            // sound plays every 12th tick.
            if (!state.isAir() && drill.tickCount % 4 == 0) {
                Vec3 drop = drill.drillOrigin().add(forward.scale(RCDrillEntity.HEAD_REACH));
                drill.level().addParticle(new BlockParticleOption(ParticleTypes.BLOCK, state), drop.x, drop.y, drop.z,
                        (drill.getRandom().nextDouble() - .5D) * .04D, .025D, (drill.getRandom().nextDouble() - .5D) * .04D);
            }
            if (drill.tickCount % 12 == 0) {
                SoundType sound = state.getSoundType(drill.level(), pos, drill);
                drill.level().playLocalSound(drill.getX(), drill.getY(), drill.getZ(), sound.getHitSound(),
                        SoundSource.BLOCKS, 0.25F, 0.7F, false);
            }
        }
    }
}
