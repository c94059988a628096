/*
 * Runs short reputation encounters between an idle dwarf and one nearby player: a wave at 2 or
 * above, a spit at -3 or below, and at 5 a walk-up gift drawn from DwarfGemRequestSystem's
 * rewards. canUse chooses the player and kind, or takes a request queued by requestDebug. start
 * marks the dwarf as busy and shows the gesture. tick launches the spit on tick 14, or approaches
 * and drops the gift 35 ticks after presenting begins. stop clears every piece of state and sets a
 * 400 to 800 tick pause. Natural gifts are limited by a timestamp saved on both the dwarf and the
 * player.
 */
package net.mellanex.dwarfstyranny.entity;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.mellanex.dwarfstyranny.gemrequest.DwarfGemRequestSystem;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModEntities;

/** Short visible reputation gestures (wave, spit, gift) toward nearby players. */
public final class DwarfReputationSocialGoal extends Goal {
    /**
     * Gesture codes passed to setReputationGesture; stop passes 0 to clear the gesture.
     */
    public static final int WAVE = 1;
    public static final int SPIT = 2;
    public static final int GIFT = 3;
    /**
     * Key in both the dwarf's and the player's persistent data, holding the game time before which
     * neither takes part in a natural gift. A missing key reads as 0, so gifts are allowed at
     * first.
     */
    private static final String NEXT_GIFT = "dwarfs_tyranny:next_reputation_gift";

    private final DwarfIdleMob dwarf;
    private Player player;
    private int kind;
    private int ticks;
    /**
     * Ticks since the dwarf reached the player during a gift; 0 means it is still walking up.
     */
    private int presenting;
    private long nextAttempt;
    private ItemStack gift = ItemStack.EMPTY;
    /**
     * A queued debug request waits here until canUse takes it or 40 ticks pass. debugEncounter
     * then marks the running encounter, which skips reputation checks and gift cooldowns and
     * allows 16 blocks of range.
     */
    private Player debugPlayer;
    private int debugKind;
    private long debugExpiresAt;
    private boolean debugEncounter;

    public enum DebugResult {
        QUEUED,
        UNSUPPORTED,
        UNAVAILABLE,
        TOO_FAR,
        NO_REWARD
    }

    /**
     * Spit is allowed for six dwarf types, wave for villager, blacksmith, jeweler and guard, and
     * gift only for the first three of those. Any other kind is rejected.
     */
    public static boolean supportsDebug(DwarfIdleMob dwarf, int rawKind) {
        if (rawKind == SPIT) {
            return dwarf instanceof DwarfVillagerEntity
                    || dwarf instanceof DwarfBlacksmithEntity
                    || dwarf instanceof DwarfJewelerEntity
                    || dwarf instanceof DwarfGuardEntity
                    || dwarf instanceof DwarfKingEntity
                    || dwarf instanceof DwarfInnkeeperEntity;
        }
        return (rawKind == WAVE || rawKind == GIFT)
                && (dwarf instanceof DwarfVillagerEntity
                || dwarf instanceof DwarfBlacksmithEntity
                || dwarf instanceof DwarfJewelerEntity
                || (rawKind == WAVE && dwarf instanceof DwarfGuardEntity));
    }

    /** Queues a debug encounter with the given player if the dwarf is free for it. */
    public DebugResult requestDebug(Player target, int rawKind) {
        if (!supportsDebug(dwarf, rawKind)) return DebugResult.UNSUPPORTED;
        // 256.0 is 16 blocks squared.
        if (dwarf.level() != target.level() || dwarf.distanceToSqr(target) > 256.0D) {
            return DebugResult.TOO_FAR;
        }
        // Requests are refused on the client, for dead or spectating players, and while the dwarf
        // is busy or already holds a request. A gift also needs a free offhand.
        if (dwarf.level().isClientSide() || !target.isAlive() || target.isSpectator()
                || !dwarf.isSocialInteractionSafe() || dwarf.socialSession != null
                || dwarf.reputationEncounter || debugPlayer != null
                || (rawKind == GIFT && !dwarf.getOffhandItem().isEmpty())) {
            return DebugResult.UNAVAILABLE;
        }
        // The reward is drawn now, 1 to 3 items, so an empty draw is reported straight away as
        // NO_REWARD.
        ItemStack debugGift = rawKind == GIFT
                ? DwarfGemRequestSystem.getRandomReward(
                (ServerLevel) dwarf.level(), dwarf.getRandom(),
                1 + dwarf.getRandom().nextInt(3))
                : ItemStack.EMPTY;
        if (rawKind == GIFT && debugGift.isEmpty()) return DebugResult.NO_REWARD;
        gift = debugGift;
        debugPlayer = target;
        debugKind = rawKind;
        debugExpiresAt = dwarf.level().getGameTime() + 40L;
        dwarf.interruptIdleBreak();
        return DebugResult.QUEUED;
    }

