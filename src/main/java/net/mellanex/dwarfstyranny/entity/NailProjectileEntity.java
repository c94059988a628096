/*
 * A nail fired as an arrow-like projectile. It damages each living entity at most once while
 * flying outward, sticks in blocks with a burst of sparks, and can be recalled by its shooter. On
 * recall it lifts out of the block over LIFT_TICKS ticks, then homes on the shooter's nail gun
 * muzzle or chest, striking entities along the way. Three synced values (embedded flag, recall
 * start tick, recall hand) let the client render the lift, its own interpolation and a short
 * trail. The nail is removed on arrival, after the magazine expiry tick, after 1200 airborne ticks
 * or after 6000 planted ticks.
 */
package net.mellanex.dwarfstyranny.entity;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.gas.Flamethrower;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModSounds;
import net.mellanex.dwarfstyranny.item.LightningThrowerItem;
import net.mellanex.dwarfstyranny.network.NailRecallArrivalPayload;

public final class NailProjectileEntity extends AbstractArrow {
    /**
     * Mirror of the server's inGround, so client code can answer embedded(); rewritten every
     * non-recall server tick and on load.
     */
    private static final EntityDataAccessor<Boolean> EMBEDDED = SynchedEntityData.defineId(NailProjectileEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Game tick at which recall began, or -1 when not recalling; recalling() and recallAge() both
     * derive from it.
     */
    private static final EntityDataAccessor<Long> RECALL_START = SynchedEntityData.defineId(NailProjectileEntity.class, EntityDataSerializers.LONG);
    /**
     * Hand ordinal: 0 reads as main hand, any other value as off hand.
     */
    private static final EntityDataAccessor<Byte> RECALL_HAND = SynchedEntityData.defineId(NailProjectileEntity.class, EntityDataSerializers.BYTE);
    public static final int LIFT_TICKS = 10;
    private UUID shooterId;
    /**
     * -1 means not yet fixed; the first server-side call to magazineExpiry() sets it 7200
     * overworld ticks ahead.
     */
    private long magazineExpiry = -1L;
    /**
     * Lift positions are computed from this fixed start each tick, so rounding does not
     * accumulate.
     */
    private Vec3 liftOrigin = Vec3.ZERO;
    /**
     * Client-only interpolation state, used only while recalling, in place of the base arrow
     * interpolation.
     */
    private Vec3 interpolationTarget = Vec3.ZERO;
    private int interpolationSteps;
    private float interpolationYaw;
    private float interpolationPitch;
    /**
     * Entities struck during the current recall, cleared on start and cancel, so each takes recall
     * damage at most once per recall.
     */
    private final Set<UUID> returnHits = new HashSet<>();
    /**
     * The caller's set is stored by reference and added to here. It may be null after loading,
     * which disables the advancement check.
     */
    private Set<UUID> recallTargets;
    /**
     * Client-only recent positions, newest first, capped at 14 entries.
     */
    private final ArrayDeque<Vec3> recallTrail = new ArrayDeque<>();
    /**
     * Saved with the entity, so reloading does not let the nail strike the same entity again.
     */
    private final Set<UUID> outwardHits = new HashSet<>();
    /**
     * Counts airborne server ticks cumulatively and is never reset on landing.
     */
    private int flightTicks;
    private int plantedTicks;
    private static final int PLANTED_LIFETIME = 6000;

    public NailProjectileEntity(EntityType<? extends NailProjectileEntity> type, Level level) { super(type, level); }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(EMBEDDED, false);
        builder.define(RECALL_START, -1L);
        builder.define(RECALL_HAND, (byte) 0);
    }

    /**
     * A null owner leaves any earlier shooterId in place.
     */
    @Override public void setOwner(Entity owner) {
        super.setOwner(owner);
        if (owner != null) shooterId = owner.getUUID();
    }

