// The host's part, in place of the game and its loader: starts the mod, runs one flat server with one operator player, and a console.
package standin;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.tags.TagManager;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.VillagerTradingManager;
import net.neoforged.neoforge.common.loot.LootModifierManager;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The start: the mod found and constructed by {@link ModLoading}, the registration and setup events,
 * a server with a flat overworld and an operator player, the mod's data loaded, its commands registered, and
 * then {@link Console} lines run as that player. Usage: {@code Launcher [--client]}, commands on standard input.
 */
public final class Launcher {
	public static final String MOD_ID = "dwarfs_tyranny";
	public final boolean client;
	public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).setExceptionHandler(NeoForge.LOG_FAILURE).build();
	public final ModContainer container = new ModContainer(MOD_ID);
	/** What the start registered and built, one line each, as it says at the start. */
	public final List<String> report = new ArrayList<>();
	/** The global loot modifiers loaded from data, which a loot roll passes its loot through. */
	public final LootModifierManager lootModifiers = new LootModifierManager();
	public MinecraftServer server;
	public ServerLevel level;
	public ServerPlayer player;
	public final Console console;
	private static Launcher started;

	private Launcher(boolean client, PrintStream out) {
		this.client = client;
		this.console = new Console(this, out);
	}

	public static void main(String[] args) throws Exception {
		Launcher host = start(List.of(args).contains("--client"), Path.of("run"), System.out);
		host.report.forEach(System.out::println);
		System.out.println("Ready: type a command (/dwarf help, /summon, /setblock, /give, /effect, /tp, /tick) or a player action (help).");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;)
			if (!line.isBlank())
				host.console.run(line.stripLeading());
		if (host.client)
			ClientStart.leave();
		host.server.stopServer();
	}

	/** Starts the mod once per process, as the game does; a second call hands back the first start. */
	public static synchronized Launcher start(boolean client, Path runDir, PrintStream out) {
		if (started == null) {
			Launcher host = new Launcher(client, out);
			host.load(runDir);
			started = host;
		}
		return started;
	}

	private void load(Path runDir) {
		Bootstrap.bootStrap();
		ModLoading loading = new ModLoading(this);
		loading.construct();
		fireRegistration();
		modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.modSuppliers()));
		modBus.post(new RegisterSpawnPlacementsEvent(SpawnPlacements.placements()));
		modBus.post(new RegisterPayloadHandlersEvent());
		modBus.post(new RegisterCapabilitiesEvent());
		report.add("Registered: " + countOwn(BuiltInRegistries.BLOCK) + " blocks, " + countOwn(BuiltInRegistries.ITEM) + " items, "
				+ countOwn(BuiltInRegistries.ENTITY_TYPE) + " entity types, " + countOwn(BuiltInRegistries.BLOCK_ENTITY_TYPE) + " block entity types, "
				+ countOwn(BuiltInRegistries.MOB_EFFECT) + " effects, " + countOwn(BuiltInRegistries.SOUND_EVENT) + " sound events, "
				+ countOwn(BuiltInRegistries.MENU) + " menus, " + countOwn(BuiltInRegistries.CREATIVE_MODE_TAB) + " creative tabs, "
				+ countOwn(BuiltInRegistries.PARTICLE_TYPE) + " particle types.");
		if (client)
			ClientStart.start(this, loading.classes);
		startServer(runDir);
		if (client)
			ClientStart.joined(this, loading.jeiPlugins);
	}

	/** RegisterEvent once per registry: what items and blocks need first, then the rest in the registries' order. */
	private void fireRegistration() {
		List<ResourceKey<? extends Registry<?>>> first = List.of(Registries.SOUND_EVENT, Registries.MOB_EFFECT, Registries.ATTRIBUTE,
				Registries.DATA_COMPONENT_TYPE, Registries.ARMOR_MATERIAL, Registries.PARTICLE_TYPE, Registries.BLOCK, Registries.ENTITY_TYPE, Registries.ITEM);
		List<Registry<?>> order = new ArrayList<>();
		for (ResourceKey<? extends Registry<?>> key : first)
			order.add(BuiltInRegistries.REGISTRY.get(key.location()));
		BuiltInRegistries.REGISTRY.stream().filter(r -> !order.contains(r)).forEach(order::add);
		for (Registry<?> registry : order)
			modBus.post(new RegisterEvent(registry.key(), registry));
	}

	private static long countOwn(Registry<?> registry) {
		return registry.keySet().stream().filter(id -> id.getNamespace().equals(MOD_ID)).count();
	}

	/** The flat world's layers from the bottom: bedrock, then 63 of stone. */
	static List<BlockState> ground() {
		List<BlockState> ground = new ArrayList<>(Collections.nCopies(64, Blocks.STONE.defaultBlockState()));
		ground.set(0, Blocks.BEDROCK.defaultBlockState());
		return ground;
	}

	private void startServer(Path runDir) {
		MappedRegistry<Biome> biomes = Registry.register(BuiltInRegistries.REGISTRY, Registries.BIOME.location(), new MappedRegistry<>(Registries.BIOME));
		// The game's plains monsters, those the stand-in has: zombies in fours, lone witches.
		MobSpawnSettings plainsSpawns = new MobSpawnSettings.Builder().addSpawn(MobCategory.MONSTER, new MobSpawnSettings.SpawnerData(EntityType.ZOMBIE, 95, 4, 4))
				.addSpawn(MobCategory.MONSTER, new MobSpawnSettings.SpawnerData(EntityType.WITCH, 5, 1, 1)).build();
		Holder<Biome> plains = biomes.register(ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("plains")), new Biome(plainsSpawns));
		ReloadableResourceManager resources = new ReloadableResourceManager(PackType.SERVER_DATA);
		server = new MinecraftServer(RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY), resources);
		level = new ServerLevel(server, Level.OVERWORLD, new DimensionType(-64, 384, 384, true, false), ground(), plains, 0L);
		server.addLevel(level);
		// Server configs are read from the run folder's serverconfig directory, not from a world's
		// own serverconfig folder as NeoForge does.
		for (ModConfig config : container.getConfigs())
			config.spec().load(runDir.resolve("serverconfig").resolve(config.fileName()));
		List<String> failures = DataRegistries.load(resources);
		report.add(failures.isEmpty() ? "Data decoded: " + countOwn(BuiltInRegistries.REGISTRY.get(Registries.LOOT_TABLE.location())) + " loot tables, "
				+ countOwn(BuiltInRegistries.REGISTRY.get(Registries.PLACED_FEATURE.location())) + " placed features, "
				+ countOwn(BuiltInRegistries.REGISTRY.get(NeoForgeRegistries.Keys.BIOME_MODIFIERS.location())) + " biome modifiers."
				: "Data that failed to decode: " + String.join("; ", failures));
		resources.registerReloadListener(new TagManager(BuiltInRegistries.REGISTRY.stream().toList()));
		resources.registerReloadListener(server.getRecipeManager());
		resources.registerReloadListener(server.getAdvancements());
		resources.registerReloadListener(lootModifiers);
		NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners().forEach(resources::registerReloadListener);
		resources.reload();
		DataRegistries.modifyBiomes();
		VillagerTradingManager.loadTrades();
		NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher(), CommandBuildContext.simple(server.registryAccess())));
		GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes()), "Dev");
		server.getPlayerList().op(profile);
		player = new ServerPlayer(server, level, profile, ClientInformation.createDefault());
		// The player has no network connection: system chat text goes to the console, other
		// packets go to ClientStart only with --client and are dropped otherwise, whereas the
		// game's listener sends every packet over the player's connection.
		player.connection = new ServerGamePacketListenerImpl(server, player) {
			@Override
			public void send(Packet<?> packet) {
				if (packet instanceof ClientboundSystemChatPacket chat)
					console.chat(chat.content());
				else if (client)
					ClientStart.receive(packet);
			}
		};
		if (client)
			ClientStart.connect(this);
		server.getPlayerList().placeNewPlayer(player);
		report.add("Server started: flat overworld, operator player Dev at " + player.blockPosition().toShortString() + ".");
	}
}
