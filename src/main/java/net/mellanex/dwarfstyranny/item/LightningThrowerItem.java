/*
 * Charge-and-release gas weapon that fires chained lightning. Use checks the fuel and starts the
 * charge. On the server, releaseUsing fires only after CHARGE_TICKS of holding: it spends fuel and
 * finds a first target along the look ray, by exact hit and then by aim assist. An embedded nail
 * nearer than any target can take the shot as a conductor instead. From the first target the bolt
 * hops between nearby targets with falling damage, and the bolt's points are sent to clients to
 * draw.
 */
package net.mellanex.dwarfstyranny.item;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.client.AdvancedTooltips;
import net.mellanex.dwarfstyranny.entity.NailProjectileEntity;
import net.mellanex.dwarfstyranny.gas.Flamethrower;
import net.mellanex.dwarfstyranny.gas.GasPropulsion;
import net.mellanex.dwarfstyranny.gas.NailCircuit;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModSounds;
import net.mellanex.dwarfstyranny.network.LightningThrowerVisualPayload;

public final class LightningThrowerItem extends GasWeaponItem {
    /**
     * Fuel spent per shot, checked both when charging starts and on release.
     */
    public static final int GAS_PER_SHOT = 30;
    public static final int COOLDOWN = 24;
    /**
     * Counts the first target, so at most four hops follow it.
     */
    public static final int MAX_TARGETS = 5;
    public static final int CHARGE_TICKS = 20;
    public static final double RANGE = 28;
    public static final double CHAIN_RANGE = 6;
    /**
     * How far past the look ray a target may sit and still be caught by aim assist, in blocks.
     */
    public static final double AIM_ASSIST_MARGIN = 0.85;
    public static final float DAMAGE = 10;

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        AdvancedTooltips.appendComponents(tooltip, Component.translatable("tooltip.dwarfs_tyranny.lightningthrower.fuel", GAS_PER_SHOT));
    }

    /**
     * Shared filter for the first target and every hop: it rejects the shooter and anything dead
     * or spectating. It also rejects allies, riders of the shooter's vehicle, players the shooter
     * may not harm and the shooter's own tamed pets.
     */
    public static boolean target(Player shooter, LivingEntity entity) {
        return entity != shooter && entity.isAlive() && !entity.isSpectator() && !shooter.isAlliedTo(entity) && !entity.isPassengerOfSameVehicle(shooter) && (!(entity instanceof Player other) || shooter.canHarmPlayer(other)) && (!(entity instanceof TamableAnimal pet) || !pet.isOwnedBy(shooter));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(this)) return InteractionResultHolder.fail(stack);
        ItemStack tank = Flamethrower.loadedTank(stack);
        // A shot that could not fire never starts charging; the same check runs again on release.
        if (!player.isCreative() && Flamethrower.remainingFuel(tank) < GAS_PER_SHOT) {
            if (!level.isClientSide) player.displayClientMessage(Component.translatable("tooltip.dwarfs_tyranny.lightningthrower.fuel", GAS_PER_SHOT), true);
            return InteractionResultHolder.fail(stack);
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // A very long use time lets the charge be held for as long as the player likes; held time
        // is this value minus the remaining ticks.
        return 72_000;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity user, int remaining) {
        // Example: a release with 71985 ticks remaining means 15 ticks held, under 20, so nothing
        // fires; clients also return here.
        if (!(level instanceof ServerLevel serverLevel) || !(user instanceof Player player) || getUseDuration(stack, user) - remaining < CHARGE_TICKS || player.getCooldowns().isOnCooldown(this) || !player.isAlive()) return;
        InteractionHand hand = player.getUsedItemHand();
        // Fires only if the stack in the used hand is still this very object.
        if (player.getItemInHand(hand) != stack) return;
        ItemStack tank = Flamethrower.loadedTank(stack);
        if (!player.isCreative() && Flamethrower.remainingFuel(tank) < GAS_PER_SHOT) return;

        if (!player.isCreative()) {
            // Fuel is spent as tank damage, and a tank read as empty afterwards is replaced by an
            // empty-tank item.
            tank.setDamageValue(tank.getDamageValue() + GAS_PER_SHOT);
            Flamethrower.setLoadedTank(stack, Flamethrower.remainingFuel(tank) == 0 ? new ItemStack(DwarfsTyrannyModItems.EMPTY_TANK.get()) : tank);
            player.getInventory().setChanged();
        }
        player.getCooldowns().addCooldown(this, COOLDOWN);
        Vec3 eye = player.getEyePosition();
        Vec3 end = GasPropulsion.clipJet(serverLevel, eye, eye.add(player.getLookAngle().scale(RANGE))).getLocation();
        LivingEntity first = null;
        // closest starts at the point where the ray meets a block, so only targets before that
        // block can win; each later pass must beat the value left by the passes before it.
        double closest = eye.distanceToSqr(end);
        List<LivingEntity> candidates = serverLevel.getEntitiesOfClass(LivingEntity.class, new AABB(eye, end).inflate(AIM_ASSIST_MARGIN), entity -> target(player, entity));
        for (LivingEntity entity : candidates) {
            // Exact pass: a box grown by 0.2 must cross the ray segment, and the nearest crossing
            // wins.
            Optional<Vec3> hit = entity.getBoundingBox().inflate(0.2).clip(eye, end);
            // A target whose box holds the eye counts as hit at distance zero, so point-blank
            // targets win.
            if (entity.getBoundingBox().contains(eye)) hit = Optional.of(eye);
            if (hit.isPresent() && eye.distanceToSqr(hit.get()) < closest) {
                closest = eye.distanceToSqr(hit.get());
                first = entity;
            }
        }
        // Aim assist runs only when the exact pass found nothing. The target's center must be
        // within 28 blocks and in front of the player (positive dot product), and its box, grown
        // by 0.85, must cross the ray. The center must also be in clear sight.
        if (first == null) for (LivingEntity entity : candidates) {
            Vec3 center = entity.getBoundingBox().getCenter();
            if (eye.distanceToSqr(center) > RANGE * RANGE || center.subtract(eye).dot(player.getLookAngle()) <= 0) continue;
            Optional<Vec3> hit = entity.getBoundingBox().inflate(AIM_ASSIST_MARGIN).clip(eye, end);
            if (hit.isPresent() && eye.distanceToSqr(hit.get()) < closest && GasPropulsion.clipJet(serverLevel, eye, center).getType() == HitResult.Type.MISS) {
                closest = eye.distanceToSqr(hit.get());
                first = entity;
            }
        }
        NailProjectileEntity conductor = null;
        // A nail in range and in sight that the ray meets before the chosen target becomes the
        // conductor; clearing first means that shot chains through no entity.
        for (NailProjectileEntity nail : serverLevel.getEntitiesOfClass(NailProjectileEntity.class, new AABB(eye, end).inflate(0.5), entity -> entity.embedded() && entity.isAlive())) {
            Optional<Vec3> hit = nail.getBoundingBox().inflate(0.3).clip(eye, end);
            Vec3 point = NailCircuit.point(nail);
            if (hit.isPresent() && eye.distanceToSqr(hit.get()) < closest && eye.distanceToSqr(point) <= RANGE * RANGE && GasPropulsion.clipJet(serverLevel, eye, point).getType() == HitResult.Type.MISS) {
                closest = eye.distanceToSqr(hit.get());
                conductor = nail;
                first = null;
            }
        }

        ArrayList<Vec3> points = new ArrayList<>();
        points.add(Flamethrower.muzzle(player, hand));
        HashSet<Integer> visited = new HashSet<>();
        DamageSource damage = new DamageSource(serverLevel.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DamageTypes.LIGHTNING_BOLT), player);
        LivingEntity current = first;
        for (int bounce = 0; current != null && bounce < MAX_TARGETS; bounce++) {
            visited.add(current.getId());
            Vec3 from = current.getBoundingBox().getCenter();
            points.add(from);
            // Damage falls by a fifth per hop: 10, 8, 6.4, 5.12 and 4.096 for the five targets.
            current.hurt(damage, DAMAGE * (float) Math.pow(0.8, bounce));
            // Stops after the fifth target, before searching for a sixth.
            if (bounce + 1 == MAX_TARGETS) break;
            LivingEntity next = null;
            // Squared range (36) so that squared distances can be compared without square roots.
            double distance = CHAIN_RANGE * CHAIN_RANGE;
            // Each hop takes the nearest unvisited target within 6 blocks that is in clear sight
            // from the current center; visited IDs stop the bolt from hitting a target twice.
            for (LivingEntity entity : serverLevel.getEntitiesOfClass(LivingEntity.class, new AABB(from, from).inflate(CHAIN_RANGE), living -> target(player, living) && !visited.contains(living.getId()))) {
                Vec3 center = entity.getBoundingBox().getCenter();
                double candidate = from.distanceToSqr(center);
                if (candidate < distance && GasPropulsion.clipJet(serverLevel, from, center).getType() == HitResult.Type.MISS) {
                    next = entity;
                    distance = candidate;
                }
            }
            current = next;
        }
        // The nail's point closes the bolt's path; a full miss ends it at the ray's end point, so
        // the bolt is still drawn to the wall.
        if (conductor != null) {
            points.add(NailCircuit.point(conductor));
            NailCircuit.activate(serverLevel, conductor, player);
            ModAdvancements.award(player, "live_wire");
        } else if (first == null) points.add(end);
        if (!player.isCreative()) ModAdvancements.award(player, "ride_the_lightning");
        // Recipients get the same point list and random seed for drawing the bolt.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new LightningThrowerVisualPayload(player.getId(), hand, points, serverLevel.random.nextLong()));
        // Pitch varies between 0.97 and 1.03.
        serverLevel.playSound(player, player.getX(), player.getEyeY(), player.getZ(), DwarfsTyrannyModSounds.LIGHTNING_THROWER.get(), SoundSource.PLAYERS, 0.85f, 0.97f + serverLevel.random.nextFloat() * 0.06f);
    }
}
