/*
 * Movement behaviour for several Deepbrew effects: Living Anchor's knockback immunity, faster
 * falls and landing shockwave, Personal Gravity's sneak-to-rise, Wind Step's single mid-air jump,
 * and Phantom Gliding's steered slow descent. Tick methods adjust velocity directly.
 * handleMovementAction takes a discrete action byte with strafe and forward input and routes it to
 * the double-jump or glide handler. Wind Step shares one flag in persistent data: handleDoubleJump
 * sets it and tickWindStep clears it. Velocity changes set hasImpulse, plus hurtMarked where the
 * new motion must be sent to the client.
 */
package net.mellanex.dwarfstyranny.potion;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModMobEffects;
import net.mellanex.dwarfstyranny.network.DeepbrewEffectVisualPayload;

final class DeepbrewMovementEffects {
    private DeepbrewMovementEffects() {
    }

    static void onKnockback(LivingKnockBackEvent event) {
        // Living Anchor makes the holder immune to all knockback.
        LivingEntity entity = event.getEntity();
        if (entity.hasEffect(DwarfsTyrannyModMobEffects.LIVING_ANCHOR)) {
            event.setCanceled(true);
        }
    }

    /**
     * Only a server player whose fall was not canceled, who holds Living Anchor, and who fell at
     * least 3 blocks triggers a shockwave.
     */
    static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || event.isCanceled()
                || !player.hasEffect(DwarfsTyrannyModMobEffects.LIVING_ANCHOR)
                || event.getDistance() < 3.0F) {
            return;
        }

        // Normal fall damage still applies; the landing also triggers a local
        // shockwave centred on the holder.
        createAnchorShockwave(player, event.getDistance());
    }

    /**
     * Action bytes other than the two movement constants are ignored.
     */
    static void handleMovementAction(ServerPlayer player, byte action, float strafe, float forward) {
        if (action == DeepbrewAdvancedEffectEvents.MOVEMENT_DOUBLE_JUMP) {
            handleDoubleJump(player);
        } else if (action == DeepbrewAdvancedEffectEvents.MOVEMENT_GLIDE) {
            handleGlide(player, strafe, forward);
        }
    }

    /**
     * The player must hold Living Anchor, because its amplifier is read without a null check;
     * onFall guarantees this before calling.
     */
    static void createAnchorShockwave(ServerPlayer player, float fallDistance) {
        ServerLevel level = player.serverLevel();
        MobEffectInstance effect = player.getEffect(DwarfsTyrannyModMobEffects.LIVING_ANCHOR);
        // Impact scales from 0 at a 3-block fall to 1 at 20 blocks or more. An 11.5-block fall
        // gives impact 0.5, so at amplifier 0 the radius is 2 + 2.25 = 4.25 blocks and the base
        // damage is 0.5 + 3.75 = 4.25.
        float impact = Mth.clamp((fallDistance - 3.0F) / 17.0F, 0.0F, 1.0F);
        double radius = 2.0D + impact * 4.5D + effect.getAmplifier() * 0.35D;
        float damage = 0.5F + impact * 7.5F;

        // The search box extends the full radius sideways but only 2 blocks up and down. The
        // horizontal distance check below trims its corners to a circle.
        for (LivingEntity target : level.getEntitiesOfClass(
                LivingEntity.class,
                player.getBoundingBox().inflate(radius, 2.0D, radius),
                candidate -> DeepbrewEffectSupport.canAffect(player, candidate))) {
            double dx = target.getX() - player.getX();
            double dz = target.getZ() - player.getZ();
            double distance = Math.sqrt(dx * dx + dz * dz);
            // Targets outside the circle are skipped, as are targets almost directly above or
            // below the holder, since there is no horizontal direction to push them along.
            if (distance > radius || distance < 0.001D) {
                continue;
            }

            // Strength falls linearly to 0 at the edge. In the example, a target 2.125 blocks away
            // gets factor 0.5, damage 2.125 and knockback 0.825 × 0.5 ≈ 0.41. The 0.25 floor keeps
            // targets near the edge taking some damage.
            float strengthFactor = (float) (1.0D - distance / radius);
            target.hurt(player.damageSources().magic(), Math.max(0.25F, damage * strengthFactor));
            // knockback pushes opposite to the direction it is given, so the negated offset sends
            // targets away from the holder.
            target.knockback((0.20D + impact * 1.25D) * strengthFactor, -dx, -dz);
        }

        // About twelve cloud particles per block of radius form the ring; a radius of 4.25 gives
        // 51.
        int particles = Mth.ceil(radius * 12.0D);
        for (int index = 0; index < particles; index++) {
            double angle = Math.PI * 2.0D * index / particles;
            level.sendParticles(
                    ParticleTypes.CLOUD,
                    player.getX() + Math.cos(angle) * radius,
                    player.getY() + 0.08D,
                    player.getZ() + Math.sin(angle) * radius,
                    1,
                    0.05D,
                    0.02D,
                    0.05D,
                    0.02D);
        }
        level.playSound(
                null,
                player.blockPosition(),
                SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS,
                0.8F,
                0.65F);
    }

    /**
     * Grounded, flying, elytra-gliding and swimming players are skipped, and only downward motion
     * is changed.
     */
    static void tickLivingAnchor(Player player) {
        if (!player.hasEffect(DwarfsTyrannyModMobEffects.LIVING_ANCHOR)
                || player.onGround()
                || player.getAbilities().flying
                || player.isFallFlying()
                || player.isInWaterOrBubble()) {
            return;
        }

        Vec3 movement = player.getDeltaMovement();
        // Each falling tick adds 0.075 more downward speed, never going past -1.5 per tick.
        if (movement.y < 0.0D) {
            player.setDeltaMovement(
                    movement.x,
                    Math.max(-1.5D, movement.y - 0.075D),
                    movement.z);
            player.hasImpulse = true;
        }
    }

    static void tickPersonalGravity(Player player) {
        if (!player.hasEffect(DeepbrewExtraMobEffects.personalGravityHolder())
                || !player.isShiftKeyDown()
                || player.getAbilities().flying
                || player.isSpectator()
                || player.isFallFlying()) {
            return;
        }

        Vec3 movement = player.getDeltaMovement();
        // While sneaking, vertical speed gains 0.12, capped at 0.16. A player falling at -0.5 goes
        // to -0.38, and one rising at 0.1 goes to 0.16. Fall distance resets only once the result
        // is no longer downward.
        double verticalSpeed = Math.min(0.16D, movement.y + 0.12D);
        player.setDeltaMovement(movement.x, verticalSpeed, movement.z);
        if (verticalSpeed >= 0.0D) {
            player.fallDistance = 0.0F;
        }
        player.hasImpulse = true;
        player.hurtMarked = true;

        // Visuals go out every 4th tick and only when running on a server level.
        if (player.tickCount % 4 == 0 && player.level() instanceof ServerLevel level) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                    player,
                    DeepbrewEffectVisualPayload.personalGravity(player));
            level.sendParticles(
                    ParticleTypes.END_ROD,
                    player.getX(),
                    player.getY() + 0.1D,
                    player.getZ(),
                    2,
                    player.getBbWidth() * 0.35D,
                    0.05D,
                    player.getBbWidth() * 0.35D,
                    0.01D);
        }
    }

    /**
     * Clears the used flag whenever the player is grounded, in water, in instabuild mode or
     * without Wind Step, so one jump is re-armed for each airborne stretch.
     */
    static void tickWindStep(Player player) {
        if (player.getAbilities().instabuild
                || player.onGround()
                || player.isInWaterOrBubble()
                || !player.hasEffect(DwarfsTyrannyModMobEffects.WIND_STEP)) {
            player.getPersistentData().putBoolean(DeepbrewEffectState.WIND_STEP_USED, false);
        }
    }

    static void handleDoubleJump(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // Only one double jump is allowed per airborne stretch: the flag set below blocks repeats
        // until tickWindStep clears it.
        if (!player.hasEffect(DwarfsTyrannyModMobEffects.WIND_STEP)
                || player.getAbilities().instabuild
                || player.onGround()
                || data.getBoolean(DeepbrewEffectState.WIND_STEP_USED)
                || player.getAbilities().flying
                || player.isSpectator()
                || player.isFallFlying()
                || player.isInWaterOrBubble()
                || player.onClimbable()) {
            return;
        }

        data.putBoolean(DeepbrewEffectState.WIND_STEP_USED, true);
        Vec3 movement = player.getDeltaMovement();
        // Vertical speed is replaced rather than added to, so the jump reaches the same height
        // whether the player was rising or falling. Fall distance is cleared so the earlier drop
        // does not count toward damage.
        player.setDeltaMovement(movement.x, 0.52D, movement.z);
        player.fallDistance = 0.0F;
        player.hasImpulse = true;
        player.hurtMarked = true;
        player.serverLevel().sendParticles(
                ParticleTypes.CLOUD,
                player.getX(),
                player.getY() + 0.1D,
                player.getZ(),
                12,
                0.35D,
                0.05D,
                0.35D,
                0.05D);
        player.level().playSound(null, player.blockPosition(), SoundEvents.BREEZE_JUMP, SoundSource.PLAYERS, 0.7F, 1.25F);
    }

    static void handleGlide(ServerPlayer player, float strafe, float forward) {
        if (!player.hasEffect(DwarfsTyrannyModMobEffects.PHANTOM_GLIDING)
                || player.onGround()
                || player.getAbilities().flying
                || player.isSpectator()
                || player.isFallFlying()
                || player.isInWaterOrBubble()) {
            return;
        }

        Vec3 movement = player.getDeltaMovement();
        // Gliding acts only while descending; rising motion passes through untouched.
        if (movement.y < 0.0D) {
            Vec3 glideMovement = calculateGlideMovement(movement, player.getYRot(), strafe, forward);

            // Slow the descent and clear accumulated fall distance while gliding.
            player.setDeltaMovement(glideMovement);
            player.fallDistance = 0.0F;
            player.hasImpulse = true;
            player.hurtMarked = true;
        }
    }

    static Vec3 calculateGlideMovement(Vec3 movement, float yaw, float strafe, float forward) {
        // Strafe and forward input come from the client; never let malformed
        // values poison an entity's movement vector.
        float safeStrafe = Float.isFinite(strafe) ? Mth.clamp(strafe, -1.0F, 1.0F) : 0.0F;
        float safeForward = Float.isFinite(forward) ? Mth.clamp(forward, -1.0F, 1.0F) : 0.0F;
        Vec3 input = new Vec3(
                safeStrafe,
                0.0D,
                safeForward);
        // Diagonal input such as (1, 1) has length about 1.41 and is normalized to about (0.71,
        // 0.71), so diagonals are not faster.
        if (input.lengthSqr() > 1.0D) {
            input = input.normalize();
        }

        // Yaw is in degrees. At yaw 0, a forward input of 1 steers along +z by 0.032 per call, and
        // strafe steers along x.
        float radians = yaw * Mth.DEG_TO_RAD;
        double sin = Mth.sin(radians);
        double cos = Mth.cos(radians);
        // Rotate player-relative input into world space by the player's yaw.
        Vec3 steering = new Vec3(
                input.x * cos - input.z * sin,
                0.0D,
                input.z * cos + input.x * sin)
                .scale(0.032D);

        // Horizontal speed keeps 98.5% per call plus steering, and is capped at 0.55 in any
        // direction.
        Vec3 horizontal = new Vec3(movement.x * 0.985D, 0.0D, movement.z * 0.985D)
                .add(steering);
        double maximumSpeed = 0.55D;
        if (horizontal.horizontalDistanceSqr() > maximumSpeed * maximumSpeed) {
            horizontal = horizontal.normalize().scale(maximumSpeed);
        }

        // Descent is damped and floored at -0.13. A y of -0.5 gives -0.422, then the floor of
        // -0.13; a y of -0.1 gives -0.094.
        double vertical = Math.max(-0.13D, movement.y * 0.82D - 0.012D);
        return new Vec3(horizontal.x, vertical, horizontal.z);
    }
}
