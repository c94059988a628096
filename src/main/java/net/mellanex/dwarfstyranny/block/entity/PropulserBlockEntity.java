/*
 * Holds up to 1600 gas units and, while its block is powered, spends gas each server tick to run a
 * jet out of its facing side. serverTick first runs GasNetwork.tick at this position and then
 * calls burst when POWERED is set. burst drains gas on every qualifying tick, but it launches
 * entities and plays effects only once the cooldown stored in nextBurst has passed. It pushes
 * living entities, minecarts, items and boats that the jet box touches and that have a clear line
 * from the nozzle. The gas amount and nextBurst persist in NBT; lastGasTick does not.
 */
package net.mellanex.dwarfstyranny.block.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.block.PropulserBlock;
import net.mellanex.dwarfstyranny.gas.GasConsumer;
import net.mellanex.dwarfstyranny.gas.GasNetwork;
import net.mellanex.dwarfstyranny.gas.GasPropulsion;
import net.mellanex.dwarfstyranny.gas.GasSettings;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModBlockEntities;

public final class PropulserBlockEntity extends BlockEntity implements GasConsumer {
    /**
     * Stored gas units, kept within 0..1600 by insertGas and by the clamp in loadAdditional.
     */
    private int gas;
    /**
     * Game time before which bursts still drain gas but launch nothing.
     */
    private long nextBurst;
    /**
     * Game time of the last gas drain, so burst spends gas at most once per tick however often it
     * is called; unsaved, so it restarts at Long.MIN_VALUE after a reload.
     */
    private long lastGasTick = Long.MIN_VALUE;

    public PropulserBlockEntity(BlockPos pos, BlockState blockState) {
        super(DwarfsTyrannyModBlockEntities.PROPULSER.get(), pos, blockState);
    }

    @Override public int freeGasCapacity() { return 1600 - gas; }
    /**
     * Scales stored gas to 0..15, e.g. 1600 gives 15, 800 gives 7 and 106 gives 0 (15*106=1590,
     * below 1600).
     */
    public int getGasSignal() { return (int)(15L * gas / 1600L); }

    @Override public void onLoad() {
        super.onLoad();
        // Schedules a block tick for this block one tick after load, on the server only.
        if (level instanceof ServerLevel server) server.scheduleTick(worldPosition, getBlockState().getBlock(), 1);
    }
    @Override public int insertGas(int amount) {
        if (!(level instanceof ServerLevel) || isRemoved()) return 0;
        // Negative amounts count as 0 and the rest is capped by free space, e.g. 500 offered with
        // 1400 stored accepts 200; clients and removed entities accept nothing.
        int accepted = Math.min(Math.max(0, amount), freeGasCapacity());
        if (accepted > 0) { gas += accepted; setChanged(); }
        return accepted;
    }

    public void serverTick() {
        if (!(level instanceof ServerLevel server)) return;
        // The network tick runs every server tick, whether or not the block is powered.
        GasNetwork.tick(server, worldPosition);
        if (getBlockState().getValue(PropulserBlock.POWERED)) burst();
    }

