/*
 * A player-owned companion mob whose work depends on the rune item in slot 0 of its 13-slot
 * inventory: combat mode attacks whatever hurt or was hurt by the owner, mine mode digs exposed
 * ores nearby, and collect mode picks up dropped items into storage slots 1 to 12. The server tick
 * freezes the golem while it is off, resets activity when the rune mode changes, picks combat
 * targets and times out short action states. AI goals handle movement, teleporting back to the
 * owner and the work itself. Synced entity data carries the action state, off flag, owner flag,
 * hit counter and teleport time to clients. Each landed hit, mined ore or collected pickup wears
 * the rune by one point until it becomes a broken rune.
 */
package net.mellanex.dwarfstyranny.entity;

import io.netty.buffer.Unpooled;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.wrapper.CombinedInvWrapper;
import net.neoforged.neoforge.items.wrapper.EntityArmorInvWrapper;
import net.neoforged.neoforge.items.wrapper.EntityHandsInvWrapper;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.world.inventory.GolemMoleGuiMenu;

public class GolemMoleEntity extends PathfinderMob {

    /**
     * Values stored in DATA_ACTION; ATTACKING and COLLECTING are timed by actionTicks and fall
     * back to NONE in tick, while MINING is set and cleared only by MiningGoal.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_ATTACKING = 1;
    public static final int ACTION_MINING = 2;
    public static final int ACTION_COLLECTING = 3;

    /**
     * DATA_OFF defaults to true, so a freshly created golem starts frozen until someone claims it;
     * DATA_SPAWN_START holds the game time of the last teleport, or -1 when there is none.
     */
    private static final EntityDataAccessor<Integer> DATA_ACTION =
            SynchedEntityData.defineId(GolemMoleEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_OFF =
            SynchedEntityData.defineId(GolemMoleEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_HAS_OWNER =
            SynchedEntityData.defineId(GolemMoleEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Incremented on every landed hit in combat mode, so a client sees a new attack even when the
     * action state stays ATTACKING between two quick hits.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_SEQUENCE =
            SynchedEntityData.defineId(GolemMoleEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Long> DATA_SPAWN_START =
            SynchedEntityData.defineId(GolemMoleEntity.class, EntityDataSerializers.LONG);

    /**
     * Runes are matched by registry id; the broken rune matches none of the three work runes, so a
     * worn-out rune resolves to RuneMode.NONE and stops all work.
     */
    private static final ResourceLocation COMBAT_RUNE = ResourceLocation.parse("dwarfs_tyranny:combat_rune");
    private static final ResourceLocation MINE_RUNE = ResourceLocation.parse("dwarfs_tyranny:mine_rune");
    private static final ResourceLocation COLLECT_RUNE = ResourceLocation.parse("dwarfs_tyranny:collect_rune");
    private static final ResourceLocation BROKEN_RUNE = ResourceLocation.parse("dwarfs_tyranny:broken_rune");

    /**
     * Slot 0 holds the rune and slots 1 to 12 are storage; STORAGE_END is exclusive and equals the
     * handler size of 13.
     */
    private static final int RUNE_SLOT = 0;
    private static final int STORAGE_START = 1;
    private static final int STORAGE_END = 13;

    /**
     * 256 is 16 blocks squared; height offsets are tried at the owner's level first, then
     * alternating one and two blocks up and down.
     */
    private static final double TELEPORT_DISTANCE_SQR = 16.0 * 16.0;
    private static final int[] TELEPORT_HEIGHT_OFFSETS = {0, 1, -1, 2, -2};
    private static final double FOLLOW_SPEED = 1.5;
    private static final double COMBAT_SPEED = 1.5;
    private static final double MINING_SPEED = 1.0;
    private static final double COLLECTION_SPEED = 1.15;
    private static final int MINING_RADIUS = 8;
    private static final int MINING_VERTICAL_RADIUS = 5;
    /**
     * 3.0625 is 1.75 squared, the eye-to-block reach for mining; 3.24 below is 1.8 squared, the
     * body-to-item reach for pickup.
     */
    private static final double MINING_REACH_SQR = 3.0625;
    private static final double COLLECTION_RADIUS = 10.0;
    private static final double COLLECTION_REACH_SQR = 3.24;
    private static final float MINING_SLOWDOWN = 4.0f;
    private static final int MINIMUM_MINING_TIME = 40;
    /**
     * Shared virtual tool used for harvest checks, dig speed and loot rolls; it is never equipped
     * on the entity.
     */
    private static final ItemStack DIAMOND_PICKAXE = new ItemStack(Items.DIAMOND_PICKAXE);

    /**
     * Any change to the rune slot made through the handler, including menu edits and damageRune,
     * recomputes runeMode at once; tick then notices that it differs from previousMode.
     */
    private final ItemStackHandler inventory = new ItemStackHandler(13) {
        @Override
        protected void onContentsChanged(int slot) {
            if (slot == RUNE_SLOT)
                runeMode = resolveRuneMode(getStackInSlot(RUNE_SLOT));
        }
    };
    /**
     * Presents the custom inventory first, then the hand and armor slots, as one handler returned
     * by getCombinedInventory.
     */
    private final CombinedInvWrapper combined =
            new CombinedInvWrapper(inventory, new EntityHandsInvWrapper(this), new EntityArmorInvWrapper(this));

    private RuneMode runeMode = RuneMode.NONE;
    /**
     * The mode tick last acted on; when it differs from runeMode, tick resets activity once and
     * then catches up.
     */
    private RuneMode previousMode = RuneMode.NONE;
    private UUID ownerUUID;
    /**
     * Owner event timestamps already handled by updateCombatTarget; -1 means none seen yet, so
     * combat reacts only to timestamps that have changed.
     */
    private int lastOwnerHurtTimestamp = -1;
    private int lastOwnerAttackTimestamp = -1;
    /**
     * Countdown in ticks after which an ATTACKING or COLLECTING state reverts to NONE.
     */
    private int actionTicks;
    /**
     * Position the golem is pinned to while off; the flag stays false until setOff(true) runs on
     * the server or a save supplies all three coordinates.
     */
    private boolean offPositionInitialized;
    private double offX;
    private double offY;
    private double offZ;

    public GolemMoleEntity(EntityType<GolemMoleEntity> type, Level world) {
        super(type, world);
        xpReward = 0;
        setNoAi(false);
        // Persistence keeps the golem from despawning, in addition to removeWhenFarAway returning
        // false.
        setPersistenceRequired();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ACTION, 0);
        builder.define(DATA_OFF, true);
        builder.define(DATA_HAS_OWNER, false);
        builder.define(DATA_ATTACK_SEQUENCE, 0);
        builder.define(DATA_SPAWN_START, -1L);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        goalSelector.addGoal(0, new TeleportToOwnerGoal());
        goalSelector.addGoal(1, new CombatGoal());
        goalSelector.addGoal(2, new MiningGoal());
        goalSelector.addGoal(2, new CollectionGoal());
        goalSelector.addGoal(5, new FollowOwnerGoal());
    }

    public CombinedInvWrapper getCombinedInventory() {
        return combined;
    }

    public int getActionState() {
        return entityData.get(DATA_ACTION);
    }

    /**
     * Writes only when the value differs, so repeated calls with the same state leave the synced
     * value alone.
     */
    private void setActionState(int state) {
        if (entityData.get(DATA_ACTION) != state)
            entityData.set(DATA_ACTION, state);
    }

    public boolean isOff() {
        return entityData.get(DATA_OFF);
    }

    public boolean hasOwner() {
        return entityData.get(DATA_HAS_OWNER);
    }

    public int getAttackSequence() {
        return entityData.get(DATA_ATTACK_SEQUENCE);
    }

    /**
     * Returns ticks since the last teleport during the first 20 ticks, otherwise -1. Example:
     * start 1000 and game time 1005 give 5; at 1020 the result is -1. An off golem always gets -1.
     */
    public int getSpawnAnimationTick() {
        long start = entityData.get(DATA_SPAWN_START);
        long elapsed = level().getGameTime() - start;
        return !isOff() && start >= 0 && elapsed >= 0 && elapsed < 20 ? (int) elapsed : -1;
    }

    /**
     * The flag is set on both sides, but freezing happens only on the server: going off clears the
     * teleport stamp, records the current position, drops all activity and disables AI and
     * gravity; turning on only restores AI and gravity.
     */
    public void setOff(boolean off) {
        entityData.set(DATA_OFF, off);
        if (level().isClientSide()) return;
        if (off) {
            entityData.set(DATA_SPAWN_START, -1L);
            offPositionInitialized = true;
            offX = getX();
            offY = getY();
            offZ = getZ();
            resetActivity();
            setDeltaMovement(Vec3.ZERO);
            setNoAi(true);
            setNoGravity(true);
        } else {
            setNoAi(false);
            setNoGravity(false);
        }
    }

    /**
     * Shared by setOff, the mode change in tick and teleporting, so no path, target, action state
     * or action countdown survives those transitions.
     */
    private void resetActivity() {
        getNavigation().stop();
        setTarget(null);
        setActionState(ACTION_NONE);
        actionTicks = 0;
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    /**
     * Mirrors whether an owner exists into DATA_HAS_OWNER, because the UUID field itself is never
     * synced to clients.
     */
    public void setOwnerUUID(UUID uuid) {
        ownerUUID = uuid;
        entityData.set(DATA_HAS_OWNER, uuid != null);
    }

    public void setOwner(Player player) {
        setOwnerUUID(player.getUUID());
    }

    public boolean isOwner(Player player) {
        return ownerUUID != null && ownerUUID.equals(player.getUUID());
    }

    /**
     * Resolves the owner only on the server and only while that player is loaded in the same
     * level; a null result makes combat drop its target and stops the follow and teleport goals
     * from starting.
     */
    private Player getOwnerPlayer() {
        return ownerUUID != null && level() instanceof ServerLevel serverLevel
                && serverLevel.getEntity(ownerUUID) instanceof Player player ? player : null;
    }

    /**
     * Empty slots and any other item, the broken rune included, give NONE.
     */
    private static RuneMode resolveRuneMode(ItemStack stack) {
        if (stack.isEmpty()) return RuneMode.NONE;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (COMBAT_RUNE.equals(id)) return RuneMode.COMBAT;
        if (MINE_RUNE.equals(id)) return RuneMode.MINE;
        if (COLLECT_RUNE.equals(id)) return RuneMode.COLLECT;
        return RuneMode.NONE;
    }

    @Override
    public void tick() {
        // An entity that starts off, such as a new one with the default DATA_OFF of true, has no
        // recorded position yet, so the first server tick records it through setOff.
        if (!level().isClientSide() && isOff() && !offPositionInitialized)
            setOff(true);
        // Motion is cleared before super.tick so physics cannot move a frozen golem this tick.
        if (!level().isClientSide() && isOff())
            setDeltaMovement(Vec3.ZERO);

        super.tick();

        if (level().isClientSide()) return;

        if (isOff()) {
            resetActivity();
            setDeltaMovement(Vec3.ZERO);
            // Re-pinning after super.tick undoes any displacement that still got through, such as
            // a teleport or a collision.
            setPos(offX, offY, offZ);
            return;
        }

        // On a rune change the current owner timestamps are taken as already handled, so a hit
        // from before the switch does not start a fight in the new combat mode.
        if (runeMode != previousMode) {
            resetActivity();
            Player owner = getOwnerPlayer();
            if (owner != null) {
                lastOwnerHurtTimestamp = owner.getLastHurtByMobTimestamp();
                lastOwnerAttackTimestamp = owner.getLastHurtMobTimestamp();
            }
            previousMode = runeMode;
        }

        // Only combat mode keeps a target; every other mode drops one right away.
        if (runeMode == RuneMode.COMBAT)
            updateCombatTarget();
        else if (getTarget() != null)
            setTarget(null);

        // Example: a hit sets actionTicks to 10, and ten ticks later the state returns to NONE;
        // MINING is left alone because the mining goal owns it.
        if (actionTicks > 0 && --actionTicks == 0) {
            int action = getActionState();
            if (action == ACTION_ATTACKING || action == ACTION_COLLECTING)
                setActionState(ACTION_NONE);
        }
    }

    @Override
    public boolean isPushable() {
        // While off the golem cannot be pushed and does not push others, which keeps it at its
        // pinned position.
        return !isOff() && super.isPushable();
    }

    @Override
    public void push(Entity entity) {
        if (!isOff()) super.push(entity);
    }

    /**
     * Checks in priority order: a new mob that hurt the owner, then a new mob the owner hurt, then
     * drops a current target that is no longer valid. Each timestamp is recorded even when its
     * entity is rejected, so every event is considered only once.
     */
    private void updateCombatTarget() {
        Player owner = getOwnerPlayer();
        if (owner == null || !owner.isAlive()) {
            setTarget(null);
            return;
        }

        int hurtTimestamp = owner.getLastHurtByMobTimestamp();
        if (hurtTimestamp != lastOwnerHurtTimestamp) {
            lastOwnerHurtTimestamp = hurtTimestamp;
            LivingEntity attacker = owner.getLastHurtByMob();
            if (isValidCombatTarget(attacker, owner)) {
                setTarget(attacker);
                return;
            }
        }

        int attackTimestamp = owner.getLastHurtMobTimestamp();
        if (attackTimestamp != lastOwnerAttackTimestamp) {
            lastOwnerAttackTimestamp = attackTimestamp;
            LivingEntity target = owner.getLastHurtMob();
            if (isValidCombatTarget(target, owner)) {
                setTarget(target);
                return;
            }
        }

        LivingEntity current = getTarget();
        if (current != null && !isValidCombatTarget(current, owner))
            setTarget(null);
    }

    private boolean isValidCombatTarget(LivingEntity target, Player owner) {
        // Excludes dead entities, the golem itself, its owner and anything it counts as allied.
        return target != null && target.isAlive() && target != this && target != owner && !isAlliedTo(target);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Only hits that landed in combat mode advance the hit counter, start the 10-tick
        // ATTACKING state and wear the rune.
        boolean result = super.doHurtTarget(target);
        if (result && runeMode == RuneMode.COMBAT && !isOff()) {
            entityData.set(DATA_ATTACK_SEQUENCE, getAttackSequence() + 1);
            setActionState(ACTION_ATTACKING);
            actionTicks = 10;
            damageRune(1);
        }
        return result;
    }

    /**
     * Works on a copy and writes it back through setStackInSlot, so onContentsChanged fires.
     * Example: a rune at 99 of 100 damage taking 1 reaches 100 and is swapped for a broken rune,
     * which switches the mode to NONE. Empty or undamageable items are not changed.
     */
    private void damageRune(int amount) {
        ItemStack original = inventory.getStackInSlot(RUNE_SLOT);
        if (original.isEmpty() || !original.isDamageableItem()) return;
        int newDamage = original.getDamageValue() + amount;
        if (newDamage >= original.getMaxDamage()) {
            Item broken = BuiltInRegistries.ITEM.get(BROKEN_RUNE);
            inventory.setStackInSlot(RUNE_SLOT, new ItemStack(broken));
        } else {
            ItemStack rune = original.copy();
            rune.setDamageValue(newDamage);
            inventory.setStackInSlot(RUNE_SLOT, rune);
        }
    }

    /**
     * Simulates insertion slot by slot over storage only; it returns true as soon as any slot
     * would accept at least one item, so a partial fit counts.
     */
    private boolean canInsertAny(ItemStack stack) {
        if (stack.isEmpty()) return false;
        ItemStack probe = stack.copy();
        int count = probe.getCount();
        for (int i = STORAGE_START; i < STORAGE_END; i++)
            if (inventory.insertItem(i, probe, true).getCount() < count) return true;
        return false;
    }

    /**
     * Fills storage slots in order on a copy and returns what did not fit; the caller's stack is
     * left as it was.
     */
    private ItemStack insertIntoStorage(ItemStack stack) {
        ItemStack remaining = stack.copy();
        for (int i = STORAGE_START; i < STORAGE_END && !remaining.isEmpty(); i++)
            remaining = inventory.insertItem(i, remaining, false);
        return remaining;
    }

    private boolean isMineableOre(BlockPos pos) {
        return isMineableOre(pos, level().getBlockState(pos));
    }

    /**
     * Requires the ores tag, a diamond pickaxe that gets drops, a hardness that is not negative,
     * and a line of sight, so ores fully buried behind other blocks are never picked.
     */
    private boolean isMineableOre(BlockPos pos, BlockState state) {
        return state.is(Tags.Blocks.ORES)
                && DIAMOND_PICKAXE.isCorrectToolForDrops(state)
                && state.getDestroySpeed(level(), pos) >= 0
                && isVisible(pos);
    }

    /**
     * Casts from the eyes to the block centre against collision shapes while ignoring fluids; the
     * block counts as visible only if the first block hit is that same block.
     */
    private boolean isVisible(BlockPos pos) {
        BlockHitResult hit = level().clip(new ClipContext(getEyePosition(), Vec3.atCenterOf(pos),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return hit.getType() == HitResult.Type.BLOCK && hit.getBlockPos().equals(pos);
    }

    /**
     * Squared distance from the eyes to the nearest point of the block's unit cube, zero when the
     * eyes are inside it. Example: eyes at (0.5, 2.2, 0.5) and block (0,0,0) give a nearest point
     * (0.5, 1, 0.5) and 1.44, which is within the 3.0625 reach.
     */
    private double distanceToMiningBlockSqr(BlockPos pos) {
        Vec3 eyes = getEyePosition();
        double nearestX = Mth.clamp(eyes.x, pos.getX(), pos.getX() + 1.0);
        double nearestY = Mth.clamp(eyes.y, pos.getY(), pos.getY() + 1.0);
        double nearestZ = Mth.clamp(eyes.z, pos.getZ(), pos.getZ() + 1.0);
        double dx = eyes.x - nearestX;
        double dy = eyes.y - nearestY;
        double dz = eyes.z - nearestZ;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Same nearest-point idea but measured from mid-height of the body; it is used only to rank
     * and pre-accept candidates in findClosestOre.
     */
    private double distanceToBlockSqr(BlockPos pos) {
        double x = Mth.clamp(getX(), pos.getX(), pos.getX() + 1.0);
        double y = Mth.clamp(getY() + getBbHeight() * 0.5, pos.getY(), pos.getY() + 1.0);
        double z = Mth.clamp(getZ(), pos.getZ(), pos.getZ() + 1.0);
        return distanceToSqr(x, y, z);
    }

    /**
     * Scans a 17 by 11 by 17 box of 3179 positions. The cheap tag test and the closer-than-best
     * test run before the raycast and pathfinding, and a candidate is kept only if it is already
     * in reach or a path to it exists.
     */
    private BlockPos findClosestOre() {
        BlockPos origin = blockPosition();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos scanned : BlockPos.betweenClosed(
                origin.offset(-MINING_RADIUS, -MINING_VERTICAL_RADIUS, -MINING_RADIUS),
                origin.offset(MINING_RADIUS, MINING_VERTICAL_RADIUS, MINING_RADIUS))) {
            BlockState state = level().getBlockState(scanned);
            if (!state.is(Tags.Blocks.ORES)) continue;
            double distance = distanceToBlockSqr(scanned);
            if (distance >= bestDistance) continue;
            if (!isMineableOre(scanned, state)) continue;
            if (distance <= MINING_REACH_SQR || getNavigation().createPath(scanned, 1) != null) {
                bestDistance = distance;
                best = scanned.immutable();
            }
        }
        return best;
    }

    /**
     * Returns Integer.MAX_VALUE for blocks that cannot be broken or that the tool does not speed
     * up, which makes MiningGoal give up. Example: hardness 3 and tool speed 8 give ceil(11.25) =
     * 12, times 4 = 48 ticks; hardness 1.5 gives 6 times 4 = 24, which is raised to the 40-tick
     * minimum.
     */
    private int getMiningDuration(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        float hardness = state.getDestroySpeed(level(), pos);
        if (hardness < 0.0f) return Integer.MAX_VALUE;
        float toolSpeed = DIAMOND_PICKAXE.getDestroySpeed(state);
        if (toolSpeed <= 0.0f) return Integer.MAX_VALUE;
        int diamondPickaxeTicks = Mth.ceil(hardness * 30.0f / toolSpeed);
        return Math.max(MINIMUM_MINING_TIME, Mth.ceil(diamondPickaxeTicks * MINING_SLOWDOWN));
    }

    /**
     * Mineability is checked again just before breaking because the block may have changed while
     * it was being dug; drops are rolled as if this entity broke the block with a diamond pickaxe,
     * and then one point of rune wear is applied.
     */
    private void breakOre(BlockPos pos) {
        if (!(level() instanceof ServerLevel serverLevel)) return;
        BlockState state = serverLevel.getBlockState(pos);
        if (!isMineableOre(pos)) return;
        BlockEntity blockEntity = serverLevel.getBlockEntity(pos);
        for (ItemStack drop : Block.getDrops(state, serverLevel, pos, blockEntity, this, DIAMOND_PICKAXE))
            Block.popResource(serverLevel, pos, drop);
        serverLevel.removeBlock(pos, false);
        // block break particles and sound
        serverLevel.levelEvent(2001, pos, Block.getId(state));
        damageRune(1);
    }

    @Override
    protected void dropEquipment() {
        super.dropEquipment();
        // Drops a copy of every non-empty custom slot, the rune included, after the vanilla
        // equipment drop.
        for (int i = 0; i < inventory.getSlots(); i++) {
            ItemStack stack = inventory.getStackInSlot(i);
            if (!stack.isEmpty())
                spawnAtLocation(stack.copy());
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.put("InventoryCustom", inventory.serializeNBT(registryAccess()));
        if (ownerUUID != null)
            compound.putUUID("OwnerUUID", ownerUUID);
        compound.putBoolean("Off", isOff());
        compound.putInt("AttackSequence", getAttackSequence());
        // The pin position is saved only while off, falling back to the current position if none
        // was recorded yet.
        if (isOff()) {
            compound.putDouble("OffX", offPositionInitialized ? offX : getX());
            compound.putDouble("OffY", offPositionInitialized ? offY : getY());
            compound.putDouble("OffZ", offPositionInitialized ? offZ : getZ());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        if (compound.get("InventoryCustom") instanceof CompoundTag inventoryTag)
            inventory.deserializeNBT(registryAccess(), inventoryTag);
        // The mode is recomputed here from the loaded rune slot rather than relying on the
        // handler's change callback.
        runeMode = resolveRuneMode(inventory.getStackInSlot(RUNE_SLOT));
        if (compound.hasUUID("OwnerUUID"))
            setOwnerUUID(compound.getUUID("OwnerUUID"));
        entityData.set(DATA_ATTACK_SEQUENCE, compound.getInt("AttackSequence"));

        // A golem without a saved owner always loads as off. If any of the three coordinates is
        // missing, the flag stays false, so the first server tick records the current position
        // through setOff.
        boolean off = ownerUUID == null || compound.getBoolean("Off");
        entityData.set(DATA_OFF, off);
        if (off) {
            offPositionInitialized = compound.contains("OffX") && compound.contains("OffY") && compound.contains("OffZ");
            offX = compound.contains("OffX") ? compound.getDouble("OffX") : getX();
            offY = compound.contains("OffY") ? compound.getDouble("OffY") : getY();
            offZ = compound.contains("OffZ") ? compound.getDouble("OffZ") : getZ();
            setNoAi(true);
            setNoGravity(true);
            setDeltaMovement(Vec3.ZERO);
        } else {
            setNoAi(false);
            setNoGravity(false);
        }
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The client only reports success; claiming, toggling and opening the menu all happen on
        // the server.
        if (level().isClientSide())
            return InteractionResult.SUCCESS;

        // The first player to interact claims and wakes the golem; a sneaking claimer stops there,
        // while a normal click falls through to the owner check, passes it and opens the menu.
        if (ownerUUID == null) {
            setOwner(player);
            setOff(false);
            ModAdvancements.award(player, "wake_up_little_guy");
            if (player.isShiftKeyDown())
                return InteractionResult.SUCCESS;
        }

        if (!isOwner(player))
            return InteractionResult.FAIL;

        // The owner toggles the off state by sneaking and interacting.
        if (player.isShiftKeyDown()) {
            setOff(!isOff());
            return InteractionResult.SUCCESS;
        }

        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(new MenuProvider() {
                @Override
                public Component getDisplayName() {
                    return GolemMoleEntity.this.getDisplayName();
                }

                @Override
                public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
                    // The server-side menu is built from a buffer filled by writeMenuData, and the
                    // same writer passed below sends identical data to the client.
                    FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
                    writeMenuData(buffer);
                    return new GolemMoleGuiMenu(id, inventory, buffer);
                }
            }, GolemMoleEntity.this::writeMenuData);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Writes the block position, a zero byte and the entity id in that order; this is the buffer
     * given to GolemMoleGuiMenu on both sides.
     */
    private void writeMenuData(FriendlyByteBuf buffer) {
        buffer.writeBlockPos(blockPosition());
        buffer.writeByte(0);
        buffer.writeVarInt(getId());
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Drowning damage is refused here, and canDrownInFluidType also returns false.
        return !source.is(DamageTypes.DROWN) && super.hurt(source, amount);
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.GENERIC_HURT;
    }

    @Override
    public SoundEvent getDeathSound() {
        return SoundEvents.GENERIC_DEATH;
    }

    @Override
    public boolean canDrownInFluidType(FluidType type) {
        return false;
    }

    public static void init(RegisterSpawnPlacementsEvent event) {
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.2D)
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.ARMOR, 0.0D)
                .add(Attributes.ATTACK_DAMAGE, 3.0D)
                .add(Attributes.FOLLOW_RANGE, 16.0D)
                .add(Attributes.STEP_HEIGHT, 0.6D);
    }

    private enum RuneMode { NONE, COMBAT, MINE, COLLECT }

    /**
     * Goal with the highest priority: once the owner is more than 16 blocks away, it moves the
     * golem onto the first free spot near them and holds it still during the 20-tick arrival
     * animation.
     */
    private class TeleportToOwnerGoal extends Goal {
        private Player owner;
        /**
         * Attempts are spaced at least 10 entity ticks apart, whether or not a spot was found.
         */
        private int nextAttemptTick;

        private TeleportToOwnerGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            if (isOff() || isPassenger() || isVehicle() || isLeashed() || tickCount < nextAttemptTick) return false;
            owner = getOwnerPlayer();
            return owner != null && owner.isAlive() && !owner.isSpectator()
                    && distanceToSqr(owner) > TELEPORT_DISTANCE_SQR;
        }

        @Override
        public boolean canContinueToUse() {
            // The goal stays active only while the arrival animation runs; if no spot was found,
            // the stamp is not set and the goal ends at once.
            return getSpawnAnimationTick() >= 0;
        }

        @Override
        public void start() {
            if (isOff()) return;
            nextAttemptTick = tickCount + 10;
            resetActivity();
            BlockPos origin = owner.blockPosition();
            // For each height offset, square rings of radius 1 to 3 are searched; the max test
            // keeps only ring-edge cells, so 8, 16 and 24 cells per height and 240 candidates at
            // most.
            for (int dy : TELEPORT_HEIGHT_OFFSETS) {
                for (int radius = 1; radius <= 3; radius++) {
                    for (int dx = -radius; dx <= radius; dx++) {
                        for (int dz = -radius; dz <= radius; dz++) {
                            if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                            BlockPos pos = origin.offset(dx, dy, dz);
                            // Chunks around the spot must be loaded, and the floor must be a
                            // sturdy upper face with no fluid in it.
                            if (!level().hasChunksAt(pos.offset(-2, -1, -2), pos.offset(2, 3, 2)))
                                continue;
                            if (!level().getWorldBorder().isWithinBounds(pos)) continue;
                            BlockPos ground = pos.below();
                            if (!level().getBlockState(ground).isFaceSturdy(level(), ground, Direction.UP))
                                continue;
                            if (!level().getFluidState(ground).isEmpty()) continue;

                            double x = pos.getX() + 0.5;
                            double y = pos.getY();
                            double z = pos.getZ() + 0.5;
                            // The current bounding box is shifted to the candidate spot so
                            // collision, border and liquid tests use the golem's real size.
                            AABB box = getBoundingBox().move(x - getX(), y - getY(), z - getZ());
                            if (!level().getWorldBorder().isWithinBounds(box)) continue;
                            if (!level().noCollision(GolemMoleEntity.this, box)) continue;
                            if (level().containsAnyLiquid(box)) continue;

                            teleportTo(x, y, z);
                            // Stamping the game time starts the arrival animation, which in turn
                            // keeps this goal running through canContinueToUse.
                            entityData.set(DATA_SPAWN_START, level().getGameTime());
                            setDeltaMovement(Vec3.ZERO);
                            fallDistance = 0.0f;
                            return;
                        }
                    }
                }
            }
        }

        @Override
        public void stop() {
            owner = null;
        }

        @Override
        public void tick() {
            // During the animation, pathing is cancelled and horizontal motion zeroed, while
            // vertical motion is kept.
            if (getSpawnAnimationTick() < 0) return;
            getNavigation().stop();
            setDeltaMovement(new Vec3(0, getDeltaMovement().y, 0));
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }
    }

    /**
     * Starts when the owner is more than 4 blocks away (16 squared) and keeps going until within 2
     * blocks (4 squared); the gap keeps the goal from flickering on and off at one distance.
     */
    private class FollowOwnerGoal extends Goal {
        private Player owner;

        private FollowOwnerGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (isOff()) return false;
            owner = getOwnerPlayer();
            return owner != null && owner.isAlive() && distanceToSqr(owner) > 16.0;
        }

        @Override
        public boolean canContinueToUse() {
            return !isOff() && owner != null && owner.isAlive() && distanceToSqr(owner) > 4.0;
        }

        @Override
        public void start() {
            getNavigation().moveTo(owner, FOLLOW_SPEED);
        }

        @Override
        public void tick() {
            if (owner == null) return;
            getLookControl().setLookAt(owner, 30.0f, 30.0f);
            // The path is refreshed every 10 entity ticks so it tracks a moving owner.
            if (tickCount % 10 == 0)
                getNavigation().moveTo(owner, FOLLOW_SPEED);
        }

        @Override
        public void stop() {
            owner = null;
            getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }
    }

    /**
     * Melee attack that keeps chasing a target even when out of sight, active only in combat mode
     * with a target chosen by updateCombatTarget.
     */
    private class CombatGoal extends MeleeAttackGoal {
        private CombatGoal() {
            super(GolemMoleEntity.this, COMBAT_SPEED, true);
        }

        @Override
        public boolean canUse() {
            return !isOff() && runeMode == RuneMode.COMBAT && getTarget() != null && super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            return !isOff() && runeMode == RuneMode.COMBAT && super.canContinueToUse();
        }

        @Override
        public void stop() {
            super.stop();
            // ATTACKING is cleared here only if its 10-tick timer has already run out; otherwise
            // the countdown in tick clears it.
            if (getActionState() == ACTION_ATTACKING && actionTicks <= 0)
                setActionState(ACTION_NONE);
        }
    }

    /**
     * Common base for rune-driven work goals: it rate-limits target searches and tracks approach
     * progress, and a target is given up after 30 counts without getting closer.
     */
    private abstract class RuneWorkGoal extends Goal {
        private final RuneMode requiredMode;
        protected int searchCooldown;
        protected int unreachableTicks;
        protected double lastDistance = Double.MAX_VALUE;

        private RuneWorkGoal(RuneMode requiredMode) {
            this.requiredMode = requiredMode;
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (isOff() || runeMode != requiredMode) return false;
            // After each search the cooldown is 10, so the next 10 calls only count down and the
            // 11th searches again; abandoning a target sets 40 instead.
            if (searchCooldown > 0) {
                searchCooldown--;
                return false;
            }
            searchCooldown = 10;
            return findTarget();
        }

        protected abstract boolean findTarget();

        protected void resetProgress() {
            unreachableTicks = 0;
            lastDistance = Double.MAX_VALUE;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }
    }

    /**
     * Walks to the nearest visible ore, digs it over getMiningDuration ticks with crack overlays,
     * then breaks it; it ends once the ore is gone or no longer reachable.
     */
    private class MiningGoal extends RuneWorkGoal {
        private BlockPos target;
        private int miningTicks;

        private MiningGoal() {
            super(RuneMode.MINE);
        }

        @Override
        protected boolean findTarget() {
            target = findClosestOre();
            return target != null;
        }

        @Override
        public boolean canContinueToUse() {
            return !isOff() && runeMode == RuneMode.MINE && target != null
                    && isMineableOre(target) && unreachableTicks < 30;
        }

        @Override
        public void start() {
            miningTicks = 0;
            resetProgress();
            moveToTarget();
        }

        private void moveToTarget() {
            if (target == null) return;
            // For an ore above the golem's block level, the path aims one block lower so the golem
            // stands beneath or beside it instead of trying to reach its height.
            double targetY = target.getY() > blockPosition().getY() ? target.getY() - 1.0 : target.getY();
            getNavigation().moveTo(target.getX() + 0.5, targetY, target.getZ() + 0.5, MINING_SPEED);
        }

        @Override
        public void tick() {
            if (target == null) return;
            if (!isMineableOre(target)) {
                abandonTarget();
                return;
            }
            double x = target.getX() + 0.5;
            double y = target.getY() + 0.5;
            double z = target.getZ() + 0.5;
            getLookControl().setLookAt(x, y, z, 60.0f, 60.0f);
            double distance = distanceToMiningBlockSqr(target);
            // Out of reach, dig progress resets; getting closer by more than 0.01 resets the stall
            // counter, and standing still with a finished path increments it. The path is
            // refreshed every 5 ticks.
            if (distance > MINING_REACH_SQR) {
                miningTicks = 0;
                if (getActionState() == ACTION_MINING)
                    setActionState(ACTION_NONE);
                if (distance < lastDistance - 0.01) {
                    unreachableTicks = 0;
                    lastDistance = distance;
                } else if (getNavigation().isDone()) {
                    unreachableTicks++;
                }
                if (tickCount % 5 == 0)
                    moveToTarget();
                if (unreachableTicks >= 30)
                    abandonTarget();
                return;
            }

            unreachableTicks = 0;
            lastDistance = distance;
            getNavigation().stop();
            setActionState(ACTION_MINING);
            miningTicks++;
            int duration = getMiningDuration(target);
            if (duration == Integer.MAX_VALUE) {
                abandonTarget();
                return;
            }
            // Maps progress onto crack stages 0 to 9. Example: duration 48 and 24 ticks done give
            // 24/48*10 = 5, so stage 5.
            int stage = Mth.clamp((int) ((float) miningTicks / duration * 10.0f), 0, 9);
            level().destroyBlockProgress(getId(), target, stage);
            if (miningTicks >= duration) {
                BlockPos brokenPos = target;
                // The crack overlay is cleared before the block is removed; with the target set to
                // null, canContinueToUse fails on the next check and the goal stops.
                level().destroyBlockProgress(getId(), brokenPos, -1);
                breakOre(brokenPos);
                target = null;
                miningTicks = 0;
                unreachableTicks = 0;
                lastDistance = Double.MAX_VALUE;
                setActionState(ACTION_NONE);
            }
        }

        private void abandonTarget() {
            clearTarget(40, true);
        }

        /**
         * Clears any crack overlay left by a half-dug target and sets the search cooldown;
         * clearAction decides whether the action state is reset to NONE.
         */
        private void clearTarget(int cooldown, boolean clearAction) {
            if (target != null) level().destroyBlockProgress(getId(), target, -1);
            target = null;
            miningTicks = 0;
            resetProgress();
            searchCooldown = cooldown;
            if (clearAction)
                setActionState(ACTION_NONE);
            getNavigation().stop();
        }

        @Override
        public void stop() {
            // Keeps the current cooldown and resets the action state only if it still shows
            // MINING.
            clearTarget(searchCooldown, getActionState() == ACTION_MINING);
        }
    }

    /**
     * Walks to the nearest dropped item that fits in storage, moves as much of it as fits into
     * storage, and leaves the rest on the ground.
     */
    private class CollectionGoal extends RuneWorkGoal {
        private ItemEntity target;
        /**
         * A single item abandoned as unreachable is skipped for 200 entity ticks; a new
         * abandonment replaces it.
         */
        private UUID ignoredItemUUID;
        private int ignoreUntilTick;

        private CollectionGoal() {
            super(RuneMode.COLLECT);
        }

        @Override
        protected boolean findTarget() {
            target = findClosestItem();
            return target != null;
        }

        private ItemEntity findClosestItem() {
            ItemEntity best = null;
            double bestDistance = Double.MAX_VALUE;
            List<ItemEntity> items = level().getEntitiesOfClass(ItemEntity.class,
                    getBoundingBox().inflate(COLLECTION_RADIUS));
            for (ItemEntity item : items) {
                if (!item.isAlive() || (ignoredItemUUID != null && tickCount < ignoreUntilTick
                        && item.getUUID().equals(ignoredItemUUID)))
                    continue;
                double distance = distanceToSqr(item);
                if (distance >= bestDistance) continue;
                if (!canInsertAny(item.getItem())) continue;
                // An item is accepted if it is already in reach or a path to it exists, and always
                // only if it is closer than the best so far.
                if (distance <= COLLECTION_REACH_SQR || getNavigation().createPath(item, 1) != null) {
                    bestDistance = distance;
                    best = item;
                }
            }
            return best;
        }

        @Override
        public boolean canContinueToUse() {
            return !isOff() && runeMode == RuneMode.COLLECT
                    && target != null && target.isAlive() && !target.getItem().isEmpty()
                    && canInsertAny(target.getItem()) && unreachableTicks < 30;
        }

        @Override
        public void start() {
            resetProgress();
            moveToTarget();
        }

        private void moveToTarget() {
            if (target != null) getNavigation().moveTo(target, COLLECTION_SPEED);
        }

        @Override
        public void tick() {
            ItemEntity current = target;
            if (current == null) return;
            if (!current.isAlive()) {
                clearTarget(10);
                return;
            }
            ItemStack currentStack = current.getItem();
            if (currentStack.isEmpty() || !canInsertAny(currentStack)) {
                clearTarget(10);
                return;
            }

            getLookControl().setLookAt(current, 30.0f, 30.0f);
            double distance = distanceToSqr(current);
            if (distance <= COLLECTION_REACH_SQR) {
                // Insertion works on a copy, so currentStack still holds the original count for
                // the subtraction; one point of rune wear is applied per pickup, whatever the
                // number of items moved.
                ItemStack remaining = insertIntoStorage(currentStack);
                int inserted = currentStack.getCount() - remaining.getCount();
                if (inserted > 0) {
                    setActionState(ACTION_COLLECTING);
                    actionTicks = 10;
                    damageRune(1);
                }
                // A fully stored item entity is removed; otherwise it keeps the remainder that did
                // not fit.
                if (remaining.isEmpty())
                    current.discard();
                else
                    current.setItem(remaining);
                clearTarget(10);
                return;
            }

            if (distance < lastDistance - 0.01) {
                lastDistance = distance;
                unreachableTicks = 0;
            } else if (getNavigation().isDone()) {
                unreachableTicks++;
            }
            // Every 5 ticks the path is refreshed, and a failed path adds 2 extra stall counts,
            // which speeds up giving up on items that cannot be reached.
            if (tickCount % 5 == 0 && !getNavigation().moveTo(current, COLLECTION_SPEED))
                unreachableTicks += 2;
            if (unreachableTicks >= 30)
                abandonTarget();
        }

        private void abandonTarget() {
            if (target != null) {
                ignoredItemUUID = target.getUUID();
                ignoreUntilTick = tickCount + 200;
            }
            clearTarget(40);
        }

        private void clearTarget(int cooldown) {
            target = null;
            resetProgress();
            searchCooldown = cooldown;
            getNavigation().stop();
        }

        @Override
        public void stop() {
            clearTarget(searchCooldown);
        }
    }
}
