// Stand-in for the game's class: only what this mod calls. The client's connection: what the server sent, and the server player that gets this client's actions.
package net.minecraft.client.multiplayer;

import java.util.function.Supplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.crafting.RecipeManager;

public class ClientPacketListener {
	private final RegistryAccess registryAccess;
	private final FeatureFlagSet enabledFeatures;
	private final RecipeManager recipeManager;
	private final Supplier<ServerPlayer> serverPlayer;

	public ClientPacketListener(RegistryAccess registryAccess, FeatureFlagSet enabledFeatures, RecipeManager recipeManager,
		Supplier<ServerPlayer> serverPlayer) {
		this.registryAccess = registryAccess;
		this.enabledFeatures = enabledFeatures;
		this.recipeManager = recipeManager;
		this.serverPlayer = serverPlayer;
	}

	public RegistryAccess registryAccess() {
		return registryAccess;
	}

	public FeatureFlagSet enabledFeatures() {
		return enabledFeatures;
	}

	public RecipeManager getRecipeManager() {
		return recipeManager;
	}

	/** The player on the server's side of this connection. */
	public ServerPlayer serverPlayer() {
		return serverPlayer.get();
	}
}
