/*
 * Attaches a key/value store to every entity, saves the keys marked persistent with the entity,
 * and mirrors the keys marked sync to clients. Values are read and written through the static
 * get/set methods with a Key, and each Key adds itself to a global table on construction; encoding
 * and decoding go through that table. A set on a sync key, a player starting to track the entity,
 * and the login, respawn and dimension-change events each send a Sync packet holding every sync
 * key's value. The client merges that packet into its own copy. On player clone the persistent
 * values move to the new entity.
 */
package net.mellanex.dwarfstyranny.network;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.capabilities.AutoRegisterCapability;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dwarfs_tyranny")
public final class EntityData {
	/**
	 * Every constructed Key lands here by id, and insertion order fixes the order keys are
	 * written. A later Key with the same id replaces the earlier one in lookups, so decoding then
	 * uses the newer codec.
	 */
	private static final Map<String, Key<?>> KEYS = new LinkedHashMap<>();
	private static final Capability<Store> CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});

	private EntityData() {}

	public static <T> T get(Entity entity, Key<T> key) {
		// Without the capability, a fresh factory value is returned and not kept, so changes to a
		// mutable default are lost. With it, Store.get creates and stores the default on first
		// read.
		return entity.getCapability(CAPABILITY).map(store -> store.get(key)).orElseGet(key.factory()::get);
	}

	public static <T> T get(Entity entity, java.util.function.Supplier<Key<T>> key) {
		return get(entity, key.get());
	}

	public static <T> void set(Entity entity, Key<T> key, T value) {
		// Entities without the store ignore the write.
		entity.getCapability(CAPABILITY).ifPresent(store -> {
			store.values.put(key.id(), value);
			// A broadcast goes out only for sync keys and only when the m_5776_ check on the
			// entity's m_9236_ is false. The packet holds all sync keys, not just this one, so
			// receivers get a full snapshot.
			if (key.sync() && !entity.m_9236_().m_5776_()) {
				ForgeNetwork.PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, new Sync(entity.m_19879_(), store.encode(true)));
			}
		});
	}

	public static <T> void set(Entity entity, java.util.function.Supplier<Key<T>> key, T value) {
		set(entity, key.get(), value);
	}

	/**
	 * The entry is not deleted. It is overwritten with a new factory value, and for sync keys that
	 * also triggers a broadcast.
	 */
	public static void remove(Entity entity, Key<?> key) {
		reset(entity, key);
	}

	/**
	 * Binds the key's type T so that the factory result type-checks against set.
	 */
	private static <T> void reset(Entity entity, Key<T> key) {
		set(entity, key, key.factory().get());
	}

	@SubscribeEvent
	public static void attach(AttachCapabilitiesEvent<Entity> event) {
		// Each entity gets its own Provider and Store.
		Provider provider = new Provider();
		event.addCapability(new ResourceLocation("dwarfs_tyranny", "entity_data"), provider);
		// Provider.getCapability rebuilds the optional after this invalidation, and reviveCaps in
		// copyOnClone relies on that.
		event.addListener(() -> provider.data.invalidate());
	}

	@SubscribeEvent
	public static void tracking(PlayerEvent.StartTracking event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			// Only the new watcher receives the target's synced values, so it starts from the
			// current state rather than waiting for the next set.
			event.getTarget().getCapability(CAPABILITY).ifPresent(store -> ForgeNetwork.PacketDistributor.sendToPlayer(player, new Sync(event.getTarget().m_19879_(), store.encode(true))));
		}
	}

	@SubscribeEvent
	public static void login(PlayerEvent.PlayerLoggedInEvent event) {
		syncPlayer(event);
	}

	@SubscribeEvent
	public static void copyOnClone(PlayerEvent.Clone event) {
		// The new player entity takes over the persistent values of the old one, whose
		// capabilities were invalidated when it was removed.
		event.getOriginal().reviveCaps();
		// Only persistent keys are copied. decode writes straight into the map, so no packet is
		// sent here.
		event.getOriginal().getCapability(CAPABILITY).ifPresent(oldStore -> event.getEntity().getCapability(CAPABILITY).ifPresent(store -> store.decode(oldStore.encode(false))));
		// Puts the old entity back in the invalidated state it had before reviveCaps.
		event.getOriginal().invalidateCaps();
	}

	@SubscribeEvent
	public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
		syncPlayer(event);
	}

	@SubscribeEvent
	public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		syncPlayer(event);
	}

	/**
	 * Only the player receives their own synced values. Other watchers get them through tracking.
	 */
	private static void syncPlayer(PlayerEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			player.getCapability(CAPABILITY).ifPresent(store -> ForgeNetwork.PacketDistributor.sendToPlayer(player, new Sync(player.m_19879_(), store.encode(true))));
		}
	}

	@SubscribeEvent
	public static void register(ForgeNetwork.RegisterPayloadHandlersEvent event) {
		event.registrar("1").playToClient(Sync.TYPE, Sync.CODEC, (payload, context) -> {
			// The entity is looked up by network id in the receiving player's level. When it is
			// not there, the packet is dropped.
			Entity entity = context.player().m_9236_().m_6815_(payload.entityId());
			if (entity != null)
				entity.getCapability(CAPABILITY).ifPresent(store -> store.decode(payload.data()));
		});
	}

	/**
	 * id is both the NBT key and the map key, factory supplies defaults, and codec converts to and
	 * from NBT. persistent selects saving and the clone copy, and sync selects network mirroring.
	 * A key with neither flag lives only in memory.
	 */
	public record Key<T>(String id, Supplier<T> factory, Codec<T> codec, boolean persistent, boolean sync) {
		public Key {
			// Registering is a side effect of construction, so a key must exist before data
			// containing its id is decoded, or that entry is skipped.
			EntityData.KEYS.put(id, this);
		}
	}

	public record Sync(int entityId, CompoundTag data) implements ForgeNetwork.CustomPacketPayload {
		public static final ForgeNetwork.CustomPacketPayload.Type<Sync> TYPE = new ForgeNetwork.CustomPacketPayload.Type<>(new ResourceLocation("dwarfs_tyranny", "entity_data"), Sync.class);
		/**
		 * Writes the entity id and then the tag, and the reader must read them in the same order.
		 */
		public static final ForgeNetwork.StreamCodec<FriendlyByteBuf, Sync> CODEC = ForgeNetwork.StreamCodec.of((buffer, value) -> {
			buffer.m_130130_(value.entityId());
			buffer.m_130079_(value.data());
		}, buffer -> new Sync(buffer.m_130242_(), buffer.m_130260_()));

		@Override
		public ForgeNetwork.CustomPacketPayload.Type<Sync> type() {
			return TYPE;
		}
	}

	@AutoRegisterCapability
	public static final class Store {
		/**
		 * Values are held as Object and cast back by key type, so each id must always be used with
		 * one type.
		 */
		private final Map<String, Object> values = new HashMap<>();

		private <T> T get(Key<T> key) {
			// A missing entry is created from the factory and kept, so a read also fills the map.
			return (T) values.computeIfAbsent(key.id(), ignored -> key.factory().get());
		}

		// Writes either the synced or the persistent keys, depending on the target.
		private CompoundTag encode(boolean sync) {
			CompoundTag tag = new CompoundTag();
			// Iterates the registry, not the map, so every key of the chosen kind is written, and
			// an unset key is written as its factory default.
			for (Key<?> key : KEYS.values())
				if (sync ? key.sync() : key.persistent())
					write(tag, key);
			return tag;
		}

		private <T> void write(CompoundTag tag, Key<T> key) {
			// If the codec fails, only that key is left out of the tag, and no error is raised.
			key.codec().encodeStart(NbtOps.f_128958_, get(key)).result().ifPresent(value -> tag.m_128365_(key.id(), value));
		}

		private void decode(CompoundTag tag) {
			// Merges rather than replaces. Ids absent from the tag keep their current value, and
			// unknown ids and values that fail to parse are skipped.
			for (String id : tag.m_128431_()) {
				Key<?> key = KEYS.get(id);
				if (key != null)
					key.codec().parse(NbtOps.f_128958_, tag.m_128423_(id)).result().ifPresent(value -> values.put(id, value));
			}
		}
	}

	private static final class Provider implements ICapabilitySerializable<CompoundTag> {
		private final Store store = new Store();
		/**
		 * This field is mutable because getCapability swaps in a new optional after invalidation.
		 * The same store is kept, so values survive.
		 */
		private LazyOptional<Store> data = LazyOptional.of(() -> store);

		@Override
		public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
			// Recreate the optional if it was invalidated earlier.
			if (capability == CAPABILITY && !data.isPresent())
				data = LazyOptional.of(() -> store);
			return capability == CAPABILITY ? data.cast() : LazyOptional.empty();
		}

		@Override
		public CompoundTag serializeNBT() {
			// Saving writes persistent keys only.
			return store.encode(false);
		}

		@Override
		public void deserializeNBT(CompoundTag tag) {
			store.decode(tag);
		}
	}
}