    public UUID shooterId() { return shooterId; }
    // Expiry is measured in overworld game time so it is the same across dimensions.
    public long magazineExpiry() { if (magazineExpiry < 0 && level() instanceof ServerLevel server) magazineExpiry = server.getServer().overworld().getGameTime() + 7200L; return magazineExpiry; }
    public boolean recalling() { return entityData.get(RECALL_START) >= 0; }
    /**
     * Whole ticks since recall began plus the render fraction; for example, a start at 1000,
     * current time 1004 and partial 0.5 give 4.5.
     */
    public float recallAge(float partial) { return recalling() ? level().getGameTime() - entityData.get(RECALL_START) + partial : 0.0F; }
    public InteractionHand recallHand() { return entityData.get(RECALL_HAND) == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND; }
    public Iterable<Vec3> recallTrail() { return recallTrail; }
    /**
     * Always false while recalling; the client reads the synced flag, the server reads inGround
     * directly.
     */
    public boolean embedded() { return !recalling() && (level().isClientSide ? entityData.get(EMBEDDED) : inGround); }

    /**
     * Refuses when the nail is dead, already recalling, or the player is not the recorded shooter
     * (including a null shooterId). Disabling physics and gravity lets tickRecall place the nail
     * by setPos without collisions or falling.
     */
    public boolean startRecall(ServerPlayer player, InteractionHand hand, Set<UUID> targets) {
        if (!isAlive() || recalling() || !player.getUUID().equals(shooterId)) return false;
        recallTargets = targets;
        entityData.set(RECALL_START, level().getGameTime());
        entityData.set(RECALL_HAND, (byte) hand.ordinal());
        entityData.set(EMBEDDED, false);
        liftOrigin = position();
        inGround = false;
        setNoPhysics(true);
        setNoGravity(true);
        setDeltaMovement(Vec3.ZERO);
        returnHits.clear();
        return true;
    }

    /**
     * Returns the nail to normal projectile behaviour with zero velocity, so it drops under
     * gravity and can land again.
     */
    private void cancelRecall() {
        entityData.set(RECALL_START, -1L);
        setNoPhysics(false);
        setNoGravity(false);
        inGround = false;
        setDeltaMovement(Vec3.ZERO);
        returnHits.clear();
    }

    /**
     * While recalling, the client reaches the server's position within one to three ticks; for
     * example, steps 5 clamps to 3.
     */
    @Override public void lerpTo(double x, double y, double z, float yaw, float pitch, int steps) {
        if (!recalling()) { super.lerpTo(x, y, z, yaw, pitch, steps); return; }
        interpolationTarget = new Vec3(x, y, z);
        interpolationYaw = yaw;
        interpolationPitch = pitch;
        interpolationSteps = Math.min(3, Math.max(1, steps));
    }

    @Override protected ItemStack getDefaultPickupItem() { return new ItemStack(Items.ARROW); }
    @Override public void playerTouch(Player player) {}
    /**
     * Replaces the vanilla despawn timer: the 6000th call discards the nail.
     */
    @Override protected void tickDespawn() { if (++plantedTicks >= PLANTED_LIFETIME) discard(); }
    @Override public boolean isPickable() { return isAlive(); }
    @Override public boolean isAttackable() { return isAlive(); }
    /**
     * Only an embedded nail struck directly by a player counts as hit. The client reports success
     * without removing anything; the server discards.
     */
    @Override public boolean hurt(DamageSource source, float amount) {
        if (!isAlive() || isInvulnerableTo(source) || !embedded() || !(source.getDirectEntity() instanceof Player)) return false;
        if (!level().isClientSide) discard();
        return true;
    }
    @Override public float getPickRadius() { return 0.15F; }
    @Override public byte getPierceLevel() { return 1; }

    /**
     * Non-living and already-hit entities are excluded. When the owner is a player,
     * LightningThrowerItem.target must also accept the entity.
     */
    @Override protected boolean canHitEntity(Entity entity) {
        return !outwardHits.contains(entity.getUUID()) && entity instanceof LivingEntity living && super.canHitEntity(entity)
                && (!(getOwner() instanceof Player player) || LightningThrowerItem.target(player, living));
    }

