// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The stand-in's server: its levels, its players, the world's game rules and difficulty, the
 * data it loaded (recipes, advancements, structure templates) and the tick loop.
 */
public class MinecraftServer implements CommandSource {
	private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
	private final RegistryAccess registryAccess;
	private final ResourceManager resourceManager;
	private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
	private final PlayerList playerList = new PlayerList(this);
	private final GameRules gameRules = new GameRules();
	private final RecipeManager recipeManager = new RecipeManager();
	private final ServerAdvancementManager advancements = new ServerAdvancementManager();
	private final StructureTemplateManager structureTemplateManager;
	private final Commands commands = new Commands();
	/**
	 * Difficulty is fixed at NORMAL here, where the game's server takes it from the world's
	 * settings and can change it.
	 */
	private final Difficulty difficulty = Difficulty.NORMAL;
	private int tickCount;

	public MinecraftServer(RegistryAccess registryAccess, ResourceManager resourceManager) {
		this.registryAccess = registryAccess;
		this.resourceManager = resourceManager;
		this.structureTemplateManager = new StructureTemplateManager(resourceManager);
	}

	/** Adds a level and posts LevelEvent.Load for it. */
	public void addLevel(ServerLevel level) {
		levels.put(level.dimension(), level);
		NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
	}

	public RegistryAccess registryAccess() {
		return registryAccess;
	}

	public ServerLevel overworld() {
		return levels.get(Level.OVERWORLD);
	}

	public ServerLevel getLevel(ResourceKey<Level> dimension) {
		return levels.get(dimension);
	}

	public Iterable<ServerLevel> getAllLevels() {
		return levels.values();
	}

	public PlayerList getPlayerList() {
		return playerList;
	}

	public GameRules getGameRules() {
		return gameRules;
	}

	public Difficulty getDifficulty() {
		return difficulty;
	}

	public ResourceManager getResourceManager() {
		return resourceManager;
	}

	public RecipeManager getRecipeManager() {
		return recipeManager;
	}

	public ServerAdvancementManager getAdvancements() {
		return advancements;
	}

	public StructureTemplateManager getStructureManager() {
		return structureTemplateManager;
	}

	public Commands getCommands() {
		return commands;
	}

	/** Operators get permission level 4, other players 0. */
	public int getProfilePermissions(GameProfile profile) {
		// Every operator gets 4 here, where the game gives an operator the level stored in that
		// player's op entry.
		return playerList.isOp(profile) ? 4 : 0;
	}

	public int getTickCount() {
		return tickCount;
	}

	/** One server tick: ServerTickEvent.Pre, each level's tick, ServerTickEvent.Post. */
	public void tickServer(BooleanSupplier hasTimeLeft) {
		tickCount++;
		NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
		// Only the levels tick here; the game's tick also handles connections and the player list,
		// and saves the world automatically.
		for (ServerLevel level : levels.values()) level.tick(hasTimeLeft);
		NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
	}

	/** Logs the players out, unloads each level (LevelEvent.Unload) and posts ServerStoppedEvent. */
	public void stopServer() {
		// Nothing is saved here, where the game's stop saves players, levels and world data before
		// ServerStoppedEvent.
		playerList.removeAll();
		for (ServerLevel level : levels.values()) NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
		NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
	}

	@Override
	public void sendSystemMessage(Component message) {
		LOGGER.info(message.getString());
	}

	@Override
	public boolean acceptsSuccess() {
		return true;
	}

	@Override
	public boolean acceptsFailure() {
		return true;
	}

	@Override
	public boolean shouldInformAdmins() {
		return false;
	}
}