    public DwarfReputationSocialGoal(DwarfIdleMob dwarf) {
        this.dwarf = dwarf;
        // Each dwarf's first attempt is delayed 0 to 19 ticks by its id.
        nextAttempt = dwarf.level().getGameTime() + Math.floorMod(dwarf.getId(), 20);
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        long now = dwarf.level().getGameTime();
        // A queued request bypasses the cooldown, the secondary AI check and the reputation rules.
        // An expired or out-of-range request is dropped and normal selection continues in the same
        // call, while a busy dwarf keeps the request for later.
        if (debugPlayer != null) {
            if (now > debugExpiresAt || !debugPlayer.isAlive()
                    || debugPlayer.isSpectator()
                    || debugPlayer.level() != dwarf.level()
                    || dwarf.distanceToSqr(debugPlayer) > 256.0D) {
                debugPlayer = null;
                gift = ItemStack.EMPTY;
            } else if (!dwarf.isSocialInteractionSafe() || dwarf.socialSession != null) {
                return false;
            } else {
                player = debugPlayer;
                kind = debugKind;
                debugPlayer = null;
                debugEncounter = true;
                return true;
            }
        }
        if (now < nextAttempt || !dwarf.canCheckSecondaryAi()
                || !dwarf.isSocialInteractionSafe()
                || dwarf.socialSession != null) return false;
        // The cooldown of 100 to 200 ticks is set before searching, so an empty search also waits.
        nextAttempt = now + 100L + dwarf.getRandom().nextInt(101);
        // Only visible players within 7 blocks sideways and 3 vertically who are at 2 or more, or
        // at -3 or less, qualify; the nearest is chosen.
        player = dwarf.level().getEntitiesOfClass(Player.class,
                        dwarf.getBoundingBox().inflate(7.0D, 3.0D, 7.0D),
                        p -> p.isAlive() && !p.isSpectator()
                                && dwarf.getSensing().hasLineOfSight(p)
                                && (DwarfReputationReaction.getReputation(p) >= 2.0D
                                || DwarfReputationReaction.getReputation(p) <= -3.0D))
                .stream().min(Comparator.comparingDouble(dwarf::distanceToSqr))
                .orElse(null);
        if (player == null) return false;
        double reputation = DwarfReputationReaction.getReputation(player);
        // Spitting needs the player within 5 blocks and a 1 in 5 roll. If either fails, the method
        // returns false rather than falling back to a wave.
        if (reputation <= -3.0D) {
            // Guards do not spit at players at -4 or below.
            if (dwarf instanceof DwarfGuardEntity && reputation <= -4.0D) return false;
            kind = SPIT;
            return dwarf.distanceToSqr(player) <= 25.0D
                    && dwarf.getRandom().nextInt(5) == 0;
        } else if (dwarf instanceof DwarfInnkeeperEntity
                || dwarf instanceof DwarfKingEntity) return false;
        // A gift needs reputation 5 (the clamp's maximum), a non-guard dwarf with an empty
        // offhand, both cooldowns passed and a 1 in 20 roll. An empty reward falls through to a
        // wave.
        if (reputation >= 5.0D
                && !(dwarf instanceof DwarfGuardEntity)
                && dwarf.getOffhandItem().isEmpty()
                && now >= dwarf.getPersistentData().getLong(NEXT_GIFT)
                && now >= player.getPersistentData().getLong(NEXT_GIFT)
                && dwarf.getRandom().nextInt(20) == 0) {
            gift = DwarfGemRequestSystem.getRandomReward((ServerLevel) dwarf.level(),
                    dwarf.getRandom(), 1 + dwarf.getRandom().nextInt(3));
            if (!gift.isEmpty()) {
                kind = GIFT;
                return true;
            }
        }
        // Waves succeed on a 1 in 4 roll; innkeepers and kings were already excluded above.
        kind = WAVE;
        return dwarf.getRandom().nextInt(4) == 0;
    }

    @Override
    public void start() {
        ticks = 0;
        presenting = 0;
        dwarf.reputationEncounter = true;
        dwarf.interruptIdleBreak();
        dwarf.getNavigation().stop();
        // A gift's gesture waits until the dwarf reaches the player. The cooldown is written here
        // for natural gifts, so an interrupted gift still uses it.
        if (kind != GIFT) dwarf.setReputationGesture(kind);
        else if (!debugEncounter) {
            long next = dwarf.level().getGameTime() + 12_000L;
            dwarf.getPersistentData().putLong(NEXT_GIFT, next);
            player.getPersistentData().putLong(NEXT_GIFT, next);
        }
    }

    @Override
    public boolean canContinueToUse() {
        // Natural encounters end beyond 10 blocks and debug ones beyond 16. Waves and spits last
        // at most 40 ticks and gifts at most 180.
        if (player == null || !player.isAlive() || player.isRemoved()
                || player.isSpectator() || !dwarf.isSocialInteractionSafe()
                || player.level() != dwarf.level()
                || dwarf.distanceToSqr(player) > (debugEncounter ? 256 : 100)
                || ticks >= (kind == GIFT ? 180 : 40)) return false;
        if (debugEncounter) return true;
        double reputation = DwarfReputationReaction.getReputation(player);
        // The player must still meet the threshold that chose the kind, including the guard limit
        // at -4 for spitting.
        return kind == GIFT ? reputation >= 5.0D
                : kind == WAVE ? reputation >= 2.0D
                : reputation <= -3.0D
                && (!(dwarf instanceof DwarfGuardEntity) || reputation > -4.0D);
    }