    /**
     * add() returns false for repeats, so 4 damage lands once per entity. The base handler is not
     * called, so the nail keeps flying.
     */
    @Override protected void onHitEntity(EntityHitResult hit) {
        if (outwardHits.add(hit.getEntity().getUUID()) && !level().isClientSide)
            hit.getEntity().hurt(damageSources().arrow(this, getOwner()), 4.0F);
    }

    @Override protected void onHitBlock(BlockHitResult hit) {
        // Read before super.onHitBlock, which marks the arrow as in ground; sparks then occur only
        // on the first landing.
        boolean firstImpact = !inGround && !recalling();
        // Set before the base handler so that the handler's impact sound uses it.
        setSoundEvent(DwarfsTyrannyModSounds.NAIL_IMPACT.get());
        super.onHitBlock(hit);
        if (!firstImpact || !(level() instanceof ServerLevel server)) return;
        Vec3 normal = Vec3.atLowerCornerOf(hit.getDirection().getNormal());
        // Nudged 0.035 off the face so the sparks start outside the block.
        Vec3 origin = hit.getLocation().add(normal.scale(0.035));
        for (int i = 0; i < 6; i++) {
            Vec3 spread = new Vec3(random.nextDouble() - 0.5, random.nextDouble() - 0.5, random.nextDouble() - 0.5);
            // Removing the spread's component along the normal leaves a random direction lying in
            // the hit face.
            Vec3 tangent = spread.subtract(normal.scale(spread.dot(normal)));
            Vec3 velocity = normal.scale(0.06 + random.nextDouble() * 0.10).add(tangent.scale(0.24));
            // With a count of 0, sendParticles treats the offsets as one particle's velocity.
            server.sendParticles(ParticleTypes.ELECTRIC_SPARK, origin.x, origin.y, origin.z, 0, velocity.x, velocity.y, velocity.z, 1.0);
        }
    }

    @Override public void tick() {
        // The expiry check comes first, so it removes the nail even mid-recall.
        if (level() instanceof ServerLevel server && server.getServer().overworld().getGameTime() >= magazineExpiry()) { discard(); return; }
        // Recall replaces the whole arrow tick, including its movement and collision.
        if (recalling()) { tickRecall(); return; }
        recallTrail.clear();
        super.tick();
        if (level().isClientSide) return;
        entityData.set(EMBEDDED, inGround);
        // For example, the 1201st airborne tick discards the nail, even if it was planted in
        // between.
        if (!inGround && ++flightTicks > 1200) discard();
    }

