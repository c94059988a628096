/*
 * Client-side behaviour for the nail gun and grapple gun. It turns the attack key into a nail
 * recall request and draws a nail count on the item slot. It plays shot and arrival sounds and
 * particles from server payloads, and renders the held guns with recoil, spinning spikes and
 * remembered muzzle points. The network handlers, the renderer and the client tick share static
 * maps keyed by entity id and hand. Network handlers and the renderer write to these maps, the
 * tick expires stale entries, and every map is cleared whenever the client level changes.
 * renderItem treats a stack as held only between begin and end calls that name the holding entity.
 */
package net.mellanex.dwarfstyranny.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.mellanex.dwarfstyranny.entity.NailProjectileEntity;
import net.mellanex.dwarfstyranny.gas.Flamethrower;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModEntities;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModSounds;
import net.mellanex.dwarfstyranny.item.NailGunItem;
import net.mellanex.dwarfstyranny.network.NailGunVisualPayload;
import net.mellanex.dwarfstyranny.network.NailRecallArrivalPayload;
import net.mellanex.dwarfstyranny.network.NailRecallRequestPayload;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class NailGunClient {

    /**
     * Takes over the attack key only while the main hand holds a nail gun that has fewer than five
     * nails available. It then asks the server to recall the nails fired so far.
     */
    @SubscribeEvent
    public static void attack(InputEvent.InteractionKeyMappingTriggered event) {
        var player = Minecraft.getInstance().player;

        if (!event.isAttack() || player == null || player.isSpectator()
                || !player.getMainHandItem().is(DwarfsTyrannyModItems.NAIL_GUN.get())) {
            return;
        }

        // A full magazine leaves the attack key to its normal use.
        if (NailGunItem.availableNails(player.getMainHandItem()) == 5) {
            return;
        }

        // Cancelling stops the vanilla attack, while the swing flag still plays the arm swing as
        // feedback.
        event.setCanceled(true);
        event.setSwingHand(true);

        // The cooldown check is client-side, so no request is sent while the item is cooling down;
        // the key press is still consumed.
        if (!player.getCooldowns().isOnCooldown(DwarfsTyrannyModItems.NAIL_GUN.get())) {
            PacketDistributor.sendToServer(new NailRecallRequestPayload());
        }
    }

    /**
     * These three models are registered in models(). The two grapple parts are separate models so
     * that the spikes can rotate apart from the body.
     */
    private static final ModelResourceLocation NAIL_MODEL = ModelResourceLocation.standalone(
            net.minecraft.resources.ResourceLocation.parse("dwarfs_tyranny:item/nail_projectile")
    );
    private static final ModelResourceLocation GRAPPLE_BODY = ModelResourceLocation.standalone(
            net.minecraft.resources.ResourceLocation.parse("dwarfs_tyranny:item/grapple_gun_body")
    );
    private static final ModelResourceLocation GRAPPLE_SPIKES = ModelResourceLocation.standalone(
            net.minecraft.resources.ResourceLocation.parse("dwarfs_tyranny:item/grapple_gun_spikes")
    );
    /**
     * Pivot of the grapple spikes and anchor of the core effect, in item model space, where one
     * unit is sixteen pixels. The translate pair in renderItem uses the same numbers.
     */
    private static final Vec3 GRAPPLE_CORE = new Vec3(0.5, 3.5 / 16.0, -0.5 / 16.0);

    @SubscribeEvent
    public static void models(ModelEvent.RegisterAdditional event) {
        event.register(NAIL_MODEL);
        event.register(GRAPPLE_BODY);
        event.register(GRAPPLE_SPIKES);
    }

    @SubscribeEvent
    public static void decorations(RegisterItemDecorationsEvent event) {
        // Draws the available nail count right-aligned at the slot's bottom right, in red when the
        // magazine is empty.
        event.register(DwarfsTyrannyModItems.NAIL_GUN.get(), (graphics, font, stack, x, y) -> {
            int count = NailGunItem.availableNails(stack);
            var text = Integer.toString(count);

            graphics.pose().pushPose();
            // Raises the text to z 200 so it draws over the item model.
            graphics.pose().translate(0.0f, 0.0f, 200.0f);
            graphics.drawString(font, text, x + 17 - font.width(text), y + 9,
                    count == 0 ? 0xff7777 : 0xffffff, true);
            graphics.pose().popPose();
            return true;
        });
    }

    /**
     * Eased rotation of the grapple spikes. Speed moves 18% of the way toward a target set by the
     * anchor count on each tick. For example, from rest with one anchor (target 10), the speed
     * becomes 1.8, then 3.276.
     */
    private static final class Rotor {
        float angle;
        float previousAngle;
        float speed;

        void tick(int anchors) {
            // Wrapping before adding speed keeps previousAngle and angle on one side of the wrap,
            // so the partial-tick lerp never jumps back 360 degrees.
            previousAngle = angle % 360.0F;
            float target = switch (anchors) {
                case 1 -> 10.0F;
                case 2 -> 22.0F;
                case 3 -> 36.0F;
                default -> 0.0F;
            };
            speed += (target - speed) * 0.18F;
            // Snaps small speeds to zero so that a rotor with no anchors stops instead of creeping
            // forever.
            if (speed < 0.05F) {
                speed = 0.0F;
            }
            angle = previousAngle + speed;
        }
    }

    /**
     * World-space muzzle point taken from the last rendered frame, stamped with the game tick it
     * was recorded on.
     */
    private record Muzzle(Vec3 position, long tick) {}

    /**
     * SHOTS and ARRIVALS hold the game tick of the last shot or recall arrival; ROTORS and MUZZLES
     * hold per-hand render state. All four use key() as their key.
     */
    private static final Map<Long, Long> SHOTS = new HashMap<>();
    private static final Map<Long, Long> ARRIVALS = new HashMap<>();
    private static final Map<Long, Rotor> ROTORS = new HashMap<>();
    private static final Map<Long, Muzzle> MUZZLES = new HashMap<>();
    private static ClientLevel lastLevel;
    private static LivingEntity owner;

    public static void begin(LivingEntity living) {
        owner = living;
    }

    public static void end() {
        owner = null;
    }

    // Entity id in the high 32 bits, hand ordinal in the low bits.
    private static long key(int player, InteractionHand hand) {
        // Example: entity 7 in the off hand gives (7 << 32) | 1 = 30064771073. The tick handler
        // splits the key back apart with >> 32 and intValue().
        return ((long) player << 32) | hand.ordinal();
    }

    /**
     * Returns the rendered muzzle if the grapple gun is still in that hand and the muzzle was
     * recorded within the last two ticks. Otherwise it estimates a point at 70% of body height, a
     * quarter block along the look direction.
     */
    public static Vec3 grappleMuzzle(Player player, InteractionHand hand, float partial) {
        var cached = MUZZLES.get(key(player.getId(), hand));
        if (player.getItemInHand(hand).is(DwarfsTyrannyModItems.GRAPPLE_GUN.get())
                && cached != null
                && player.level().getGameTime() - cached.tick <= 2L) {
            return cached.position;
        }
        return player.getPosition(partial)
                .add(0.0, player.getBbHeight() * 0.7, 0.0)
                .add(player.getLookAngle().scale(0.25));
    }

    public static Vec3 recallMuzzle(Player player, InteractionHand hand, float partial) {
        var cached = MUZZLES.get(key(player.getId(), hand));
        // Unlike grappleMuzzle, this does not check the held item, and falls back to the
        // flamethrower's muzzle estimate.
        if (cached != null && player.level().getGameTime() - cached.tick <= 2L) {
            return cached.position;
        }
        return Flamethrower.muzzle(player, hand);
    }

    // Drops all cached state when the client switches levels.
    private static void level(ClientLevel level) {
        if (lastLevel != level) {
            SHOTS.clear();
            ARRIVALS.clear();
            MUZZLES.clear();
            ROTORS.clear();
            lastLevel = level;
        }
    }

    public static void arrive(NailRecallArrivalPayload payload, IPayloadContext context) {
        // Runs on the client main thread, where the level and the maps are touched.
        context.enqueueWork(() -> {
            var client = Minecraft.getInstance();
            level(client.level);
            if (lastLevel == null
                    || !(lastLevel.getEntity(payload.player()) instanceof Player player)) {
                return;
            }

            long key = key(payload.player(), payload.hand());
            long tick = lastLevel.getGameTime();
            // The default of -100 makes the first arrival always chime. Each arrival refreshes the
            // stamp, so nails arriving every three ticks or less stay silent after the first one.
            long previous = ARRIVALS.getOrDefault(key, -100L);
            ARRIVALS.put(key, tick);

            if (tick - previous > 3L) {
                lastLevel.playLocalSound(player.getX(), player.getY(), player.getZ(),
                        SoundEvents.AMETHYST_CLUSTER_HIT, SoundSource.PLAYERS,
                        0.30F, 1.5F, false);
            }
        });
    }

    public static void receive(NailGunVisualPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            var level = Minecraft.getInstance().level;
            level(level);

            if (level == null
                    || !(level.getEntity(payload.shooter()) instanceof Player player)) {
                return;
            }

            // Only the shooter hears this sound. Attenuation NONE with relative coordinates at
            // zero plays it at the listener, with pitch between 0.96 and 1.04.
            if (player == Minecraft.getInstance().player) {
                Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(
                        DwarfsTyrannyModSounds.NAIL_GUN.get().getLocation(), SoundSource.PLAYERS,
                        0.65F, 0.96F + level.random.nextFloat() * 0.08F, RandomSource.create(),
                        false, 0, SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true));
            }

            long key = key(payload.shooter(), payload.hand());
            // The recorded tick drives the recoil animation in renderItem.
            SHOTS.put(key, level.getGameTime());
            var cached = MUZZLES.get(key);
            var muzzle = cached != null && level.getGameTime() - cached.tick <= 2L
                    ? cached.position
                    : Flamethrower.muzzle(player, payload.hand());
            var direction = player.getLookAngle();
            // Four small short-lived cloud puffs leave the muzzle at 0.15 to 0.23 blocks per tick
            // along the look direction, with up to 0.0125 of jitter on each axis.
            for (int i = 0; i < 4; i++) {
                var velocity = direction.scale(0.15 + level.random.nextDouble() * 0.08)
                        .add((level.random.nextDouble() - 0.5) * 0.025,
                                (level.random.nextDouble() - 0.5) * 0.025,
                                (level.random.nextDouble() - 0.5) * 0.025);
                var cloud = Minecraft.getInstance().particleEngine.createParticle(
                        ParticleTypes.CLOUD, muzzle.x, muzzle.y, muzzle.z,
                        velocity.x, velocity.y, velocity.z);
                if (cloud != null) {
                    cloud.scale(0.18F);
                    cloud.setLifetime(8);
                }
            }
        });
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        var client = Minecraft.getInstance();
        level(client.level);
        if (lastLevel == null || client.isPaused()) {
            return;
        }

        long tick = lastLevel.getGameTime();
        // SHOTS outlives the six-tick recoil window and ARRIVALS the recall flash. MUZZLES keeps
        // the same two-tick freshness used by its readers.
        SHOTS.values().removeIf(value -> tick - value > 8L);
        ARRIVALS.values().removeIf(value -> tick - value > 10L);
        MUZZLES.values().removeIf(value -> tick - value.tick > 2L);
        // A rotor is dropped once its entity is gone or that hand no longer holds a grapple gun.
        // Otherwise it advances one step per tick with the live anchor count.
        var iterator = ROTORS.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            var entity = lastLevel.getEntity((int) (entry.getKey() >> 32));
            var hand = InteractionHand.values()[entry.getKey().intValue()];
            if (!(entity instanceof LivingEntity living) || !living.getItemInHand(hand)
                    .is(DwarfsTyrannyModItems.GRAPPLE_GUN.get())) {
                iterator.remove();
                continue;
            }

            entry.getValue().tick(GrappleClient.anchorCount(entity.getId()));
        }
    }

    public static void renderItem(
            ItemStack stack,
            ItemDisplayContext context,
            boolean leftHand,
            PoseStack pose,
            MultiBufferSource buffer,
            int light,
            int overlay,
            BakedModel model
    ) {
        var minecraft = Minecraft.getInstance();
        level(minecraft.level);
        // Only hand display contexts count as held, and only while begin has set an owner. GUI and
        // ground renders get no recoil, muzzle or rotor state.
        boolean held = owner != null && (context.firstPerson()
                || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND);
        boolean rightContext = context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
        // Maps the drawn side to a hand. A right-side context is the main hand for a right-handed
        // owner and the off hand for a left-handed one, and the left side is the reverse.
        var hand = held && rightContext != (owner.getMainArm() == HumanoidArm.RIGHT)
                ? InteractionHand.OFF_HAND
                : InteractionHand.MAIN_HAND;
        // key() always leaves 0 or 1 in the low 32 bits, so -1 never matches a stored entry and
        // unheld renders find no shot, arrival or muzzle.
        long key = held ? key(owner.getId(), hand) : -1;
        float partial = minecraft.getTimer().getGameTimeDeltaPartialTick(true);
        // Ticks since the last shot plus the partial tick. It is 100 without a level and very
        // large without a shot, so no recoil is drawn in either case.
        float age = lastLevel == null ? 100.0F
                : (lastLevel.getGameTime() - SHOTS.getOrDefault(key, -100L)) + partial;

        pose.pushPose();
        ClientHooks.handleCameraTransforms(pose, model, context, leftHand);
        pose.translate(-0.5, -0.5, -0.5);
        if (age >= 0.0F && age < 6.0F) {
            // Decaying recoil kick with a slight sideways wobble.
            float fade = (float) Math.exp(-age * 0.65);
            pose.translate(Math.sin(age * 4.0F) * 0.01 * fade, 0.0, 0.14 * fade);
        }
        // While the local player views in first person, only first-person hand renders record a
        // muzzle, so particles and beams start from the visible gun model.
        boolean recordMuzzle = context.firstPerson() || owner != minecraft.getCameraEntity()
                || !minecraft.options.getCameraType().isFirstPerson();
        if (held && lastLevel != null && recordMuzzle) {
            // The nail gun muzzle sits 1.5 pixels in front of the grapple core on the z axis.
            var muzzle = stack.is(DwarfsTyrannyModItems.GRAPPLE_GUN.get())
                    ? GRAPPLE_CORE
                    : new Vec3(0.5, 3.5 / 16.0, 1.0 / 16.0);
            // Taken after the recoil translate, so the muzzle point follows the kick.
            MUZZLES.put(key, new Muzzle(
                    FlamethrowerClient.modelPointToWorld(muzzle, context.firstPerson(), pose),
                    lastLevel.getGameTime()));
        }
        var vertices = ItemRenderer.getFoilBufferDirect(
                buffer, RenderType.entityCutout(TextureAtlas.LOCATION_BLOCKS), true, stack.hasFoil());
        // The body is drawn unrotated. The spikes are moved to the core pivot, rolled about Z by
        // the interpolated rotor angle, and moved back.
        if (held && stack.is(DwarfsTyrannyModItems.GRAPPLE_GUN.get())) {
            var models = minecraft.getModelManager();
            // The rotor is created lazily here, and the client tick advances it from then on.
            var rotor = ROTORS.computeIfAbsent(key, ignored -> new Rotor());
            minecraft.getItemRenderer().renderModelLists(
                    models.getModel(GRAPPLE_BODY), stack, light, overlay, pose, vertices);
            pose.pushPose();
            pose.translate(0.5, 3.5 / 16.0, -0.5 / 16.0);
            pose.mulPose(Axis.ZP.rotationDegrees(
                    Mth.lerp(partial, rotor.previousAngle, rotor.angle)));
            pose.translate(-0.5, -3.5 / 16.0, 0.5 / 16.0);
            minecraft.getItemRenderer().renderModelLists(
                    models.getModel(GRAPPLE_SPIKES), stack, light, overlay, pose, vertices);
            pose.popPose();
        } else {
            minecraft.getItemRenderer().renderModelLists(model, stack, light, overlay, pose, vertices);
        }
        FlamethrowerClient.renderTank(stack, context, pose, buffer, light);
        // Flashes the recall effect at the muzzle for as long as an arrival entry survives, up to
        // ten ticks after the last arrival.
        if (held && stack.is(DwarfsTyrannyModItems.NAIL_GUN.get())
                && ARRIVALS.containsKey(key) && lastLevel != null) {
            NailRecallRenderer.muzzle(pose, buffer, new Vec3(0.5, 3.5 / 16.0, 1.0 / 16.0),
                    lastLevel.getGameTime() - ARRIVALS.get(key) + partial);
        }
        if (held && stack.is(DwarfsTyrannyModItems.GRAPPLE_GUN.get())) {
            // Wraps the phase at 24000 ticks to keep the float small.
            float phase = lastLevel == null ? 0.0F : (lastLevel.getGameTime() % 24000L) + partial;
            GrappleCoreRenderer.render(pose, buffer, GRAPPLE_CORE, phase,
                    GrappleClient.anchorCount(owner.getId()));
        }
        pose.popPose();
    }

    @SubscribeEvent
    public static void extensions(RegisterClientExtensionsEvent event) {
        // Both guns use the crossbow hold pose in third person, and in first person the arm
        // transform from GasWeaponHandAnimation, driven by the equip and swing progress.
        event.registerItem(new IClientItemExtensions() {
            @Override
            public HumanoidModel.ArmPose getArmPose(
                    LivingEntity entity,
                    InteractionHand hand,
                    ItemStack stack
            ) {
                return HumanoidModel.ArmPose.CROSSBOW_HOLD;
            }

            @Override
            public boolean applyForgeHandTransform(
                    PoseStack pose,
                    LocalPlayer player,
                    HumanoidArm arm,
                    ItemStack stack,
                    float partial,
                    float equip,
                    float swing
            ) {
                GasWeaponHandAnimation.apply(pose, arm, equip, swing);
                return true;
            }
        }, DwarfsTyrannyModItems.NAIL_GUN.get(), DwarfsTyrannyModItems.GRAPPLE_GUN.get());
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(DwarfsTyrannyModEntities.NAIL_PROJECTILE.get(), NailRenderer::new);
    }

    private static final class NailRenderer
            extends EntityRenderer<NailProjectileEntity> {
        private final ItemRenderer items;

        NailRenderer(EntityRendererProvider.Context context) {
            super(context);
            this.items = context.getItemRenderer();
        }

        @Override
        public void render(
                NailProjectileEntity nail,
                float yaw,
                float partial,
                PoseStack pose,
                MultiBufferSource buffer,
                int light
        ) {
            pose.pushPose();
            // The entity renders at its stored interpolated position, so only the difference to
            // the recall path's visual position is applied as a translation.
            if (nail.recalling()) {
                var stored = nail.getPosition(partial);
                var offset = NailRecallRenderer.visualPosition(nail, stored, partial)
                        .subtract(stored);
                pose.translate(offset.x, offset.y, offset.z);
                // Recalling nails render at full brightness.
                light = LightTexture.FULL_BRIGHT;
            }
            // Yaw, then pitch less 90 degrees, tilts the model to lie along its flight direction.
            // The final translate centres the model's unit cube on the rotation axis.
            pose.mulPose(Axis.YP.rotationDegrees(Mth.lerp(partial, nail.yRotO, nail.getYRot())));
            pose.mulPose(Axis.XP.rotationDegrees(
                    -90.0F - Mth.lerp(partial, nail.xRotO, nail.getXRot())
            ));
            pose.translate(-0.5, 0.0, -0.5);

            var model = Minecraft.getInstance().getModelManager().getModel(NAIL_MODEL);
            var vertices = buffer.getBuffer(RenderType.entityCutout(TextureAtlas.LOCATION_BLOCKS));
            items.renderModelLists(model, ItemStack.EMPTY, light, OverlayTexture.NO_OVERLAY, pose, vertices);

            pose.popPose();
            // Drawn after the pop so the recall effect uses the entity's origin rather than the
            // nail's rotated pose.
            NailRecallRenderer.render(nail, pose, buffer, partial);
            super.render(nail, yaw, partial, pose, buffer, light);
        }

        @Override
        public net.minecraft.resources.ResourceLocation getTextureLocation(
                NailProjectileEntity nail
        ) {
            return TextureAtlas.LOCATION_BLOCKS;
        }
    }
}