    public void burst() {
        // Bails unless this is still the live entity at its position, holds at least one tick's
        // worth of gas, and has not drained gas this game tick.
        if (!(level instanceof ServerLevel server) || isRemoved() || server.getBlockEntity(worldPosition) != this || gas < GasSettings.PROPULSER_GAS_PER_TICK || server.getGameTime() == lastGasTick) return;
        Direction facing = getBlockState().getValue(PropulserBlock.FACING);
        Vec3 direction = Vec3.atLowerCornerOf(facing.getNormal());
        // Starts 0.501 blocks from the center, just past the face, so the jet begins outside the
        // propulser itself.
        Vec3 start = Vec3.atCenterOf(worldPosition).add(direction.scale(0.501D));
        Vec3 requestedEnd = start.add(direction.scale(GasSettings.PROPULSER_JET_LENGTH));
        // If the jet's far end lies in an unloaded chunk, nothing happens and no gas is spent.
        if (!server.hasChunkAt(BlockPos.containing(requestedEnd))) return;
        BlockHitResult hit = GasPropulsion.clipJet(server, start, requestedEnd);
        Vec3 end = hit.getType() == HitResult.Type.MISS ? requestedEnd : hit.getLocation();
        double length = start.distanceTo(end);
        // A jet blocked within 0.05 blocks of the nozzle spends no gas.
        if (length < 0.05D) return;

        // Gas is drained before the cooldown check, so powered ticks during the cooldown still use
        // gas.
        gas -= GasSettings.PROPULSER_GAS_PER_TICK;
        lastGasTick = server.getGameTime();
        setChanged();
        if (server.getGameTime() < nextBurst) return;
        ModAdvancements.machine(level, worldPosition, "propelled_by_gas");
        nextBurst = server.getGameTime() + GasSettings.PROPULSER_COOLDOWN;
        setChanged();

        // The box spans start to end along the jet and widens by 0.55 only on the two crossing
        // axes, e.g. facing east it is ±0.55 in y and z around the jet line.
        AABB jet = new AABB(start, end).inflate(
                facing.getAxis() == Direction.Axis.X ? 0.0D : 0.55D,
                facing.getAxis() == Direction.Axis.Y ? 0.0D : 0.55D,
                facing.getAxis() == Direction.Axis.Z ? 0.0D : 0.55D);
        // Tracks root vehicles already pushed, so a boat carrying two passengers is launched once.
        Set<Entity> launched = new HashSet<>();
        for (Entity raw : server.getEntities((Entity)null, jet, entity -> entity.isAlive() && !entity.isSpectator())) {
            // Riders resolve to their root vehicle, so the vehicle is what gets moved.
            Entity target = raw.getRootVehicle();
            if (!(target instanceof LivingEntity || target instanceof AbstractMinecart || target instanceof ItemEntity
                    || target instanceof Boat) || !launched.add(target)) continue;
            Vec3 sample = target.getBoundingBox().getCenter();
            // Targets whose box center is hidden from the nozzle by a colliding block are skipped.
            if (server.clip(new ClipContext(start, sample, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, target)).getType() != HitResult.Type.MISS) continue;
            if (target instanceof AbstractMinecart cart) GasPropulsion.launchCart(cart, facing);
            else {
                target.setDeltaMovement(GasPropulsion.velocity(facing, false, target.getDeltaMovement()));
                target.setOnGround(false);
                // Clears fall distance and flags the velocity change; players steer their own
                // motion on the client, so they also get the new motion as an explicit packet.
                target.fallDistance = 0.0F;
                target.hasImpulse = true;
                target.hurtMarked = true;
                if (target instanceof ServerPlayer player) player.connection.send(new ClientboundSetEntityMotionPacket(player));
            }
        }

        // With a count of 0, sendParticles uses the offset values as a motion direction, so the 18
        // clouds drift along the jet from random points on its length.
        for (int i=0; i<18; i++) {
            Vec3 point = start.add(direction.scale(server.random.nextDouble()*length));
            server.sendParticles(ParticleTypes.CLOUD, point.x, point.y, point.z, 0, direction.x*0.4D, direction.y*0.4D, direction.z*0.4D, 1.0D);
        }
        // Pitch is random in 0.8..1.0.
        server.playSound(null, worldPosition, SoundEvents.BREEZE_SHOOT, SoundSource.BLOCKS, 1.0F, 0.8F+server.random.nextFloat()*0.2F);
    }

    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("GasUnits", gas); tag.putLong("NextBurst", nextBurst);
    }

    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // When GasUnits is absent, the Gas value is scaled by 40 and then clamped, e.g. Gas 10
        // gives 400 and Gas 50 gives 2000, clamped to 1600.
        gas = Math.clamp(tag.contains("GasUnits") ? tag.getInt("GasUnits") : tag.getInt("Gas") * 40L, 0, 1600);
        nextBurst = tag.getLong("NextBurst");
    }
}
