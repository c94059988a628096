/*
 * A mob effect that lets a player attach to a block face and walk on walls or ceilings. The chosen
 * face is stored per player in a synced attachment that holds a Direction's 3D data value, where
 * UP means normal walking. On the client, travel moves the player in the rotated frame of that
 * face and sends SurfaceRequest packets asking to attach or release. The server handler checks
 * each request and calls attach or release, which set the attachment and teleport the player. Each
 * tick the bounding box is rebuilt for the current face, and the server releases the player once
 * the effect conditions or block contact fail.
 */
package net.mellanex.dwarfstyranny.potion;

import com.google.common.collect.MapMaker;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.mellanex.dwarfstyranny.entity.RCDrillEntity;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModMobEffects;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public class WallCrawlerMobEffect extends MobEffect {
    /**
     * Assigned during registration; while it is still null, surface() reports UP for every player.
     */
    private static AttachmentType<Integer> SURFACE;
    /**
     * Client-side tick of the last request sent by each player, used to limit non-jump requests to
     * one per 4 ticks; weak keys let discarded player objects drop out of the map.
     */
    private static final Map<Player, Integer> REQUEST_TICKS = new MapMaker().weakKeys().makeMap();
    /**
     * Server-side tick of each player's last release; attach requests within 10 ticks of it are
     * ignored, so a jump off a wall is not undone at once.
     */
    private static final Map<Player, Integer> RELEASE_TICKS = new MapMaker().weakKeys().makeMap();

    public WallCrawlerMobEffect() {
        super(MobEffectCategory.BENEFICIAL, -10858930);
    }

    @SubscribeEvent
    public static void registerSurface(RegisterEvent event) {
        event.register(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, helper -> {
            // The default is UP's data value, so a player with no stored value walks normally; the
            // VAR_INT sync pushes changes to the client, where surface() reads them.
            SURFACE = AttachmentType.builder(() -> Direction.UP.get3DDataValue())
                    .sync(ByteBufCodecs.VAR_INT)
                    .build();
            helper.register(ResourceLocation.parse("dwarfs_tyranny:wall_crawler_surface"), SURFACE);
        });
    }

    public static Direction surface(Player player) {
        // Reads only existing data, so checking a player never creates the attachment.
        Integer data = SURFACE == null ? null : player.getExistingDataOrNull(SURFACE);
        return data == null ? Direction.UP : Direction.from3DDataValue(data);
    }

    /**
     * Shortest rotation that carries +Y onto the face normal: UP gives the identity and DOWN a
     * half turn, so the player's local up becomes the face normal.
     */
    public static Quaternionf rotation(Direction direction) {
        return new Quaternionf().rotationTo(0, 1, 0,
                direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    public static Vec3 rotate(Direction direction, Vec3 vector) {
        return new Vec3(rotation(direction).transform(vector.toVector3f()));
    }

    /**
     * Along the face's axis the box gets the cross extent, on the other axes the width. With width
     * 0.6, cross 1.8 and NORTH, z spans feet.z ± 0.9 while y spans feet.y to feet.y + 0.6, so feet
     * is the bottom centre of the box in world Y.
     */
    public static AABB boundingBox(Vec3 feet, float width, float cross, Direction direction) {
        double yExtent = direction.getAxis() == Direction.Axis.Y ? cross : width;
        double zExtent = direction.getAxis() == Direction.Axis.Z ? cross : width;
        double xExtent = direction.getAxis() == Direction.Axis.X ? cross : width;
        return new AABB(feet.x - xExtent / 2, feet.y, feet.z - zExtent / 2,
                feet.x + xExtent / 2, feet.y + yExtent, feet.z + zExtent / 2);
    }

    /**
     * Raises feet to the box centre, then adds the standing eye offset above the body centre,
     * rotated onto the face; on UP with height 1.8 and eye height 1.62 this gives 0.9 + 0.72 =
     * 1.62.
     */
    public static Vec3 eyePosition(Player player, Vec3 feet) {
        Direction surface = surface(player);
        double offset = surface.getAxis() == Direction.Axis.Y ? player.getBbHeight() / 2 : player.getBbWidth() / 2;
        return feet.add(0, offset, 0).add(rotate(surface,
                new Vec3(0, player.getEyeHeight() - player.getBbHeight() / 2, 0)));
    }

    /**
     * Sneaking, flying, elytra flight, riding, sleeping, spectating and being in water or lava
     * each rule out crawling.
     */
    private static boolean eligible(Player player) {
        return player.hasEffect(DwarfsTyrannyModMobEffects.WALL_CRAWLER)
                && player.isAlive() && !player.isSpectator() && !player.isShiftKeyDown()
                && !player.isPassenger() && !player.isSleeping() && !player.getAbilities().flying
                && !player.isFallFlying() && !player.isInWater() && !player.isInLava();
    }

    private static BlockHitResult contact(Player player, Direction surface) {
        // The side vector is always perpendicular to the face's axis: Z for floor and ceiling, Y
        // for walls.
        Vec3 side = surface.getAxis() == Direction.Axis.Y ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
        return RCDrillEntity.surfaceContact(player, surface, side);
    }

    /**
     * Returns a face only while the player is off UP, eligible and still touching that face;
     * otherwise null.
     */
    public static Direction attachedSurface(Player player) {
        Direction surface = surface(player);
        if (surface == Direction.UP || !eligible(player) || contact(player, surface) == null)
            return null;
        return surface;
    }

    @SubscribeEvent
    public static void registerRequests(RegisterPayloadHandlersEvent event) {
        // Handles client-to-server requests under protocol version "1".
        event.registrar("1").playToServer(SurfaceRequest.TYPE, SurfaceRequest.CODEC, (payload, context) -> {
            if (!(context.player() instanceof ServerPlayer player))
                return;
            // UP means release; it is ignored if the player is already walking normally.
            if (payload.surface() == Direction.UP) {
                if (surface(player) != Direction.UP)
                    release(player, payload.jump());
                return;
            }
            // attach itself checks contact and collision again, so this step only applies
            // eligibility and the release cooldown.
            if (!eligible(player) || player.tickCount - RELEASE_TICKS.getOrDefault(player, -100) < 10)
                return;
            attach(player, payload.surface());
        });
    }

    public static void request(Player player, Direction surface, boolean jump) {
        // Only the local client sends; jump requests skip the 4-tick limit so a jump is never
        // dropped.
        if (!player.isLocalPlayer()
                || !jump && player.tickCount - REQUEST_TICKS.getOrDefault(player, -100) < 4)
            return;
        REQUEST_TICKS.put(player, player.tickCount);
        PacketDistributor.sendToServer(new SurfaceRequest(surface, jump));
    }

    private static void attach(ServerPlayer player, Direction surface) {
        Direction old = surface(player);
        if (surface == old)
            return;
        BlockHitResult hit = contact(player, surface);
        if (hit == null)
            return;
        // gap is the distance from the body centre to the hit point along the normal. On the
        // ceiling (DOWN) with the centre at y 10 and the hit at y 11, gap is 1, so the centre
        // moves to 10.099 and the top sits 0.001 below the ceiling.
        Vec3 normal = Vec3.atLowerCornerOf(surface.getNormal());
        Vec3 center = player.getBoundingBox().getCenter();
        double gap = center.subtract(hit.getLocation()).dot(normal);
        final double margin = 0.001;
        Vec3 bodyCenter = center.add(normal.scale(player.getBbHeight() / 2 + margin - gap));
        double surfaceHeight = surface.getAxis() == Direction.Axis.Y ? player.getBbHeight() : player.getBbWidth();
        // surfaceHeight matches the box's y extent, so feet is the box bottom: 10.099 - 0.9 =
        // 9.199 in the ceiling example.
        Vec3 feet = bodyCenter.add(0, -surfaceHeight / 2, 0);
        AABB box = boundingBox(feet, player.getBbWidth(), player.getBbHeight(), surface);
        // Gives up if the chunk under the new feet is not loaded or the rotated box would collide.
        if (!player.level().hasChunkAt(BlockPos.containing(feet))
                || !player.level().noCollision(player, box))
            return;
        // Turns the yaw into a look vector on the old face, tilts it from the old normal to the
        // new one like rolling over an edge, then undoes the new face's rotation to read a local
        // yaw with atan2.
        Vector3f look = rotate(old, new Vec3(
                -Mth.sin(player.getYRot() * Mth.DEG_TO_RAD), 0, Mth.cos(player.getYRot() * Mth.DEG_TO_RAD)))
                .toVector3f();
        Quaternionf mount = new Quaternionf().rotationTo(Vec3.atLowerCornerOf(old.getNormal()).toVector3f(),
                normal.toVector3f());
        mount.transform(look);
        rotation(surface).conjugate().transform(look);
        float yaw = (float) Math.toDegrees(Math.atan2(-look.x, look.z));
        // The data is set before the teleport so later reads of surface() see the new face.
        player.setData(SURFACE, surface.get3DDataValue());
        player.setDeltaMovement(Vec3.ZERO);
        player.resetFallDistance();
        player.connection.teleport(feet.x, feet.y, feet.z, yaw, player.getXRot());
        player.yHeadRot = yaw;
        player.yBodyRot = yaw;
    }
    private static void release(ServerPlayer player, boolean jump) {
        Direction old = surface(player);
        if (old == Direction.UP)
            return;
        Vec3 look = player.getLookAngle();
        Vec3 center = player.getBoundingBox().getCenter();
        Vec3 feet = player.position();
        Pose pose = player.getPose();
        // Tries standing, crouching and swimming boxes around the current body centre and takes
        // the first free one, shrunk by 1.0E-7 so touching a block still counts as free; if none
        // fit, the current feet and pose are kept.
        for (Pose candidate : new Pose[] { Pose.STANDING, Pose.CROUCHING, Pose.SWIMMING }) {
            EntityDimensions dimensions = player.getDimensions(candidate);
            Vec3 base = center.add(0, -dimensions.height() / 2, 0);
            if (player.level().noCollision(player, dimensions.makeBoundingBox(base).deflate(1.0E-7))) {
                feet = base;
                pose = candidate;
                break;
            }
        }
        player.setData(SURFACE, Direction.UP.get3DDataValue());
        player.setPose(pose);
        player.refreshDimensions();
        float yaw = (float) Math.toDegrees(Math.atan2(-look.x, look.z));
        // The pitch comes from the world look vector; the clamp keeps asin in range when rounding
        // pushes y just past ±1.
        float pitch = (float) Math.toDegrees(-Math.asin(Mth.clamp(look.y, -1, 1)));
        player.connection.teleport(feet.x, feet.y, feet.z, yaw, pitch);
        player.yHeadRot = yaw;
        player.yBodyRot = yaw;
        RELEASE_TICKS.put(player, player.tickCount);
        // A jump pushes off along the old face normal at jump strength, such as (0, 0, -0.42) from
        // a NORTH wall; hurtMarked has the server send the new velocity to the client.
        if (jump && eligible(player)) {
            player.setDeltaMovement(Vec3.atLowerCornerOf(old.getNormal())
                    .scale(player.getAttributeValue(Attributes.JUMP_STRENGTH)));
            player.hurtMarked = true;
        }
        player.resetFallDistance();
    }

    /**
     * Returns true when it moved the player along a face, false to let normal movement run.
     */
    public static boolean travel(Player player, Vec3 input) {
        if (!player.isLocalPlayer())
            return false;
        Direction surface = surface(player);
        // Input longer than 1 is normalized, then scaled by speed and turned by yaw in the
        // player's local frame before being rotated onto the face.
        Vec3 scaled = input.lengthSqr() > 1 ? input.normalize() : input;
        scaled = scaled.scale(player.getSpeed()).yRot(-player.getYRot() * Mth.DEG_TO_RAD);
        Vec3 local = rotate(surface, scaled);
        if (eligible(player)) {
            if (surface != Direction.UP) {
                Direction newSurface = null;
                // Picks the first other face in Direction order whose normal the move points
                // against and that the player touches.
                for (Direction direction : Direction.values()) {
                    if (direction == surface || local.dot(Vec3.atLowerCornerOf(direction.getNormal())) >= -1.0E-3
                            || contact(player, direction) == null)
                        continue;
                    newSurface = direction;
                    break;
                }
                if (newSurface != null)
                    request(player, newSurface, false);
            } else if (contact(player, Direction.DOWN) == null) {
                for (Direction direction : Direction.Plane.HORIZONTAL) {
                    if (local.dot(Vec3.atLowerCornerOf(direction.getNormal())) < -1.0E-3
                            && contact(player, direction) != null) {
                        request(player, direction, false);
                        break;
                    }
                }
            } else {
                request(player, Direction.DOWN, false);
            }
        }
        if (surface == Direction.UP)
            return false;
        // Asks for release when crawling is no longer possible and falls back to normal movement
        // this tick.
        if (!eligible(player) || contact(player, surface) == null) {
            request(player, Direction.UP, false);
            return false;
        }
        // A small push of 0.08 into the face keeps contact; velocity is then cleared so no
        // momentum carries over.
        Vec3 movement = local.add(Vec3.atLowerCornerOf(surface.getNormal()).scale(-0.08));
        player.resetFallDistance();
        player.setDeltaMovement(movement);
        player.move(MoverType.SELF, movement);
        player.setDeltaMovement(Vec3.ZERO);
        player.setOnGround(false);
        player.resetFallDistance();
        player.calculateEntityAnimation(false);
        return true;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        Player player = event.getEntity();
        Direction surface = surface(player);
        if (surface == Direction.UP) {
            return;
        }
        // Replaces the box with the rotated one every tick, on both client and server.
        player.setBoundingBox(boundingBox(player.position(), player.getBbWidth(), player.getBbHeight(), surface));
        if (player instanceof ServerPlayer serverPlayer) {
            // Release is decided only on the server; the client's request is throttled and may
            // lag.
            if (!eligible(player)
                    || contact(player, surface) == null) {
                release(serverPlayer, false);
            } else {
                player.resetFallDistance();
            }
        }
    }

    @SubscribeEvent
    public static void registerMobEffectExtensions(RegisterClientExtensionsEvent event) {
        // Hides the effect icon from the GUI on the client.
        event.registerMobEffect(new IClientMobEffectExtensions() {
            @Override
            public boolean isVisibleInGui(MobEffectInstance effectInstance) {
                return false;
            }
        }, DwarfsTyrannyModMobEffects.WALL_CRAWLER.get());
    }

    /**
     * Client-to-server request: UP asks for release, any other face for attachment; jump only
     * matters with UP.
     */
    public record SurfaceRequest(Direction surface, boolean jump) implements CustomPacketPayload {
        public static final Type<SurfaceRequest> TYPE =
                new Type<>(ResourceLocation.parse("dwarfs_tyranny:wall_crawler_surface"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SurfaceRequest> CODEC =
                StreamCodec.of((buffer, request) -> {
                    // The write order must match the read order in the decoder below.
                    buffer.writeEnum(request.surface);
                    buffer.writeBoolean(request.jump);
                }, buffer -> new SurfaceRequest(buffer.readEnum(Direction.class), buffer.readBoolean()));

        @Override
        public Type<SurfaceRequest> type() {
            return TYPE;
        }
    }
}
