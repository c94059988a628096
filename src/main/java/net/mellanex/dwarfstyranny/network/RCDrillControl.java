/*
 * Tracks which player steers which RC drill on the server and passes that player's client input to
 * the drill. An input packet is applied only when its entity id and UUID both resolve to the exact
 * drill stored for the sending player, so claim must run before any input takes effect. Logout,
 * dimension change and death all call release, which asks the drill to stop control. Before each
 * player tick, a drill that reports an invalid controller is stopped; otherwise the player's
 * horizontal motion and sprinting are cleared. The whole map is emptied when the server stops.
 */
package net.mellanex.dwarfstyranny.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.mellanex.dwarfstyranny.entity.RCDrillEntity;

/**
 * Server-side control sessions for RC drills.  Forwards client input to the controlled drill
 * and keeps the controlling player from walking or sprinting while steering.
 */
@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class RCDrillControl {
  /**
   * Keyed by player UUID, so a player holds at most one session; claiming a second drill replaces
   * the first entry.
   */
  private static final Map<UUID, RCDrillEntity> SESSIONS = new HashMap<>();

  @SubscribeEvent
  public static void register(RegisterPayloadHandlersEvent event) {
    PayloadRegistrar registrar = event.registrar("3");
    registrar.playToServer(Input.TYPE, Input.CODEC, (data, context) -> {
      if (context.player() instanceof ServerPlayer player) {
        Entity entity = player.level().getEntity(data.entityId);
        // Three checks guard the input: the id must name a drill in the player's level, its UUID
        // must match the packet in case the numeric id now belongs to another entity, and the
        // session must point to this same instance, compared by reference.
        if (entity instanceof RCDrillEntity drill
          && drill.getUUID().equals(data.uuid)
          && SESSIONS.get(player.getUUID()) == drill) {
          // Forward and turn arrive as signed bytes, so they lie in -128..127 whatever the client
          // sent.
          drill.input(player, data.forward, data.turn, data.drilling, data.clinging, data.exit);
        }
      }

    });
  }

  /** Starts a control session of the player over the drill. */
  public static void claim(ServerPlayer player, RCDrillEntity drill) {
    SESSIONS.put(player.getUUID(), drill);
  }

  public static void forget(ServerPlayer player, RCDrillEntity drill) {
    // The two-argument remove deletes the entry only while it still maps to this drill, so a stale
    // call from an earlier drill cannot end a newer session.
    SESSIONS.remove(player.getUUID(), drill);
  }

  /**
   * Does not remove the entry itself; ending the session is left to the drill's stopControl. A
   * player without a session is a no-op.
   */
  public static void release(ServerPlayer player) {
    RCDrillEntity drill = SESSIONS.get(player.getUUID());
    if (drill != null) {
      drill.stopControl();
    }

  }

  @SubscribeEvent
  public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
    if (event.getEntity() instanceof ServerPlayer player) {
      release(player);
    }

  }

  @SubscribeEvent
  public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
    if (event.getEntity() instanceof ServerPlayer player) {
      release(player);
    }

  }

  @SubscribeEvent
  public static void death(LivingDeathEvent event) {
    if (event.getEntity() instanceof ServerPlayer player) {
      release(player);
    }

  }

  /**
   * Runs before player physics. Ends the session when the controller is no longer valid;
   * otherwise clears the horizontal motion and sprinting of the controlling player.
   */
  @SubscribeEvent
  public static void tick(PlayerTickEvent.Pre event) {
    if (event.getEntity() instanceof ServerPlayer player) {
      RCDrillEntity drill = SESSIONS.get(player.getUUID());
      if (drill != null) {
        if (!drill.validController()) {
          drill.stopControl();
        } else {
          // Vertical speed is kept so falling and jumping still work, while x and z are zeroed
          // before physics runs, which stops walking.
          player.setDeltaMovement(0.0, player.getDeltaMovement().y, 0.0);
          player.setSprinting(false);
        }
      }

    }
  }

  @SubscribeEvent
  public static void stopped(ServerStoppedEvent event) {
    // Drops every session so no drill entity is still referenced after the server stops.
    SESSIONS.clear();
  }

  /**
   * Forward and turn are sent as single bytes, so ints outside -128..127 wrap on the wire.
   */
  public record Input(int entityId, UUID uuid, int forward, int turn, boolean drilling, boolean clinging,
                      boolean exit) implements CustomPacketPayload {
    public static final Type<Input> TYPE = new Type<>(ResourceLocation.parse("dwarfs_tyranny:rc_drill_input"));
    public static final StreamCodec<RegistryFriendlyByteBuf, Input> CODEC = StreamCodec.of(
      (buf, value) -> {
        // The write order must match the read order in the decoder below.
        buf.writeVarInt(value.entityId);
        buf.writeUUID(value.uuid);
        buf.writeByte(value.forward);
        buf.writeByte(value.turn);
        buf.writeBoolean(value.drilling);
        buf.writeBoolean(value.clinging);
        buf.writeBoolean(value.exit);
      },
      buf -> new Input(
        buf.readVarInt(), buf.readUUID(), buf.readByte(), buf.readByte(),
        buf.readBoolean(), buf.readBoolean(), buf.readBoolean()));

    public Type<Input> type() {
      return TYPE;
    }
  }
}
