/*
 * Builds up a galvanic charge while a player with the Galvanic Charge effect sprints, then spends
 * a full charge as a chained lightning strike on entities near a struck target. tickGalvanicCharge
 * keeps the counter in persistent data and syncs it to clients at a throttled rate.
 * triggerGalvanicDischarge checks and resets that counter, damages the chain, and sends arc and
 * burst visuals. The three send methods wrap the network payloads, and a charge of 0 is sent
 * whenever the charge is spent or lost.
 */
package net.mellanex.dwarfstyranny.potion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModMobEffects;
import net.mellanex.dwarfstyranny.network.GalvanicVisualPayload;

final class DeepbrewGalvanicEffect {
    private DeepbrewGalvanicEffect() {
    }

    static void tickGalvanicCharge(Player player) {
        CompoundTag data = player.getPersistentData();
        // Without the effect the key is removed. A zero update goes out first only when some
        // charge had been stored, so an empty counter causes no network traffic.
        if (!player.hasEffect(DwarfsTyrannyModMobEffects.GALVANIC_CHARGE)) {
            if (data.getInt(DeepbrewEffectState.GALVANIC_CHARGE) > 0 && player instanceof ServerPlayer serverPlayer) {
                sendGalvanicCharge(serverPlayer, 0);
            }
            data.remove(DeepbrewEffectState.GALVANIC_CHARGE);
            return;
        }

        int oldCharge = data.getInt(DeepbrewEffectState.GALVANIC_CHARGE);
        // Charge rises by one per sprinting call up to 80 and holds while the player is not
        // sprinting, so stopping never loses progress.
        int charge = player.isSprinting()
                ? Math.min(DeepbrewEffectState.GALVANIC_REQUIRED_TICKS, oldCharge + 1)
                : oldCharge;
        data.putInt(DeepbrewEffectState.GALVANIC_CHARGE, charge);
        // Sync rule for a nonzero charge: send on the call that reaches 80, whenever the value
        // changes to a multiple of 4, or on every 10th tick as a refresh. For example, 7→8 sends,
        // while a held 8 sends only when tickCount is divisible by 10.
        if (player instanceof ServerPlayer serverPlayer
                && (charge > 0
                && (charge == DeepbrewEffectState.GALVANIC_REQUIRED_TICKS && oldCharge < DeepbrewEffectState.GALVANIC_REQUIRED_TICKS
                || charge != oldCharge && charge % 4 == 0
                || player.tickCount % 10 == 0))) {
            sendGalvanicCharge(serverPlayer, charge);
        }
        // Because the charge is capped, oldCharge < 80 with charge == 80 holds on exactly one call
        // per fill, so the sound plays once per full charge.
        if (charge == DeepbrewEffectState.GALVANIC_REQUIRED_TICKS && oldCharge < DeepbrewEffectState.GALVANIC_REQUIRED_TICKS) {
            player.level().playSound(
                    null,
                    player.blockPosition(),
                    SoundEvents.LIGHTNING_BOLT_IMPACT,
                    SoundSource.PLAYERS,
                    0.35F,
                    1.8F);
        }
    }

