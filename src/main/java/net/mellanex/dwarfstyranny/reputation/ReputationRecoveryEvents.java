/*
 * While a living server player's dwarf reputation stays hostile, counts ticks and recovers one
 * point after a full day, then marks the variables for sync. The counter lives in the player's
 * persistent tag. It is dropped once reputation is no longer hostile, and it is copied onto the
 * new player entity on clone, so progress survives respawn.
 */
package net.mellanex.dwarfstyranny.reputation;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.mellanex.dwarfstyranny.network.DwarfsTyrannyModVariables;

@EventBusSubscriber(modid="dwarfs_tyranny")
public final class ReputationRecoveryEvents {
	private static final String TIMER="dwarfs_tyranny:reputation_recovery_ticks";
	private ReputationRecoveryEvents(){}
	/**
	 * Only a true result triggers a sync, so the client is not resynced every tick.
	 */
	@SubscribeEvent public static void onPlayerTick(PlayerTickEvent.Pre event){if(event.getEntity() instanceof ServerPlayer player&&player.isAlive()){var variables=player.getData(DwarfsTyrannyModVariables.PLAYER_VARIABLES);if(tickRecovery(player.getPersistentData(),variables))variables.markSyncDirty();}}
	/**
	 * The stored count is clamped into 0..23999 before adding one, so a missing key starts at 1
	 * and an out-of-range value cannot skip or stall the day. Reaching 24000 removes the key and
	 * applies one point of recovery, e.g. -8 becomes -7.
	 */
	public static boolean tickRecovery(CompoundTag data,DwarfsTyrannyModVariables.PlayerVariables variables){if(!ReputationRecovery.isHostile(variables.dwarfs_reputation)){data.remove(TIMER);return false;}int ticks=Math.clamp(data.getInt(TIMER),0,ReputationRecovery.DAY_TICKS-1)+1;if(ticks<ReputationRecovery.DAY_TICKS){data.putInt(TIMER,ticks);return false;}data.remove(TIMER);variables.dwarfs_reputation=ReputationRecovery.recoverOnePoint(variables.dwarfs_reputation);return true;}
	@SubscribeEvent public static void onClone(PlayerEvent.Clone event){copyRecoveryTime(event.getOriginal().getPersistentData(),event.getEntity().getPersistentData());}
	/**
	 * Copies only when the key exists, so a player with no running timer starts fresh.
	 */
	public static void copyRecoveryTime(CompoundTag original,CompoundTag replacement){if(original.contains(TIMER))replacement.putInt(TIMER,original.getInt(TIMER));}
}
