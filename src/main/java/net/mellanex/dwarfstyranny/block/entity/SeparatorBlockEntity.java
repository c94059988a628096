/*
 * Runs a timed spinning machine that holds one recipe input and turns it into recipe results when
 * the player clicks in rhythm. insertIngredient stores a matching input, and the first
 * interactSpin starts the spin. serverTick then advances the angle each tick; while revolution
 * progress is between 160 and 320 degrees it lights the block and plays a cue, and it fails any
 * revolution left unclicked. Each click inside that window raises the streak and the speed, and
 * three successes start a two-revolution finishing spin after which finishRecipe ejects the
 * results. Failures lower the streak and let friction stop the spin, while sync sends the whole
 * saved tag to clients, where clientTick replays the rotation and block events drive short
 * click-feedback animations.
 */
package net.mellanex.dwarfstyranny.block.entity;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.block.SeparatorBlock;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModBlockEntities;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModSounds;
import net.mellanex.dwarfstyranny.recipe.SeparatorRecipeManager;

/**
 * Exposes its single slot as a container, but every face reports no slots and placement is
 * refused, so the input enters only through insertIngredient or setItem.
 */
public class SeparatorBlockEntity extends BlockEntity implements WorldlyContainer {
    /**
     * Successful clicks needed before the finishing spin; the streak is capped at this value.
     */
    public static final int REQUIRED_STREAK = 3;
    /**
     * Full revolutions the finishing spin must complete before finishRecipe runs.
     */
    public static final int FINISHING_REVOLUTIONS = 2;
    /**
     * Applied only in getRenderAngle, so the drawn part turns three times as far as the tracked
     * rotation.
     */
    public static final float VISUAL_ROTATION_MULTIPLIER = 3.0F;
    /**
     * Speeds are in degrees per tick, and the speed for streak level n is 10 + 2.5n, so levels 0
     * to 3 give 10, 12.5, 15 and 17.5.
     */
    private static final float BASE_ANGULAR_SPEED = 10.0F;
    private static final float ANGULAR_SPEED_PER_LEVEL = 2.5F;
    private static final float START_SPEED_FACTOR = 0.58F;
    /**
     * Speed rises by at most 1.15 per tick but falls by at most 0.12, so after a failure a spin at
     * 10 takes 83 ticks to fall to the 0.05 stop threshold.
     */
    private static final float ACCELERATION_PER_TICK = 1.15F;
    private static final float DECELERATION_PER_TICK = 0.12F;
    /**
     * Added to the current speed on each successful click, capped at the new target.
     */
    private static final float SUCCESS_IMPULSE = 2.25F;
    private static final float STOP_SPEED_THRESHOLD = 0.05F;
    /**
     * Block event ids sent to clients; triggerEvent maps them to feedback countdowns of 8 and 5
     * ticks.
     */
    private static final int EVENT_EARLY_CLICK = 1;
    private static final int EVENT_SUCCESS_CLICK = 2;
    private static final int EARLY_FEEDBACK_TICKS = 8;
    private static final int SUCCESS_FEEDBACK_TICKS = 5;
    /**
     * Clicks count only while revolutionProgressDegrees is in [160, 320); at 10 degrees per tick
     * that window lasts 16 ticks.
     */
    private static final float RHYTHM_WINDOW_START_DEGREES = 160.0F;
    private static final float RHYTHM_WINDOW_END_DEGREES = 320.0F;

    /**
     * Index 0 holds the stored ingredient; insertIngredient stores exactly the recipe's input
     * count here.
     */
    private NonNullList<ItemStack> stacks = NonNullList.withSize(1, ItemStack.EMPTY);
    /**
     * Recipe chosen at insertion, which finishRecipe uses to look the recipe up again by id.
     */
    private ResourceLocation selectedRecipeId;
    /**
     * streak is the success level from 0 to 3 and doubles as the speed level; cleanStreak counts
     * consecutive successes by one player with no failure, for the perfect-run advancement.
     */
    private int streak;
    private int cleanStreak;
    /**
     * At most one of successThisRevolution and failedThisRevolution is set per revolution, and
     * completeRevolution clears both along with cuePlayed.
     */
    private boolean spinning;
    private boolean successThisRevolution;
    private boolean failedThisRevolution;
    private boolean cuePlayed;
    private boolean finishing;
    private int finishingRevolutionsRemaining;
    /**
     * Client-side countdowns set by triggerEvent and decremented in clientTick.
     */
    private int earlyFeedbackTicks;
    private int successFeedbackTicks;
    /**
     * rotationDegrees is the displayed angle wrapped into [0, 360), while
     * revolutionProgressDegrees measures the current revolution from its start and drives the
     * rhythm window and revolution counting.
     */
    private float rotationDegrees;
    private float previousRotationDegrees;
    private float angularVelocity;
    private float targetAngularVelocity;
    private float revolutionProgressDegrees;

