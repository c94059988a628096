/*
 * Keeps per-player mod state in a data attachment and mirrors it to each player's own client.
 * Server code changes a PlayerVariables field and calls markSyncDirty; the post-tick handler then
 * sends one PlayerVariablesSyncPayload and clears the flag. Login, respawn and dimension change
 * push the full value whether or not the flag is set. The attachment is written and read through
 * serializeNBT and deserializeNBT.
 */
package net.mellanex.dwarfstyranny.network;

import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.util.INBTSerializable;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Per-player variables of the mod, held in a data attachment that is saved with the player and
 * kept through death. The client gets its own player's copy: after any change marked with
 * markSyncDirty, and in full on login, respawn and dimension change.
 */
@EventBusSubscriber
public class DwarfsTyrannyModVariables {
	/**
	 * Must be attached to the mod event bus, or PLAYER_VARIABLES never resolves.
	 */
	public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES = DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "dwarfs_tyranny");
	/**
	 * The first getData for a player creates a fresh PlayerVariables with reputation 0;
	 * copyOnDeath carries the stored values over to the respawned player.
	 */
	public static final Supplier<AttachmentType<PlayerVariables>> PLAYER_VARIABLES = ATTACHMENT_TYPES.register("player_variables",
			() -> AttachmentType.serializable(() -> new PlayerVariables()).copyOnDeath().build());

	/**
	 * Sends the marked changes once per tick, so several changes in one tick make one packet.
	 */
	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		// The tick event also fires for client players, which are skipped here, so only the server
		// sends.
		if (event.getEntity() instanceof ServerPlayer player) {
			PlayerVariables variables = player.getData(PLAYER_VARIABLES);
			// The flag stays set until a sync clears it, so a change marked after this check goes
			// out at the end of the next tick.
			if (variables.syncDirty)
				variables.syncPlayerVariables(player);
		}
	}

	/**
	 * The client player entity is new after each of these, so it needs the full copy again.
	 */
	@SubscribeEvent
	public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			player.getData(PLAYER_VARIABLES).syncPlayerVariables(player);
	}

	/**
	 * The respawned player holds values copied from the old one, but its client has not received
	 * them yet.
	 */
	@SubscribeEvent
	public static void onPlayerRespawned(PlayerEvent.PlayerRespawnEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			player.getData(PLAYER_VARIABLES).syncPlayerVariables(player);
	}

	/**
	 * The full value is sent on every dimension change, marked or not.
	 */
	@SubscribeEvent
	public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			player.getData(PLAYER_VARIABLES).syncPlayerVariables(player);
	}

	/**
	 * Each player has one instance, owned by the attachment. The server and client copies are
	 * separate objects and stay in step only through the payload.
	 */
	public static class PlayerVariables implements INBTSerializable<CompoundTag> {
		/**
		 * Reputation with the dwarves, kept within -5 to 5 by the code that changes it.
		 */
		public double dwarfs_reputation = 0;
		/**
		 * Only markSyncDirty sets this and only syncPlayerVariables clears it. It is not written
		 * to NBT, so a reloaded player starts with it clear and gets its value from the login
		 * sync.
		 */
		private boolean syncDirty;

		/**
		 * Call after changing a field on the server; the change reaches the client at the end of
		 * the player's tick.
		 */
		public void markSyncDirty() {
			syncDirty = true;
		}

		public void syncPlayerVariables(ServerPlayer player) {
			// The flag is cleared before the send, so a full sync from login or respawn also
			// cancels a pending tick sync of the same values.
			syncDirty = false;
			// Only dwarfs_reputation is sent. A new field must go into this payload, the payload's
			// codec and its client handler.
			PacketDistributor.sendToPlayer(player, new PlayerVariablesSyncPayload(dwarfs_reputation));
		}

		@Override
		public CompoundTag serializeNBT(HolderLookup.Provider lookupProvider) {
			CompoundTag nbt = new CompoundTag();
			// This key must match the one deserializeNBT reads.
			nbt.putDouble("dwarfs_reputation", dwarfs_reputation);
			return nbt;
		}

		@Override
		public void deserializeNBT(HolderLookup.Provider lookupProvider, CompoundTag nbt) {
			// getDouble returns 0 when the key is missing, so a save without this value starts at
			// 0.
			dwarfs_reputation = nbt.getDouble("dwarfs_reputation");
		}
	}
}
