/*
 * Routes per-tick handling for minecarts on the server by the flags in their persistent data. An
 * active ride goes to the travel code and a parked station cart goes to the station code. Any
 * other cart must first count its cooldown down to zero before a capture is tried. The public
 * static methods let outside code check whether a cart is managed, forward redstone pulses and
 * place station minecarts without reaching the package-private lift classes.
 */
package net.mellanex.dwarfstyranny.rail;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class MagneticRailLiftEvents {
    private MagneticRailLiftEvents() {
    }

    public enum StationMinecartAction {
        FAIL,
        PLACED,
        CALLED
    }

    /**
     * Returns true while the cart is being carried or is parked at a station, because either flag
     * hands its ticks to the lift code.
     */
    public static boolean isManaged(AbstractMinecart cart) {
        CompoundTag data = cart.getPersistentData();
        return data.getBoolean(MagneticLiftState.ACTIVE)
                || data.getBoolean(MagneticLiftState.STATION_PARKED);
    }

    public static boolean onRedstonePulse(ServerLevel level, BlockPos triggeredPos, BlockState triggeredState) {
        return MagneticLiftStation.onRedstonePulse(level, triggeredPos, triggeredState);
    }

    public static StationMinecartAction tryPlaceStationMinecart(
            ServerLevel level,
            BlockPos clickedPos,
            BlockState clickedState,
            Player player,
            ItemStack stack
    ) {
        return MagneticLiftStation.tryPlaceStationMinecart(level, clickedPos, clickedState, player, stack);
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Non-minecart entities and client-side copies are skipped, so all lift state changes
        // happen on the server level.
        if (!(event.getEntity() instanceof AbstractMinecart cart)) {
            return;
        }
        if (!(cart.level() instanceof ServerLevel level)) {
            return;
        }

        CompoundTag data = cart.getPersistentData();

        if (data.getBoolean(MagneticLiftState.ACTIVE)) {
            MagneticLiftTravel.tickActive(level, cart, data);
            return;
        }

        if (data.getBoolean(MagneticLiftState.STATION_PARKED)) {
            MagneticLiftStation.tickParkedStation(level, cart, data);
            return;
        }

        // A cooldown of N skips capture for N ticks. For example, 3 is counted down to 2, 1 and 0
        // over three ticks, and capture is tried on the fourth.
        int cooldown = data.getInt(MagneticLiftState.COOLDOWN);
        if (cooldown > 0) {
            data.putInt(MagneticLiftState.COOLDOWN, cooldown - 1);
            return;
        }

        MagneticLiftCapture.tryCapture(level, cart, data);
    }
}