    public SeparatorBlockEntity(BlockPos position, BlockState state) {
        super(DwarfsTyrannyModBlockEntities.SEPARATOR.get(), position, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SeparatorBlockEntity blockEntity) {
        if (!blockEntity.spinning || blockEntity.getIngredient().isEmpty()) {
            return;
        }
        blockEntity.advanceRotation();
        // A spin with no target left, as after a failure, ends once friction has slowed it to 0.05
        // or less; the finishing spin is exempt from this stop.
        if (!blockEntity.finishing && blockEntity.targetAngularVelocity <= 0.0F
                && blockEntity.angularVelocity <= STOP_SPEED_THRESHOLD) {
            blockEntity.stopFromFriction();
            return;
        }
        // No clicks are judged while finishing; each full 360 degrees counts down one revolution
        // and the last one completes the recipe, e.g. from progress 0 at a steady 17.5 a
        // revolution takes 21 ticks.
        if (blockEntity.finishing) {
            while (blockEntity.revolutionProgressDegrees >= 360.0F) {
                blockEntity.revolutionProgressDegrees -= 360.0F;
                blockEntity.finishingRevolutionsRemaining--;
                if (blockEntity.finishingRevolutionsRemaining <= 0) {
                    blockEntity.finishRecipe();
                    return;
                }
            }
            return;
        }
        // The window is judged only while this revolution has no result yet; the cue plays once
        // per revolution, its pitch rising with the streak, e.g. 1.28 + 2 * 0.08 = 1.44 at streak
        // 2.
        if (!blockEntity.successThisRevolution && !blockEntity.failedThisRevolution) {
            if (blockEntity.revolutionProgressDegrees >= RHYTHM_WINDOW_START_DEGREES
                    && blockEntity.revolutionProgressDegrees < RHYTHM_WINDOW_END_DEGREES) {
                blockEntity.setLit(true);
                if (!blockEntity.cuePlayed) {
                    blockEntity.cuePlayed = true;
                    level.playSound(null, pos, SoundEvents.STONE_BUTTON_CLICK_ON, SoundSource.BLOCKS, 0.38F,
                            1.28F + blockEntity.streak * 0.08F);
                    // Pushes the new cuePlayed state to clients.
                    blockEntity.sync();
                }
            } else if (blockEntity.revolutionProgressDegrees >= RHYTHM_WINDOW_END_DEGREES) {
                blockEntity.failCurrentRevolution(false);
            }
        }
        // The remainder is kept, so any overshoot carries into the next revolution, e.g. 365
        // becomes 5.
        if (blockEntity.revolutionProgressDegrees >= 360.0F) {
            blockEntity.revolutionProgressDegrees %= 360.0F;
            blockEntity.completeRevolution();
        }
    }

    /**
     * Mirrors the rotation on the client from the last synced speeds so the model keeps turning
     * between updates; it judges no clicks and only wraps the progress.
     */
    public static void clientTick(
            Level level,
            BlockPos pos,
            BlockState state,
            SeparatorBlockEntity blockEntity
    ) {
        // The feedback countdowns run even while the machine is idle.
        if (blockEntity.earlyFeedbackTicks > 0) {
            blockEntity.earlyFeedbackTicks--;
        }
        if (blockEntity.successFeedbackTicks > 0) {
            blockEntity.successFeedbackTicks--;
        }
        // Copying the angle into previousRotationDegrees keeps getRenderAngle from interpolating
        // stale motion while idle.
        if (!blockEntity.spinning || blockEntity.getIngredient().isEmpty()) {
            blockEntity.previousRotationDegrees = blockEntity.rotationDegrees;
            return;
        }
        blockEntity.advanceRotation();
        if (blockEntity.revolutionProgressDegrees >= 360.0F) {
            blockEntity.revolutionProgressDegrees %= 360.0F;
        }
    }

    /**
     * Moves angularVelocity toward the target by at most one acceleration or deceleration step,
     * then adds it to both the wrapped angle and the unwrapped progress. E.g. from 5.8 toward 10
     * the speed goes 6.95, 8.1, 9.25 and then 10, since the last difference of 0.75 is under the
     * 1.15 step.
     */
    private void advanceRotation() {
        previousRotationDegrees = rotationDegrees;
        float difference = targetAngularVelocity - angularVelocity;
        float maxChange = difference >= 0.0F ? ACCELERATION_PER_TICK : DECELERATION_PER_TICK;
        angularVelocity += Mth.clamp(difference, -maxChange, maxChange);
        rotationDegrees += angularVelocity;
        if (rotationDegrees >= 360.0F) {
            rotationDegrees %= 360.0F;
        } else if (rotationDegrees < 0.0F) {
            rotationDegrees = (rotationDegrees % 360.0F + 360.0F) % 360.0F;
        }
        revolutionProgressDegrees += angularVelocity;
    }

    /**
     * Runs once progress passes 360. A successful revolution keeps the speed for the current
     * streak; otherwise the target drops to 0 so friction slows the spin. Either way the block
     * goes unlit and the per-revolution flags reset.
     */
    private void completeRevolution() {
        setLit(false);
        if (successThisRevolution) {
            successThisRevolution = false;
            failedThisRevolution = false;
            cuePlayed = false;
            targetAngularVelocity = getSpeedForLevel(streak);
            sync();
            return;
        }
        // Skipped when the late check already failed this revolution, so the streak drops only
        // once per revolution.
        if (!failedThisRevolution) {
            failCurrentRevolution(false);
        }
        successThisRevolution = false;
        failedThisRevolution = false;
        cuePlayed = false;
        targetAngularVelocity = 0.0F;
        sync();
    }

    /**
     * Ends the spin but keeps the ingredient, the streak and the angle, so a later interactSpin
     * restarts at the current streak's speed.
     */
    private void stopFromFriction() {
        spinning = false;
        successThisRevolution = false;
        failedThisRevolution = false;
        cuePlayed = false;
        angularVelocity = 0.0F;
        targetAngularVelocity = 0.0F;
        revolutionProgressDegrees = 0.0F;
        setLit(false);
        sync();
    }

    /**
     * Non-creative form: the held stack must contain at least the recipe's input count.
     */
    public boolean insertIngredient(ItemStack heldStack) {
        return insertIngredient(heldStack, false);
    }

    /**
     * Works only on the server and only into an empty slot. A copy of exactly inputCount items is
     * stored and heldStack is not changed here; with creative set the count check is skipped, so a
     * single held item can still store a full input of several.
     */
    public boolean insertIngredient(ItemStack heldStack, boolean creative) {
        if (level == null || level.isClientSide || !getIngredient().isEmpty()) {
            return false;
        }
        Optional<SeparatorRecipeManager.SeparatorRecipe> recipe = SeparatorRecipeManager.find(level, heldStack);
        if (recipe.isEmpty() || (!creative && heldStack.getCount() < recipe.get().inputCount())) {
            return false;
        }
        stacks.set(0, heldStack.copyWithCount(recipe.get().inputCount()));
        // resetProcessState nulls selectedRecipeId, so it must run before the id is recorded.
        resetProcessState();
        selectedRecipeId = recipe.get().id();
        setLit(false);
        level.playSound(null, worldPosition, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 0.75F, 0.9F);
        sync();
        return true;
    }

    /**
     * The first click starts the spin, and clicks during the finishing spin are accepted but
     * change nothing. A click after this revolution was already judged returns false. Outside the
     * window the revolution fails, counted as too early while progress is below 160; inside it the
     * streak rises to at most 3 and the target moves to that level.
     */
    public boolean interactSpin(Player player) {
        if (level == null || level.isClientSide || getIngredient().isEmpty()) {
            return false;
        }
        if (!spinning) {
            startSpinning();
            return true;
        }
        if (finishing) {
            return true;
        }
        if (successThisRevolution || failedThisRevolution) {
            return false;
        }
        if (!isInRhythmWindow()) {
            failCurrentRevolution(revolutionProgressDegrees < RHYTHM_WINDOW_START_DEGREES);
            return true;
        }

        // cleanStreak restarts when no owner is recorded or the clicker differs from it, so a
        // perfect run needs consecutive successes by one player.
        if (!getPersistentData().hasUUID(ModAdvancements.OWNER)
                || !player.getUUID().equals(getPersistentData().getUUID(ModAdvancements.OWNER))) {
            cleanStreak = 0;
        }
        ModAdvancements.own(this, player);
        cleanStreak++;
        streak = Math.min(REQUIRED_STREAK, streak + 1);
        cuePlayed = true;
        setLit(false);
        float newTarget = getSpeedForLevel(streak);
        targetAngularVelocity = newTarget;
        // The impulse is capped at the new target, e.g. 9.0 + 2.25 = 11.25 stays below the 12.5
        // target for streak 1.
        angularVelocity = Math.min(newTarget, angularVelocity + SUCCESS_IMPULSE);
        level.playSound(null, worldPosition, DwarfsTyrannyModSounds.SEPARATOR.get(), SoundSource.BLOCKS, 0.7F,
                1.0F + streak * 0.04F);
        level.playSound(null, worldPosition, SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 0.2F,
                1.2F + streak * 0.1F);
        sendClientFeedback(EVENT_SUCCESS_CLICK);
        spawnSuccessParticles();
        // The third success goes straight into the finishing spin instead of marking this
        // revolution as a success.
        if (streak >= REQUIRED_STREAK) {
            beginFinishingSpin();
        } else {
            successThisRevolution = true;
            sync();
        }
        return true;
    }

    /**
     * Progress restarts at 0 so both finishing revolutions are counted from here; the block stays
     * lit and the speed heads toward 17.5.
     */
    private void beginFinishingSpin() {
        finishing = true;
        finishingRevolutionsRemaining = FINISHING_REVOLUTIONS;
        successThisRevolution = false;
        failedThisRevolution = false;
        cuePlayed = false;
        revolutionProgressDegrees = 0.0F;
        targetAngularVelocity = getSpeedForLevel(REQUIRED_STREAK);
        angularVelocity = Math.min(targetAngularVelocity, angularVelocity + SUCCESS_IMPULSE);
        setLit(true);
        sync();
    }

    /**
     * Keeps any leftover speed but ensures at least 58% of the target, e.g. 0.58 * 10 = 5.8 from
     * rest at streak 0; progress restarts, so the first window opens 160 degrees later.
     */
    private void startSpinning() {
        spinning = true;
        successThisRevolution = false;
        failedThisRevolution = false;
        cuePlayed = false;
        revolutionProgressDegrees = 0.0F;
        targetAngularVelocity = getSpeedForLevel(streak);
        angularVelocity = Math.max(angularVelocity, targetAngularVelocity * START_SPEED_FACTOR);
        setLit(false);
        level.playSound(null, worldPosition, DwarfsTyrannyModSounds.SEPARATOR.get(), SoundSource.BLOCKS, 0.68F,
                0.96F + streak * 0.04F);
        sync();
    }

    /**
     * Fails a revolution at most once and never after a success. The streak drops by one but not
     * below 0, cleanStreak resets, and the target becomes 0 so the spin coasts down unless a later
     * window is hit. Early clicks get their own sound, a client feedback event and smoke; late
     * misses get only a sound.
     */
    private void failCurrentRevolution(boolean tooEarly) {
        if (failedThisRevolution || successThisRevolution) {
            return;
        }
        failedThisRevolution = true;
        cleanStreak = 0;
        setLit(false);
        if (streak > 0) {
            streak--;
        }
        targetAngularVelocity = 0.0F;
        if (level != null) {
            if (tooEarly) {
                level.playSound(null, worldPosition, SoundEvents.STONE_BUTTON_CLICK_OFF, SoundSource.BLOCKS, 0.55F,
                        0.62F);
                sendClientFeedback(EVENT_EARLY_CLICK);
                spawnEarlyParticles();
            } else {
                level.playSound(null, worldPosition, SoundEvents.COPPER_BULB_TURN_OFF, SoundSource.BLOCKS, 0.72F,
                        0.72F);
            }
        }
        sync();
    }

    /**
     * Sends a block event at this position carrying one of the ids that triggerEvent handles.
     */
    private void sendClientFeedback(int eventId) {
        if (level != null && !level.isClientSide) {
            level.blockEvent(worldPosition, getBlockState().getBlock(), eventId, 0);
        }
    }

    /**
     * Falls back to NORTH when the state lacks the property, which rotateLocalVector leaves
     * unrotated.
     */
    private Direction getFacing() {
        BlockState state = getBlockState();
        return state.hasProperty(SeparatorBlock.FACING)
                ? state.getValue(SeparatorBlock.FACING)
                : Direction.NORTH;
    }

    /**
     * Turns a vector given in the north-facing frame about the vertical axis to match the facing,
     * e.g. EAST maps (1, 0, 0) to (0, 0, 1).
     */
    private Vec3 rotateLocalVector(double x, double y, double z) {
        return switch (getFacing()) {
            case EAST -> new Vec3(-z, y, x);
            case SOUTH -> new Vec3(-x, y, -z);
            case WEST -> new Vec3(z, y, -x);
            default -> new Vec3(x, y, z);
        };
    }

    /**
     * Converts a point in block-local 0..1 coordinates to world coordinates by rotating it about
     * the block's horizontal centre, e.g. (0.5, 0.72, 0.56) facing SOUTH lands 0.06 toward
     * negative z from the centre and 0.72 up.
     */
    private Vec3 localToWorld(double x, double y, double z) {
        Vec3 offset = rotateLocalVector(x - 0.5D, y, z - 0.5D);
        return offset.add(worldPosition.getX() + 0.5D, worldPosition.getY(), worldPosition.getZ() + 0.5D);
    }

    private void spawnLocalParticles(ParticleOptions particle, double x, double y, double z, int count,
            double spreadX, double spreadY, double spreadZ, double speed) {
        // Only a server level can broadcast particles, so nothing happens on the client.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        Vec3 position = localToWorld(x, y, z);
        Vec3 spread = rotateLocalVector(spreadX, spreadY, spreadZ);
        // Rotation can make spread components negative, e.g. EAST turns (0.13, 0.035, 0.035) into
        // (-0.035, 0.035, 0.13), so only their magnitudes are passed.
        serverLevel.sendParticles(particle, position.x, position.y, position.z, count,
                Math.abs(spread.x), Math.abs(spread.y), Math.abs(spread.z), speed);
    }

    private void spawnEarlyParticles() {
        spawnLocalParticles(ParticleTypes.SMOKE, 0.5D, 0.36D, 0.10D, 5, 0.13D, 0.035D, 0.035D, 0.008D);
    }

    private void spawnSuccessParticles() {
        spawnLocalParticles(ParticleTypes.ELECTRIC_SPARK, 0.5D, 0.43D, 0.16D, 3, 0.12D, 0.04D, 0.04D, 0.025D);
    }

    /**
     * The stack is copied before clearProcess empties the slot, and that copy is ejected with a
     * sound and a sync.
     */
    public boolean returnIngredientToWorld() {
        if (level == null || level.isClientSide || getIngredient().isEmpty()) {
            return false;
        }
        ItemStack stack = getIngredient().copy();
        clearProcess();
        spawnStack(stack, 0.0D, 0.12D, 0.0D);
        level.playSound(null, worldPosition, SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.BLOCKS, 0.7F, 1.0F);
        sync();
        return true;
    }

    /**
     * Unlike returnIngredientToWorld, this gives the stack a smaller upward push and does not
     * change the lit state, play a sound or sync.
     */
    public void dropStoredItem() {
        if (level == null || level.isClientSide || getIngredient().isEmpty()) {
            return;
        }
        ItemStack stack = getIngredient().copy();
        stacks.set(0, ItemStack.EMPTY);
        resetProcessState();
        spawnStack(stack, 0.0D, 0.05D, 0.0D);
    }

    /**
     * Looks the recipe up by the stored id, or without one by item with an input count equal to
     * the stored count, and ejects the input unchanged if none matches. Otherwise each result
     * flies out in a random horizontal direction at 0.08 to 0.14 and 0.16 to 0.21 upward, then
     * advancements, particles and a sound mark the finish.
     */
    private void finishRecipe() {
        if (level == null || level.isClientSide) {
            return;
        }
        ItemStack input = getIngredient().copy();
        Optional<SeparatorRecipeManager.SeparatorRecipe> selected = selectedRecipeId == null
                ? SeparatorRecipeManager.find(level, input)
                        .filter(recipe -> recipe.inputCount() == input.getCount())
                : SeparatorRecipeManager.findExact(level, input, selectedRecipeId);
        // Read before clearProcess resets cleanStreak to 0.
        boolean perfect = cleanStreak >= REQUIRED_STREAK;
        clearProcess();
        if (selected.isEmpty()) {
            spawnStack(input, 0.0D, 0.12D, 0.0D);
            level.playSound(null, worldPosition, SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.BLOCKS,
                    0.7F, 1.0F);
            sync();
            return;
        }
        selected.ifPresent(recipe -> {
            for (ItemStack result : recipe.createResults()) {
                double angle = level.random.nextDouble() * Math.PI * 2.0D;
                double horizontalSpeed = 0.08D + level.random.nextDouble() * 0.06D;
                spawnStack(result, Math.cos(angle) * horizontalSpeed,
                        0.16D + level.random.nextDouble() * 0.05D,
                        Math.sin(angle) * horizontalSpeed);
            }
        });
        ModAdvancements.machine(level, worldPosition, "spin_to_win");
        if (perfect) {
            ModAdvancements.machine(level, worldPosition, "three_in_a_row");
        }
        spawnLocalParticles(ParticleTypes.POOF, 0.5D, 0.72D, 0.56D, 8, 0.24D, 0.08D, 0.24D, 0.025D);
        spawnLocalParticles(ParticleTypes.ELECTRIC_SPARK, 0.5D, 0.72D, 0.56D, 5,
                0.20D, 0.07D, 0.20D, 0.035D);
        level.playSound(null, worldPosition, SoundEvents.VAULT_EJECT_ITEM, SoundSource.BLOCKS, 0.9F, 1.22F);
        sync();
    }

    /**
     * Every item leaves from the same local point near the top of the block, with motion turned to
     * match the facing and the default pickup delay.
     */
    private void spawnStack(ItemStack stack, double motionX, double motionY, double motionZ) {
        if (level == null || stack.isEmpty()) {
            return;
        }
        Vec3 position = localToWorld(0.5D, 0.72D, 0.56D);
        Vec3 motion = rotateLocalVector(motionX, motionY, motionZ);
        ItemEntity itemEntity = new ItemEntity(level, position.x, position.y, position.z, stack,
                motion.x, motion.y, motion.z);
        itemEntity.setDefaultPickUpDelay();
        level.addFreshEntity(itemEntity);
    }

    /**
     * Empties the slot, resets every process field and unlights the block; callers here follow it
     * with sync.
     */
    private void clearProcess() {
        stacks.set(0, ItemStack.EMPTY);
        resetProcessState();
        setLit(false);
    }

    /**
     * Returns every process field to its idle value without touching the slot, the lit state or
     * clients.
     */
    private void resetProcessState() {
        selectedRecipeId = null;
        streak = 0;
        cleanStreak = 0;
        spinning = false;
        successThisRevolution = false;
        failedThisRevolution = false;
        cuePlayed = false;
        finishing = false;
        finishingRevolutionsRemaining = 0;
        angularVelocity = 0.0F;
        targetAngularVelocity = 0.0F;
        revolutionProgressDegrees = 0.0F;
        rotationDegrees = 0.0F;
        previousRotationDegrees = 0.0F;
    }

    /**
     * True only while spinning, with no result yet this revolution and progress in [160, 320).
     */
    private boolean isInRhythmWindow() {
        return spinning
                && !successThisRevolution
                && !failedThisRevolution
                && revolutionProgressDegrees >= RHYTHM_WINDOW_START_DEGREES
                && revolutionProgressDegrees < RHYTHM_WINDOW_END_DEGREES;
    }

    /**
     * Negative levels count as 0, e.g. level 2 gives 10 + 2 * 2.5 = 15 degrees per tick.
     */
    private static float getSpeedForLevel(int level) {
        return BASE_ANGULAR_SPEED + Math.max(0, level) * ANGULAR_SPEED_PER_LEVEL;
    }

    /**
     * Writes the block state only when LIT actually changes, since serverTick requests lit on
     * every tick of an open window.
     */
    private void setLit(boolean lit) {
        if (level == null) {
            return;
        }
        BlockState current = getBlockState();
        if (current.hasProperty(SeparatorBlock.LIT) && current.getValue(SeparatorBlock.LIT) != lit) {
            level.setBlock(worldPosition, current.setValue(SeparatorBlock.LIT, lit), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Marks the entity for saving and, on the server, requests a block update so clients receive
     * getUpdatePacket with the full saved tag.
     */
    private void sync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return getIngredient().isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot == 0 ? getIngredient() : ItemStack.EMPTY;
    }

    /**
     * Any removal, even a partial one, resets the whole process, so taking items mid-spin abandons
     * the run.
     */
    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot != 0 || amount <= 0 || getIngredient().isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack result = getIngredient().split(Math.min(amount, getIngredient().getCount()));
        if (getIngredient().isEmpty()) {
            stacks.set(0, ItemStack.EMPTY);
        }
        resetProcessState();
        setLit(false);
        sync();
        return result;
    }

    /**
     * Returns the stored stack itself rather than a copy and skips sync.
     */
    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot != 0) {
            return ItemStack.EMPTY;
        }
        ItemStack result = getIngredient();
        stacks.set(0, ItemStack.EMPTY);
        resetProcessState();
        setLit(false);
        return result;
    }

