// The host's part, in place of the game's client: fires the client events, builds what they registered, tells which resources it lacks, loads JEI's plugins.
package standin;

import java.util.List;
import java.util.stream.Collectors;
import io.netty.buffer.Unpooled;
import mezz.jei.api.IModPlugin;
import mezz.jei.library.PluginHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.Registry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockEventPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.flag.FeatureFlags;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.ItemDecoratorHandler;
import net.neoforged.neoforge.client.extensions.common.ClientExtensionsManager;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RecipesUpdatedEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import com.mojang.blaze3d.platform.Window;

final class ClientStart {
	static void start(Launcher host, List<String> modClasses) {
		Minecraft minecraft = new Minecraft(new MultiPackResourceManager(PackType.CLIENT_RESOURCES), new Font(9, 6), new Window(854, 480));
		minecraft.loadClient(host.modBus);
		host.modBus.post(new FMLClientSetupEvent());
		host.report.add("Entity renderers built: " + names(minecraft.getEntityRenderDispatcher().getRenderers().keySet(), BuiltInRegistries.ENTITY_TYPE));
		host.report.add("Block entity renderers built: " + names(minecraft.getBlockEntityRenderDispatcher().getRenderers().keySet(), BuiltInRegistries.BLOCK_ENTITY_TYPE));
		host.report.add("Menu screens: " + names(MenuScreens.registered(), BuiltInRegistries.MENU));
		host.report.add("Particle providers: " + names(minecraft.particleEngine.registered(), BuiltInRegistries.PARTICLE_TYPE));
		host.report.add("Client extensions: items " + names(ClientExtensionsManager.items(), BuiltInRegistries.ITEM) + "; effects "
				+ names(ClientExtensionsManager.mobEffects(), BuiltInRegistries.MOB_EFFECT));
		host.report.add("Item decorators: " + names(ItemDecoratorHandler.registered(), BuiltInRegistries.ITEM));
		ModelManager models = minecraft.getModelManager();
		host.report.add("Standalone models: " + models.additionalModels().size() + " (" + models.additionalModels().stream()
				.map(m -> m.id() + (models.getModel(m) == models.getMissingModel() ? " MISSING" : "")).sorted().collect(Collectors.joining(", ")) + ")");
		host.report.add("Client reload listeners: " + minecraft.reloadListeners().size() + " (" + minecraft.reloadListeners().stream()
				.map(l -> l.getClass().getSimpleName().replaceAll("\\$\\$Lambda.*", "")).collect(Collectors.joining(", ")) + ")");
		// The game loads an image as the code first draws it: here each class of the mod is loaded, so that each image it names is known.
		for (String name : modClasses) {
			try {
				Class.forName(name, true, ClientStart.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		List<String> missing = ClientResources.missing();
		host.report.add("Resources the game would load, missing: " + (missing.isEmpty() ? "none" : missing.size() + " (" + String.join(", ", missing) + ")"));
	}

	/** On joining the world, as the game does: the creative tabs are built and JEI loads its plugins. */
	static void joined(Launcher host, List<Class<?>> jeiPlugins) {
		for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
			ResourceKey<CreativeModeTab> key = BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(tab).orElseThrow();
			if (!key.location().getNamespace().equals(Launcher.MOD_ID))
				continue;
			try {
				// The game's parameters carry the enabled feature flags and grant permissions only
				// when the player can use operator blocks and the operator items tab option is on;
				// here only a fixed true and the registries are passed.
				CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(true, host.server.registryAccess());
				BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab, key, parameters);
				tab.generateContents(parameters, event);
				host.modBus.post(event);
				// The game fills the tab and its search list apart, by each entry's TabVisibility;
				// here both take every entry.
				tab.setContents(event.getEntries(), event.getEntries());
				host.report.add("Creative tab " + key.location() + ": " + tab.getDisplayItems().stream()
						.map(stack -> String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()))).collect(Collectors.joining(", ")));
			} catch (RuntimeException e) {
				host.report.add("Creative tab " + key.location() + " failed to build: " + e);
			}
		}
		for (Class<?> type : jeiPlugins) {
			// JEI runs each registration phase across all its plugins together; here each plugin
			// is loaded alone into its own host.
			PluginHost jei = new PluginHost();
			try {
				jei.load((IModPlugin) type.getConstructor().newInstance());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			host.report.add("JEI plugin " + type.getSimpleName() + ": " + jei.categories.size() + " categories, "
					+ jei.recipes.values().stream().mapToInt(List::size).sum() + " recipes, " + jei.extraItemStacks.size() + " extra ingredients (" + jei.ingredients.size() + " listed), "
					+ jei.subtypes.size() + " subtype interpreters, " + jei.catalysts.values().stream().mapToInt(List::size).sum() + " catalysts, " + jei.itemInfo.size() + " info pages.");
		}
	}

