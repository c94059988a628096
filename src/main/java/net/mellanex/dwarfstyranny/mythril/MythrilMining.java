/*
 * Grants double break speed on the server while a player mining with a mythril tool aims inside a
 * small rotated rectangle placed at random on the face they attack. A START left-click records a
 * Pending entry. The post-tick handler turns it into a Target through begin once the player's ray
 * hits that block; begin places the rectangle, stores it and sends it to the client. The
 * BreakSpeed handler doubles speed only while that Target still matches the tool stack, dimension,
 * block state and aim. Three static collections keyed by player UUID hold this state: STOP defers
 * clearing to the next tick through STOPPING, and logout and server stop empty them.
 */
package net.mellanex.dwarfstyranny.mythril;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.mellanex.dwarfstyranny.network.MythrilMiningTargetPayload;

/**
 * Lets a player mine a block at double speed while aiming at a randomly placed, rotated
 * rectangle on the face they are attacking with a mythril tool.
 */
@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class MythrilMining {
    /**
     * Active rectangle for a player: the payload sent to the client, plus the tool stack, block
     * state and dimension it was chosen for; the tool is compared by reference, so any other stack
     * instance invalidates it.
     */
    private record Target(MythrilMiningTargetPayload visual, ItemStack tool,
                          BlockState state, ResourceKey<Level> dimension) {}

    private static final Map<UUID, Target> TARGETS = new HashMap<>();

    /**
     * A START click waiting for the player's ray to land on pos; expires is the player tickCount
     * after which tick discards it.
     */
    private record Pending(BlockPos pos, ItemStack tool, BlockState state,
                           ResourceKey<Level> dimension, int expires) {}

    private static final Map<UUID, Pending> PENDING = new HashMap<>();
    /**
     * Players whose STOP arrived; tick clears their target at the start of its next run.
     */
    private static final Set<UUID> STOPPING = new HashSet<>();

    /**
     * True only for items under the dwarfs_tyranny namespace whose path starts with mythril_ and
     * that are a pickaxe, axe, shovel or hoe.
     */
    public static boolean isTool(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id.getNamespace().equals("dwarfs_tyranny") && id.getPath().startsWith("mythril_")
                && (stack.getItem() instanceof PickaxeItem || stack.getItem() instanceof AxeItem
                || stack.getItem() instanceof ShovelItem || stack.getItem() instanceof HoeItem);
    }

    /**
     * Needs a mythril tool and a non-air block with positive destroy speed that the tool can
     * harvest, and the block must be in the mineable tag for the tool's kind; the last return
     * covers hoes, the only kind isTool leaves.
     */
    public static boolean compatible(ItemStack tool, BlockState state, Level level, BlockPos pos) {
        if (!isTool(tool) || state.isAir() || state.getDestroySpeed(level, pos) <= 0f
                || !tool.isCorrectToolForDrops(state)) {
            return false;
        }
        if (tool.getItem() instanceof PickaxeItem) return state.is(BlockTags.MINEABLE_WITH_PICKAXE);
        if (tool.getItem() instanceof AxeItem) return state.is(BlockTags.MINEABLE_WITH_AXE);
        if (tool.getItem() instanceof ShovelItem) return state.is(BlockTags.MINEABLE_WITH_SHOVEL);
        return state.is(BlockTags.MINEABLE_WITH_HOE);
    }

    /**
     * Drops pending and active state; the clear packet goes out only if a target existed, so
     * repeated calls send nothing extra.
     */
    private static void clear(ServerPlayer player) {
        PENDING.remove(player.getUUID());
        if (TARGETS.remove(player.getUUID()) != null) {
            PacketDistributor.sendToPlayer(player, MythrilMiningTargetPayload.clear());
        }
    }

    /**
     * Server players only: START replaces any earlier state with a fresh Pending, ABORT clears at
     * once, and STOP defers the clear.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void interact(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.START) {
            // Remember the click; the target is chosen on a later tick once the player aims at the block.
            STOPPING.remove(player.getUUID());
            clear(player);
            BlockPos pos = event.getPos().immutable();
            // The block state and held stack are captured now so tick can detect a swap or block
            // change before a target exists; expiry is 20 ticks ahead.
            PENDING.put(player.getUUID(), new Pending(pos, player.getMainHandItem(),
                    player.level().getBlockState(pos), player.level().dimension(), player.tickCount + 20));
            return;
        }
        if (event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.ABORT) clear(player);
        if (event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.STOP) {
            // The target is cleared on the next player tick rather than right away.
            PENDING.remove(player.getUUID());
            STOPPING.add(player.getUUID());
        }
    }

    /**
     * Places and sends a target rectangle for pos, or clears the player's state when any check
     * fails.
     */
    private static void begin(ServerPlayer player, BlockPos pos) {
        ItemStack tool = player.getMainHandItem();
        BlockState state = player.level().getBlockState(pos);
        if (player.isSpectator() || !player.isAlive() || !compatible(tool, state, player.level(), pos)
                || !player.level().mayInteract(player, pos)) {
            clear(player);
            return;
        }
        // The ray must still land on this exact block; its face and hit point steer the placement
        // below.
        BlockHitResult hit = ray(player);
        if (hit.getType() != HitResult.Type.BLOCK || !hit.getBlockPos().equals(pos)) {
            clear(player);
            return;
        }
        Target old = TARGETS.get(player.getUUID());
        // Leaves an existing target untouched when tool, dimension, state, block and face are all
        // unchanged, so a repeated click does not reroll it.
        if (old != null && old.tool == tool && old.dimension == player.level().dimension()
                && old.state.equals(state) && old.visual.block().equals(pos)
                && old.visual.face() == hit.getDirection().get3DDataValue()) return;

        VoxelShape shape = state.getShape(player.level(), pos);
        if (shape.isEmpty()) {
            clear(player);
            return;
        }
        // Use the smallest shape box under the ray, falling back to the shape's overall bounds.
        AABB bounds = shape.toAabbs().stream().map(box -> box.move(pos))
                .filter(box -> box.inflate(1e-3).contains(hit.getLocation()))
                .min(Comparator.comparingDouble(box -> box.getXsize() * box.getYsize() * box.getZsize()))
                .orElse(shape.bounds().move(pos));
        Direction face = hit.getDirection();
        // Uniform in -20..20 degrees, turned by 180 half the time; for example 10 or 190.
        float angle = player.getRandom().nextFloat() * 40f - 20f + (player.getRandom().nextBoolean() ? 180 : 0);
        double c = Math.abs(Math.cos(Math.toRadians(angle)));
        double s = Math.abs(Math.sin(Math.toRadians(angle)));
        // Half-extents of the axis-aligned box around the rotated rectangle: at angle 0 they are
        // WIDTH/2 and HEIGHT/2, and the absolute values make 190 give the same box as 10.
        double halfU = (MythrilMiningAim.WIDTH * c + MythrilMiningAim.HEIGHT * s) / 2.0;
        double halfV = (MythrilMiningAim.WIDTH * s + MythrilMiningAim.HEIGHT * c) / 2.0;

        double minU, maxU, minV, maxV;
        // U and V are the two world axes lying in the face plane: X faces use Z and Y, Y faces use
        // X and Z, Z faces use X and Y.
        switch (face.getAxis()) {
            case X -> { minU = bounds.minZ; maxU = bounds.maxZ; minV = bounds.minY; maxV = bounds.maxY; }
            case Y -> { minU = bounds.minX; maxU = bounds.maxX; minV = bounds.minZ; maxV = bounds.maxZ; }
            default -> { minU = bounds.minX; maxU = bounds.maxX; minV = bounds.minY; maxV = bounds.maxY; }
        }
        // Shrinks the rectangle so its box plus a 0.005 margin on each side fits the face, and
        // never enlarges it; on a 1-wide, 0.1-tall face at angle 0, the ratios are 0.99/0.225 =
        // 4.4 and 0.09/0.375 = 0.24, so scale is 0.24.
        float scale = (float) Math.min(1.0, Math.min((maxU - minU - 0.01) / (2.0 * halfU),
                (maxV - minV - 0.01) / (2.0 * halfV)));
        // Faces too small for a rectangle at 0.15 scale get no target.
        if (scale < 0.15) {
            clear(player);
            return;
        }
        halfU *= scale;
        halfV *= scale;
        Vec3 normal = Vec3.atLowerCornerOf(face.getNormal());
        MythrilMiningTargetPayload chosen = null;
        double separation = -1;
        // Up to 20 random centers inside the margins; each must be seen from the eye exactly at
        // that point on this face. The candidate farthest from the original hit wins, and the loop
        // stops once one lies beyond 0.05 squared distance (about 0.22 blocks), so the target does
        // not start under the cursor.
        for (int attempt = 0; attempt < 20; attempt++) {
            double u = minU + halfU + 0.005 + player.getRandom().nextDouble()
                    * Math.max(0, maxU - minU - 2 * halfU - 0.01);
            double v = minV + halfV + 0.005 + player.getRandom().nextDouble()
                    * Math.max(0, maxV - minV - 2 * halfV - 0.01);
            Vec3 center = switch (face) {
                case EAST -> new Vec3(bounds.maxX, v, u);
                case WEST -> new Vec3(bounds.minX, v, u);
                case UP -> new Vec3(u, bounds.maxY, v);
                case DOWN -> new Vec3(u, bounds.minY, v);
                case SOUTH -> new Vec3(u, v, bounds.maxZ);
                case NORTH -> new Vec3(u, v, bounds.minZ);
            };
            // Aims 0.003 behind the face along its normal so the ray reaches the surface; the 1e-4
            // squared tolerance allows about 0.01 blocks of drift.
            BlockHitResult sight = player.level().clip(new ClipContext(player.getEyePosition(),
                    center.subtract(normal.scale(0.003)), ClipContext.Block.OUTLINE,
                    ClipContext.Fluid.NONE, player));
            if (sight.getType() != HitResult.Type.BLOCK || !sight.getBlockPos().equals(pos)
                    || sight.getDirection() != face || sight.getLocation().distanceToSqr(center) > 1e-4) continue;
            double distance = center.distanceToSqr(hit.getLocation());
            if (distance > separation) {
                chosen = new MythrilMiningTargetPayload(pos.immutable(), center.x, center.y, center.z,
                        face.get3DDataValue(), angle, scale);
                separation = distance;
            }
            if (distance > 0.05) break;
        }
        if (chosen == null) {
            clear(player);
            return;
        }
        TARGETS.put(player.getUUID(), new Target(chosen, tool, state, player.level().dimension()));
        PacketDistributor.sendToPlayer(player, chosen);
    }

    /**
     * Block ray from the eyes along the look direction out to the player's block interaction
     * range, using outline shapes and ignoring fluids.
     */
    public static BlockHitResult ray(Player player) {
        return player.level().clip(new ClipContext(player.getEyePosition(),
                player.getEyePosition().add(player.getLookAngle().scale(player.blockInteractionRange())),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
    }

    /**
     * Projects the offset from the rectangle center to the current hit onto the payload's
     * horizontal and vertical bases and tests it with MythrilMiningAim; fails early on a missing
     * target, another block or face, or a non-mythril main hand.
     */
    public static boolean aimed(Player player, BlockPos pos, MythrilMiningTargetPayload target) {
        if (target == null || target.scale() <= 0f || !target.block().equals(pos) || !isTool(player.getMainHandItem())) return false;
        BlockHitResult hit = ray(player);
        if (hit.getType() != HitResult.Type.BLOCK || !hit.getBlockPos().equals(pos)
                || hit.getDirection().get3DDataValue() != target.face()) return false;
        Vec3 delta = hit.getLocation().subtract(target.center());
        return MythrilMiningAim.contains(delta.dot(target.baseHorizontal()),
                delta.dot(target.baseVertical()), target.angle(), target.scale());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void speed(PlayerEvent.BreakSpeed event) {
        // Skips non-server players, events without a position and zero speed.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getPosition().isEmpty()
                || event.getNewSpeed() <= 0f) return;
        Target target = TARGETS.get(player.getUUID());
        // Doubles whatever speed earlier listeners produced, only while the stored target matches
        // the exact stack, dimension and state and the ray lies inside the rectangle.
        if (target != null && target.tool == player.getMainHandItem() && target.dimension == player.level().dimension()
                && target.state.equals(event.getState()) && aimed(player, event.getPosition().get(), target.visual)) {
            event.setNewSpeed(event.getNewSpeed() * 2f);
        }
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Handles a deferred STOP first, so the checks below see no target.
        if (STOPPING.remove(player.getUUID())) clear(player);
        removeLegacyCharge(player.getMainHandItem());
        removeLegacyCharge(player.getOffhandItem());
        Pending pending = PENDING.get(player.getUUID());
        if (pending != null) {
            // Discards the click after 20 ticks or when the player, stack, dimension or block
            // state changes; otherwise it waits until the ray hits that block, then hands it to
            // begin.
            if (player.tickCount > pending.expires || !player.isAlive() || player.isSpectator()
                    || pending.tool != player.getMainHandItem()
                    || pending.dimension != player.level().dimension()
                    || !pending.state.equals(player.level().getBlockState(pending.pos))
                    || !compatible(pending.tool, pending.state, player.level(), pending.pos)) {
                clear(player);
            } else {
                BlockHitResult hit = ray(player);
                if (hit.getType() == HitResult.Type.BLOCK && hit.getBlockPos().equals(pending.pos)) {
                    PENDING.remove(player.getUUID());
                    begin(player, pending.pos);
                }
            }
        }
        Target target = TARGETS.get(player.getUUID());
        if (target == null) return;
        BlockHitResult hit = ray(player);
        // Drop the target once the player switches tool, the block changes, or they look away from it.
        if (!player.isAlive() || player.isSpectator() || target.tool != player.getMainHandItem()
                || target.dimension != player.level().dimension()
                || !target.state.equals(player.level().getBlockState(target.visual.block()))
                || hit.getType() != HitResult.Type.BLOCK || !hit.getBlockPos().equals(target.visual.block())) {
            clear(player);
        }
    }

    private static void removeLegacyCharge(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Runs each tick on both hands, but changes the stack only when the MythrilResonance key
        // is present.
        if (data == null || !data.contains("MythrilResonance")) return;
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.remove("MythrilResonance"));
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Entries would otherwise stay in the static collections after the player leaves.
        TARGETS.remove(event.getEntity().getUUID());
        PENDING.remove(event.getEntity().getUUID());
        STOPPING.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        // Static collections persist beyond one server run within the same JVM, so they are
        // emptied here.
        TARGETS.clear();
        PENDING.clear();
        STOPPING.clear();
    }

    private MythrilMining() {}
}
