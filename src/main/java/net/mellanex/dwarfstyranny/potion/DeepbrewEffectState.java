/*
 * Holds the shared keys, tuning numbers, attribute modifiers and static collections that the
 * Deepbrew effect classes in this package read and write. Each per-player counter lives in the
 * entity's persistent data under a key built from DATA_PREFIX, so all of these values share one
 * prefix inside that tag.
 */
package net.mellanex.dwarfstyranny.potion;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.phys.Vec3;

final class DeepbrewEffectState {
    /**
     * Changing this prefix changes every derived key, so values already saved under the old keys
     * would no longer be read.
     */
    static final String DATA_PREFIX = "DwarfsTyrannyDeepbrew";
    static final String GALVANIC_CHARGE = DATA_PREFIX + "GalvanicCharge";
    static final String WIND_STEP_USED = DATA_PREFIX + "WindStepUsed";
    static final String SQUID_COOLDOWN = DATA_PREFIX + "SquidCooldown";
    static final String SPINY_COOLDOWN = DATA_PREFIX + "SpinyCooldown";
    static final String SPINY_SCALE_TICKS = DATA_PREFIX + "SpinyScaleTicks";
    static final String SPECTRAL_TICKS = DATA_PREFIX + "SpectralTicks";
    static final String NESTING_TICKS = DATA_PREFIX + "NestingTicks";
    static final String XP_HALF = DATA_PREFIX + "XpHalf";
    static final String CAFFEINE_CRASH_PENDING = DATA_PREFIX + "CaffeineCrashPending";
    static final String CAFFEINE_CRASH_TICKS = DATA_PREFIX + "CaffeineCrashTicks";
    static final String FISH_SOUL_AIR = DATA_PREFIX + "FishSoulAir";
    static final String TRAIL_X = DATA_PREFIX + "TrailX";
    static final String TRAIL_Y = DATA_PREFIX + "TrailY";
    static final String TRAIL_Z = DATA_PREFIX + "TrailZ";

    static final ResourceLocation SPINY_SCALE_ID = ResourceLocation.fromNamespaceAndPath(
            "dwarfs_tyranny", "spiny_panic_scale");
    /**
     * A galvanic charge grows by one per sprinting tick, so at the usual 20 ticks per second a
     * full charge takes four seconds of sprinting.
     */
    static final int GALVANIC_REQUIRED_TICKS = 80;
    static final int SQUID_COOLDOWN_TICKS = 80;
    static final int SPINY_COOLDOWN_TICKS = 100;
    static final int SPECTRAL_DURATION_TICKS = 40;
    static final int NESTING_REQUIRED_TICKS = 200;
    static final int TRAIL_LIFETIME_TICKS = 1_200;
    static final int MAX_TRAIL_POINTS = 48;
    /**
     * With ADD_MULTIPLIED_TOTAL the final attribute value is multiplied by 1 + 0.18, so a total of
     * 0.1 becomes 0.118.
     */
    static final AttributeModifier SPINY_SCALE_MODIFIER = new AttributeModifier(
            SPINY_SCALE_ID,
            0.18D,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    static final ResourceLocation CAFFEINE_CRASH_ID = ResourceLocation.fromNamespaceAndPath(
            "dwarfs_tyranny", "caffeine_crash_health");
    /**
     * The same operation with -0.50 halves the final value, so an attribute totalling 20 drops to
     * 10 while this modifier is applied.
     */
    static final AttributeModifier CAFFEINE_CRASH_MODIFIER = new AttributeModifier(
            CAFFEINE_CRASH_ID,
            -0.50D,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    /**
     * triggerGalvanicDischarge adds the player's UUID before its chain-damage loop and removes it
     * in a finally block, so an exception thrown there cannot leave the entry behind.
     */
    static final Set<UUID> GALVANIC_DISCHARGING = new HashSet<>();
    static final Map<UUID, ArrayDeque<TrailPoint>> GUIDING_TRAILS = new HashMap<>();

    private DeepbrewEffectState() {
    }

    record TrailPoint(Vec3 position, long expiresAt) {
    }
}