    @Override
    public void tick() {
        ticks++;
        dwarf.getLookControl().setLookAt(player, 40.0F, 40.0F);
        if (kind == SPIT && ticks == 14) {
            DwarfSpitEntity spit = new DwarfSpitEntity(
                    DwarfsTyrannyModEntities.DWARF_SPIT.get(), dwarf.level());
            spit.setOwner(dwarf);
            // The spit spawns 0.6 blocks toward the player and 0.15 below the dwarf's eyes.
            Vec3 toward = player.position().subtract(dwarf.position()).normalize();
            spit.setPos(dwarf.getX() + toward.x * 0.6,
                    dwarf.getEyeY() - 0.15,
                    dwarf.getZ() + toward.z * 0.6);
            // The aim point is 0.45 blocks short of the player's position, measured back along the
            // throw direction.
            Vec3 aim = player.position().add(toward.scale(-0.45)).subtract(spit.position());
            // Flight time is twice the horizontal distance in ticks, at least 4; a 5-block throw
            // gets 10 ticks.
            double time = Math.max(4.0D, Math.ceil(aim.horizontalDistance() * 2.0D));
            // decay is the distance a unit speed covers in that time when 1% is lost each tick;
            // for 10 ticks it is about 9.56.
            double decay = (1.0D - Math.pow(0.99D, time)) / 0.01D;
            // Dividing by decay makes the spit reach the aim point after the flight time. The
            // vertical 6.0 * (time - decay) term offsets a constant 0.06 per-tick downward pull
            // under the same loss rate.
            Vec3 velocity = new Vec3(aim.x / decay,
                    (aim.y + 6.0D * (time - decay)) / decay,
                    aim.z / decay);
            // Passing the vector's own length as speed and 0 inaccuracy launches the spit with
            // exactly the computed velocity.
            spit.shoot(velocity.x, velocity.y, velocity.z,
                    (float) velocity.length(), 0.0F);
            dwarf.level().addFreshEntity(spit);
            dwarf.playSound(SoundEvents.LLAMA_SPIT, 0.8F, 1.0F);
        }
        if (kind != GIFT) return;
        // Until the dwarf is within 2.5 blocks (6.25 squared) it walks toward the player, renewing
        // the path on ticks 1, 11, 21 and so on. Once presenting has begun, distance no longer
        // matters.
        if (dwarf.distanceToSqr(player) > 6.25D && presenting == 0) {
            if (ticks % 10 == 1) dwarf.getNavigation().moveTo(player, 0.8D);
            return;
        }
        dwarf.getNavigation().stop();
        // The first presenting tick puts a copy of the gift in view and starts the gift gesture.
        if (presenting++ == 0) {
            dwarf.setReputationGift(gift.copy());
            dwarf.setReputationGesture(GIFT);
        }
        // The item is thrown toward the player at 0.22 horizontally and 0.2 upward.
        if (presenting == 35) {
            ItemEntity item = new ItemEntity(dwarf.level(), dwarf.getX(),
                    dwarf.getY() + 1.0D, dwarf.getZ(), gift.copy());
            Vec3 push = player.position().subtract(dwarf.position())
                    .normalize().scale(0.22D);
            item.setDeltaMovement(push.x, 0.2D, push.z);
            item.setDefaultPickUpDelay();
            dwarf.level().addFreshEntity(item);
            dwarf.setReputationGift(ItemStack.EMPTY);
            // The cooldown is written again at hand-over, so it counts from the actual gift.
            if (!debugEncounter) {
                long next = dwarf.level().getGameTime() + 12_000L;
                dwarf.getPersistentData().putLong(NEXT_GIFT, next);
                player.getPersistentData().putLong(NEXT_GIFT, next);
            }
            // Setting ticks to 180 makes canContinueToUse end the encounter at its next check.
            ticks = 180;
        }
    }

    @Override
    public void stop() {
        // Clearing the flag frees the dwarf for requestDebug and other code that checks
        // reputationEncounter.
        dwarf.reputationEncounter = false;
        debugEncounter = false;
        dwarf.setReputationGift(ItemStack.EMPTY);
        dwarf.setReputationGesture(0);
        dwarf.getNavigation().stop();
        player = null;
        gift = ItemStack.EMPTY;
        // This 400 to 800 tick pause after any encounter replaces the shorter one set in canUse.
        nextAttempt = dwarf.level().getGameTime() + 400L
                + dwarf.getRandom().nextInt(401);
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Ticking every tick keeps the 14-tick spit and the 35-tick presenting count in real game
        // ticks.
        return true;
    }
}