    private void tickRecall() {
        // Runs generic entity upkeep only, without arrow motion.
        baseTick();
        if (level().isClientSide) {
            recallTrail.addFirst(position());
            while (recallTrail.size() > 14) recallTrail.removeLast();
            if (interpolationSteps > 0) {
                // A fraction of 1/steps that rises each tick (1/3, 1/2, 1) ends exactly on the
                // target.
                setPos(position().lerp(interpolationTarget, 1.0 / interpolationSteps));
                setYRot(Mth.rotLerp(1.0F / interpolationSteps, getYRot(), interpolationYaw));
                setXRot(Mth.rotLerp(1.0F / interpolationSteps, getXRot(), interpolationPitch));
                interpolationSteps--;
            }
            return;
        }
        // The recall is dropped if the owner is not a live server player in this level, or after
        // 600 ticks.
        if (!(getOwner() instanceof ServerPlayer player) || !player.isAlive() || player.level() != level() || recallAge(0.0F) > 600.0F) { cancelRecall(); return; }
        Vec3 from = position();
        if (recallAge(0.0F) < LIFT_TICKS) {
            // Smoothstep lift out of the block before flying back.
            double t = recallAge(0.0F) / LIFT_TICKS, rise = t * t * (3.0 - 2.0 * t);
            // For example, age 5 gives t 0.5 and rise 0.5, so 0.2 blocks up; age 9 gives about
            // 0.39 blocks.
            Vec3 next = liftOrigin.add(0.0, 0.4 * rise, 0.0);
            setDeltaMovement(next.subtract(from));
            setPos(next);
            return;
        }
        // Aim at the nail gun's muzzle when that hand holds one, otherwise 0.35 below the eyes.
        Vec3 destination = player.getItemInHand(recallHand()).is(DwarfsTyrannyModItems.NAIL_GUN.get()) ? Flamethrower.muzzle(player, recallHand()) : player.getEyePosition().add(0.0, -0.35, 0.0);
        Vec3 delta = destination.subtract(from);
        // Ramps from 0.3 at age 10 by 0.15 per tick up to the 2.4 cap at age 24.
        double speed = Math.min(2.4, 0.3 + (recallAge(0.0F) - LIFT_TICKS) * 0.15);
        // Slows near the end: at a distance of 2 and age 20, the ramp gives 1.8, but 0.4 × 2 caps
        // the speed at 0.8.
        speed = Math.min(speed, Math.max(0.25, delta.length() * 0.4));
        // Within one step the nail snaps onto the destination instead of overshooting.
        boolean arrived = delta.length() <= speed;
        Vec3 next = arrived ? destination : from.add(delta.normalize().scale(speed));
        ServerLevel server = (ServerLevel) level();
        // Broad pass: the box spanning this tick's segment, widened by 0.25, filtered by target
        // rules and earlier recall hits.
        for (LivingEntity target : server.getEntitiesOfClass(LivingEntity.class, new AABB(from, next).inflate(0.25), entity -> LightningThrowerItem.target(player, entity) && !returnHits.contains(entity.getUUID()))) {
            AABB bounds = target.getBoundingBox().inflate(0.15);
            // Narrow pass: the target's box, widened by 0.15, must contain the start point or be
            // crossed by the segment.
            if (!bounds.contains(from) && bounds.clip(from, next).isEmpty()) continue;
            // Recorded before hurt(), so a failed hurt still uses up this entity's recall hit.
            returnHits.add(target.getUUID());
            // The award fires only when a successful hit grows the shared set to exactly 3, so
            // later additions do not repeat it.
            if (target.hurt(damageSources().arrow(this, player), 4.0F) && recallTargets != null && recallTargets.add(target.getUUID()) && recallTargets.size() == 3)
                ModAdvancements.award(player, "return_to_sender");
        }
        setDeltaMovement(next.subtract(from));
        setPos(next);
        // Yaw and pitch point along the remaining direction to the destination.
        setYRot((float) Math.toDegrees(Math.atan2(delta.x, delta.z)));
        setXRot((float) Math.toDegrees(Math.atan2(delta.y, delta.horizontalDistance())));
        // The arrival packet goes to the shooter and to everyone tracking them, then the nail is
        // removed.
        if (arrived) { PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new NailRecallArrivalPayload(player.getId(), recallHand())); discard(); }
    }

    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        ListTag hits = new ListTag();
        for (UUID id : outwardHits) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Target", id);
            hits.add(entry);
        }
        tag.put("OutwardHits", hits);
        tag.putInt("FlightTicks", flightTicks);
        tag.putInt("PlantedTicks", plantedTicks);
        tag.putBoolean("RecallActive", recalling());
        // Calling magazineExpiry() may fix the expiry first, so a saved value is always written on
        // the server.
        tag.putLong("MagazineExpiry", magazineExpiry());
    }

    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key leaves shooterId null, which makes startRecall refuse every player.
        shooterId = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        // A missing key restores -1, so the expiry is recomputed on the next server query.
        magazineExpiry = tag.contains("MagazineExpiry") ? tag.getLong("MagazineExpiry") : -1L;
        entityData.set(EMBEDDED, inGround);
        outwardHits.clear();
        // Only compound entries are read, and entries without a Target UUID are skipped.
        for (Tag entry : tag.getList("OutwardHits", Tag.TAG_COMPOUND)) {
            CompoundTag hit = (CompoundTag) entry;
            if (hit.hasUUID("Target")) outwardHits.add(hit.getUUID("Target"));
        }
        flightTicks = tag.getInt("FlightTicks");
        plantedTicks = tag.getInt("PlantedTicks");
        // A recall active at save time is not resumed; the nail goes back to ordinary flight with
        // gravity.
        if (tag.getBoolean("RecallActive")) cancelRecall();
    }
}