    /**
     * The count is clamped to 64 and to the item's max stack size, e.g. 20 of an item that stacks
     * to 16 stores 16; the process always resets.
     */
    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot != 0) {
            return;
        }
        stacks.set(0, stack.isEmpty()
                ? ItemStack.EMPTY
                : stack.copyWithCount(Math.min(stack.getCount(), Math.min(64, stack.getMaxStackSize()))));
        resetProcessState();
        setLit(false);
        sync();
    }

    /**
     * Requires the player within 8 blocks: 64 is the squared distance to the block centre.
     */
    @Override
    public boolean stillValid(Player player) {
        return level != null
                && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getX() + 0.5D, worldPosition.getY() + 0.5D,
                worldPosition.getZ() + 0.5D) <= 64.0D;
    }

    @Override
    public void clearContent() {
        stacks.set(0, ItemStack.EMPTY);
        resetProcessState();
        setLit(false);
        sync();
    }

    /**
     * No face exposes a slot and every face transfer is refused, so sided automation cannot move
     * the ingredient.
     */
    @Override
    public int[] getSlotsForFace(Direction side) {
        return new int[0];
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return false;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction side) {
        return false;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return false;
    }

    public ItemStack getIngredient() {
        return stacks.get(0);
    }

    public boolean isSpinning() {
        return spinning;
    }

    public int getStreak() {
        return streak;
    }

    /**
     * Same value as getStreak, because the streak is also the speed level.
     */
    public int getTurnSpeedLevel() {
        return streak;
    }

    /**
     * Fades from 1 to 0 over the 8-tick countdown, interpolated within the frame, e.g. 8 ticks
     * left at partial tick 0.5 gives 7.5 / 8 = 0.9375.
     */
    public float getEarlyFeedback(float partialTick) {
        if (earlyFeedbackTicks <= 0) {
            return 0.0F;
        }
        return Mth.clamp((earlyFeedbackTicks - partialTick) / EARLY_FEEDBACK_TICKS, 0.0F, 1.0F);
    }

    /**
     * Same fade over 5 ticks, e.g. 5 left at partial tick 0.5 gives 0.9.
     */
    public float getSuccessFeedback(float partialTick) {
        if (successFeedbackTicks <= 0) {
            return 0.0F;
        }
        return Mth.clamp((successFeedbackTicks - partialTick) / SUCCESS_FEEDBACK_TICKS, 0.0F, 1.0F);
    }

    /**
     * Ids 1 and 2 from sendClientFeedback restart the matching countdown; any other id goes to the
     * default handling.
     */
    @Override
    public boolean triggerEvent(int id, int param) {
        if (id == EVENT_EARLY_CLICK) {
            earlyFeedbackTicks = EARLY_FEEDBACK_TICKS;
            return true;
        }
        if (id == EVENT_SUCCESS_CLICK) {
            successFeedbackTicks = SUCCESS_FEEDBACK_TICKS;
            return true;
        }
        return super.triggerEvent(id, param);
    }

    /**
     * rotLerp interpolates across the wrap, e.g. from 355 to 5 at partial tick 0.5 it gives 360,
     * and the result is then tripled for display.
     */
    public float getRenderAngle(float partialTick) {
        return Mth.rotLerp(partialTick, previousRotationDegrees, rotationDegrees) * VISUAL_ROTATION_MULTIPLIER;
    }

    /**
     * Applies both saved data and synced update tags, with missing keys reading as zero or false.
     * stacks is rebuilt first so a tag without items leaves the slot empty, and
     * previousRotationDegrees takes the loaded angle so rendering does not sweep from an old
     * value.
     */
    @Override
    protected void loadAdditional(CompoundTag compound, HolderLookup.Provider lookupProvider) {
        super.loadAdditional(compound, lookupProvider);
        stacks = NonNullList.withSize(1, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(compound, stacks, lookupProvider);
        selectedRecipeId = ResourceLocation.tryParse(compound.getString("SelectedRecipe"));
        streak = compound.getInt("Streak");
        cleanStreak = compound.getInt("AdvancementCleanStreak");
        spinning = compound.getBoolean("Spinning");
        successThisRevolution = compound.getBoolean("SuccessThisRevolution");
        failedThisRevolution = compound.getBoolean("FailedThisRevolution");
        cuePlayed = compound.getBoolean("CuePlayed");
        finishing = compound.getBoolean("Finishing");
        finishingRevolutionsRemaining = compound.getInt("FinishingRevolutionsRemaining");
        angularVelocity = compound.getFloat("AngularVelocity");
        targetAngularVelocity = compound.getFloat("TargetAngularVelocity");
        revolutionProgressDegrees = compound.getFloat("RevolutionProgressDegrees");
        rotationDegrees = compound.getFloat("RotationDegrees");
        previousRotationDegrees = rotationDegrees;
    }

    /**
     * Saves every process field except previousRotationDegrees and omits SelectedRecipe when no
     * recipe is chosen.
     */
    @Override
    protected void saveAdditional(CompoundTag compound, HolderLookup.Provider lookupProvider) {
        super.saveAdditional(compound, lookupProvider);
        ContainerHelper.saveAllItems(compound, stacks, lookupProvider);
        if (selectedRecipeId != null) {
            compound.putString("SelectedRecipe", selectedRecipeId.toString());
        }
        compound.putInt("Streak", streak);
        compound.putInt("AdvancementCleanStreak", cleanStreak);
        compound.putBoolean("Spinning", spinning);
        compound.putBoolean("SuccessThisRevolution", successThisRevolution);
        compound.putBoolean("FailedThisRevolution", failedThisRevolution);
        compound.putBoolean("CuePlayed", cuePlayed);
        compound.putBoolean("Finishing", finishing);
        compound.putInt("FinishingRevolutionsRemaining", finishingRevolutionsRemaining);
        compound.putFloat("AngularVelocity", angularVelocity);
        compound.putFloat("TargetAngularVelocity", targetAngularVelocity);
        compound.putFloat("RevolutionProgressDegrees", revolutionProgressDegrees);
        compound.putFloat("RotationDegrees", rotationDegrees);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * The update tag is the full save, so each sync hands clients the complete state that
     * loadAdditional then applies.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider lookupProvider) {
        return saveWithoutMetadata(lookupProvider);
    }
}