    static void triggerGalvanicDischarge(ServerPlayer player, LivingEntity primaryTarget) {
        CompoundTag data = player.getPersistentData();
        // A discharge needs both the effect and a full charge of 80; anything less returns and
        // leaves the stored charge untouched.
        if (!player.hasEffect(DwarfsTyrannyModMobEffects.GALVANIC_CHARGE)
                || data.getInt(DeepbrewEffectState.GALVANIC_CHARGE) < DeepbrewEffectState.GALVANIC_REQUIRED_TICKS) {
            return;
        }

        // The charge is spent and synced before any damage is dealt.
        data.putInt(DeepbrewEffectState.GALVANIC_CHARGE, 0);
        sendGalvanicCharge(player, 0);
        ServerLevel level = player.serverLevel();
        // Candidates lie within 6 blocks of the primary target's box, excluding the primary itself
        // and anything canAffect rejects. They are sorted nearest-first by distance to the
        // primary, not to the previous link.
        List<LivingEntity> targets = new ArrayList<>(level.getEntitiesOfClass(
                LivingEntity.class,
                primaryTarget.getBoundingBox().inflate(6.0D),
                candidate -> candidate != primaryTarget
                        && DeepbrewEffectSupport.canAffect(player, candidate)));
        targets.sort(Comparator.comparingDouble(primaryTarget::distanceToSqr));

        // The UUID is present only around the hurt calls, and the finally block removes it even if
        // a hurt call throws.
        DeepbrewEffectState.GALVANIC_DISCHARGING.add(player.getUUID());
        try {
            LivingEntity previous = primaryTarget;
            // At most three extra targets are hit. Each arc runs from the previous link to the
            // next, so with A and B at increasing distance the arcs go primary→A→B, and each takes
            // 4 indirect magic damage credited to the player. The primary target takes no damage
            // here.
            int count = Math.min(3, targets.size());
            for (int index = 0; index < count; index++) {
                LivingEntity target = targets.get(index);
                // Arc ends sit at 0.55 of each entity's bounding-box height, slightly above
                // mid-body.
                Vec3 previousCenter = previous.position().add(0.0D, previous.getBbHeight() * 0.55D, 0.0D);
                Vec3 targetCenter = target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D);
                sendGalvanicArc(level,
                        previousCenter,
                        targetCenter,
                        level.getGameTime() * 131L + target.getId() * 31L + index);
                sendGalvanicBurst(level, targetCenter, target.getId() * 31L + index);
                target.hurt(player.damageSources().indirectMagic(player, player), 4.0F);
                previous = target;
            }
        } finally {
            DeepbrewEffectState.GALVANIC_DISCHARGING.remove(player.getUUID());
        }

        // After the chain, an arc from the player at 0.65 height to the primary target, plus
        // bursts, sparks and a sound, marks where the discharge started.
        Vec3 playerCenter = player.position().add(0.0D, player.getBbHeight() * 0.65D, 0.0D);
        Vec3 primaryCenter = primaryTarget.position().add(0.0D, primaryTarget.getBbHeight() * 0.55D, 0.0D);
        sendGalvanicArc(level,
                playerCenter,
                primaryCenter,
                level.getGameTime() * 173L + player.getId() * 43L + primaryTarget.getId());
        sendGalvanicBurst(level, playerCenter, player.getId() * 43L);
        sendGalvanicBurst(level, primaryCenter, primaryTarget.getId() * 47L);
        level.sendParticles(
                ParticleTypes.ELECTRIC_SPARK,
                primaryCenter.x,
                primaryCenter.y,
                primaryCenter.z,
                18,
                0.38D,
                0.32D,
                0.38D,
                0.09D);
        level.playSound(
                null,
                primaryTarget.blockPosition(),
                SoundEvents.LIGHTNING_BOLT_IMPACT,
                SoundSource.PLAYERS,
                0.65F,
                1.5F);
    }

    /**
     * Goes to the player and to everyone tracking them, so other players see the charge state as
     * well.
     */
    static void sendGalvanicCharge(ServerPlayer player, int charge) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                player,
                GalvanicVisualPayload.charge(player.getId(), charge));
    }

    /**
     * Range is measured from the arc's midpoint, so players within 96 blocks of its middle receive
     * it.
     */
    static void sendGalvanicArc(ServerLevel level, Vec3 start, Vec3 end, long seed) {
        Vec3 center = start.add(end).scale(0.5D);
        PacketDistributor.sendToPlayersNear(
                level,
                null,
                center.x,
                center.y,
                center.z,
                96.0D,
                GalvanicVisualPayload.arc(start, end, seed));
    }

    static void sendGalvanicBurst(ServerLevel level, Vec3 center, long seed) {
        PacketDistributor.sendToPlayersNear(
                level,
                null,
                center.x,
                center.y,
                center.z,
                96.0D,
                GalvanicVisualPayload.burst(center, seed));
    }
}