	/** The client's own level and player, joined to the server player so that payloads reach the client's handlers. */
	static void connect(Launcher host) {
		Minecraft minecraft = Minecraft.getInstance();
		ClientPacketListener connection = new ClientPacketListener(host.server.registryAccess(), FeatureFlags.DEFAULT_FLAGS, host.server.getRecipeManager(), () -> host.player);
		minecraft.gameMode = new MultiPlayerGameMode(minecraft, connection, host.player.gameMode.getGameModeForPlayer());
		ClientLevel level = new ClientLevel(connection, host.level.dimension(), host.level.dimensionType(), host.server.getGameRules(), Launcher.ground(),
				host.level.getBiome(host.player.blockPosition()), host.server.getDifficulty());
		minecraft.setLevel(level);
		minecraft.player = new LocalPlayer(minecraft, level, connection, host.player.getGameProfile());
		minecraft.player.setId(host.player.getId());
		minecraft.player.input = new KeyboardInput(minecraft.options);
		minecraft.setCameraEntity(minecraft.player);
		NetworkRegistry.connectClient(host.player, minecraft.player);
		ClientEntities.start(host);
		// The game fires this on each recipe packet, on joining and after every reload; here it
		// fires once.
		NeoForge.EVENT_BUS.post(new RecipesUpdatedEvent());
	}

	/** The client leaves as the host stops: it logs out and unloads its level. */
	static void leave() {
		NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
		NeoForge.EVENT_BUS.post(new LevelEvent.Unload(Minecraft.getInstance().level));
	}

	/** The client's tick after each server tick: the copies of the entities take what changed, then the client ticks. */
	static void tick(Launcher host) {
		// The game ticks the client on its own thread; here it ticks once after each server tick,
		// in step.
		ClientEntities.sync(host);
		Minecraft.getInstance().tick();
	}

	/** The packets the client acts on: a menu the server opened is built from its extra data with its screen, filled, or closed; an entity event reaches the entity's copy. */
	static void receive(Packet<?> packet) {
		Minecraft minecraft = Minecraft.getInstance();
		AbstractContainerMenu menu = minecraft.player.containerMenu;
		switch (packet) {
			case ClientboundOpenScreenPacket open -> MenuScreens.create(open.type(), minecraft, open.containerId(), open.title(), open.extraData() == null ? null
					: new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(open.extraData()), minecraft.getConnection().registryAccess()));
			case ClientboundContainerClosePacket close -> minecraft.player.clientSideCloseContainer();
			case ClientboundContainerSetContentPacket content when content.containerId() == menu.containerId -> menu.initializeContents(content.stateId(), content.items(), content.carried());
			// The game also takes id -2 as a slot of the player's own inventory; such packets fall
			// to the default here.
			case ClientboundContainerSetSlotPacket slot when slot.containerId() == -1 -> menu.setCarried(slot.item());
			case ClientboundContainerSetSlotPacket slot when slot.containerId() == menu.containerId -> menu.setItem(slot.slot(), slot.stateId(), slot.item());
			case ClientboundContainerSetDataPacket data when data.containerId() == menu.containerId -> menu.setData(data.id(), data.value());
			case ClientboundBlockUpdatePacket update -> minecraft.level.setBlock(update.pos(), update.blockState(), Block.UPDATE_ALL | Block.UPDATE_KNOWN_SHAPE);
			case ClientboundBlockEntityDataPacket data when minecraft.level.getBlockEntity(data.pos()) != null && !data.tag().isEmpty() ->
				minecraft.level.getBlockEntity(data.pos()).loadWithComponents(data.tag(), minecraft.level.registryAccess());
			case ClientboundBlockEventPacket event -> minecraft.level.blockEvent(event.pos(), event.block(), event.id(), event.param());
			case ClientboundEntityEventPacket event when event.getEntity(minecraft.level) != null -> event.getEntity(minecraft.level).handleEntityEvent(event.getEventId());
			default -> {
			}
		}
	}

	private static <T> String names(java.util.Collection<? extends T> values, Registry<T> registry) {
		return values.size() + " (" + values.stream().map(v -> String.valueOf(registry.getKey(v))).sorted().collect(Collectors.joining(", ")) + ")";
	}
}
