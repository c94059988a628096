/*
 * Sends the server's deepbrew ingredient ids and separator blacklist item ids to clients each time
 * datapacks are synced. The sync handler reads both lists from the server's resource manager,
 * builds one payload and sends it to every relevant player. The codec writes the two lists in a
 * fixed order and reads them back in that order.
 */
package net.mellanex.dwarfstyranny.network;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.mellanex.dwarfstyranny.deepbrew.DeepbrewInfusionManager;
import net.mellanex.dwarfstyranny.recipe.SeparatorBlacklist;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public record RecipeViewerPayload(
  List<ResourceLocation> deepbrewIngredients,
  List<ResourceLocation> separatorBlacklist
) implements CustomPacketPayload {
  public static final Type<RecipeViewerPayload> TYPE = new Type<>(
    ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "recipe_viewer")
  );

  public static final StreamCodec<RegistryFriendlyByteBuf, RecipeViewerPayload> STREAM_CODEC = StreamCodec.of(
    (buffer, payload) -> {
      // writeCollection writes a VarInt count followed by each id, which is the layout that
      // readList expects.
      buffer.writeCollection(payload.deepbrewIngredients(), FriendlyByteBuf::writeResourceLocation);
      buffer.writeCollection(payload.separatorBlacklist(), FriendlyByteBuf::writeResourceLocation);
    },
    buffer -> new RecipeViewerPayload(
      buffer.readList(FriendlyByteBuf::readResourceLocation),
      buffer.readList(FriendlyByteBuf::readResourceLocation)
    )
  );

  public RecipeViewerPayload {
    // Both lists are turned into immutable copies, for decoded payloads as well as built ones.
    // List.copyOf throws on a null list or a null element.
    deepbrewIngredients = List.copyOf(deepbrewIngredients);
    separatorBlacklist = List.copyOf(separatorBlacklist);
  }

  @SubscribeEvent
  public static void sync(OnDatapackSyncEvent event) {
    ResourceManager manager = event.getPlayerList().getServer().getResourceManager();
    RecipeViewerPayload payload = new RecipeViewerPayload(
      DeepbrewInfusionManager.getIngredients(manager),
      List.copyOf(SeparatorBlacklist.getItems(manager))
    );
    // The same payload instance goes to each player the event names.
    event.getRelevantPlayers().forEach(player ->
      PacketDistributor.sendToPlayer(player, payload));
  }

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
