// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.HashSet;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player implements CommandSource {
	public ServerGamePacketListenerImpl connection;
	public final MinecraftServer server;
	public final ServerPlayerGameMode gameMode;
	private final PlayerAdvancements advancements;
	private final Set<ResourceLocation> knownRecipes = new HashSet<>();
	private int containerCounter;
	// Sends the open menu's slots, cursor and data values to the client's copy of the menu.
	private final ContainerSynchronizer containerSynchronizer = new ContainerSynchronizer() {
		@Override
		public void sendInitialData(AbstractContainerMenu menu, NonNullList<ItemStack> items, ItemStack carried, int[] data) {
			connection.send(new ClientboundContainerSetContentPacket(menu.containerId, menu.incrementStateId(), items, carried));
			for (int i = 0; i < data.length; i++) sendDataChange(menu, i, data[i]);
		}

		@Override
		public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
			connection.send(new ClientboundContainerSetSlotPacket(menu.containerId, menu.incrementStateId(), slot, stack));
		}

		@Override
		public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
			connection.send(new ClientboundContainerSetSlotPacket(-1, menu.incrementStateId(), -1, stack));
		}

		@Override
		public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
			connection.send(new ClientboundContainerSetDataPacket(menu.containerId, id, value));
		}
	};

	public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
		super(level, level.getSharedSpawnPos(), level.getSharedSpawnAngle(), profile);
		this.server = server;
		this.gameMode = new ServerPlayerGameMode(this);
		this.connection = new ServerGamePacketListenerImpl(server, this);
		this.advancements = server.getPlayerList().getPlayerAdvancements(this);
		this.setMainArm(clientInformation.mainHand());
		// The inventory is the menu open when no other is: its slots reach the client too.
		this.inventoryMenu.setSynchronizer(this.containerSynchronizer);
	}

	// A player the player list logged out has left with its connection.
	public boolean hasDisconnected() {
		return this.getRemovalReason() == RemovalReason.UNLOADED_WITH_PLAYER;
	}

	public ServerLevel serverLevel() {
		return (ServerLevel) this.level();
	}

	@Override
	public MinecraftServer getServer() {
		return this.server;
	}

	public PlayerAdvancements getAdvancements() {
		return this.advancements;
	}

	@Override
	public void tick() {
		super.tick();
		this.containerMenu.broadcastChanges();
	}

	// The replacement after a death takes over what the game carries across (plain: the game mode and known recipes;
	// advancements stay with the player list), then PlayerEvent.Clone lets mods copy their data.
	public void restoreFrom(ServerPlayer that, boolean keepEverything) {
		// The game's restoreFrom also copies the inventory, health, food data and experience when
		// keepEverything is true; here that flag only sets the Clone event's wasDeath argument,
		// and none of those are copied.
		this.setGameMode(that.gameMode.getGameModeForPlayer());
		this.knownRecipes.addAll(that.knownRecipes);
		NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(this, that, !keepEverything));
	}

	// Game mode

	@Override
	public boolean isSpectator() {
		return this.gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
	}

	@Override
	public boolean isCreative() {
		return this.gameMode.getGameModeForPlayer() == GameType.CREATIVE;
	}

	public boolean setGameMode(GameType gameType) {
		if (!this.gameMode.changeGameModeForPlayer(gameType)) return false;
		this.getAbilities().mayfly = gameType == GameType.CREATIVE || gameType == GameType.SPECTATOR;
		this.getAbilities().instabuild = gameType == GameType.CREATIVE;
		this.getAbilities().invulnerable = gameType == GameType.CREATIVE || gameType == GameType.SPECTATOR;
		this.getAbilities().mayBuild = !gameType.isBlockPlacingRestricted();
		if (!this.getAbilities().mayfly) this.getAbilities().flying = false;
		return true;
	}

	public int getPermissionLevel() {
		return this.server.getProfilePermissions(this.getGameProfile());
	}

	public boolean hasPermissions(int level) {
		return this.getPermissionLevel() >= level;
	}

	// Commands run as this player: at its position, with its permission level, feedback to it.
	public CommandSourceStack createCommandSourceStack() {
		return new CommandSourceStack(this, this.position(), this.serverLevel(), this.getPermissionLevel(), this.getName().getString(), this.getDisplayName(), this.server, this);
	}

	@Override
	public boolean acceptsSuccess() {
		// Always true here; the game's player accepts success feedback only while the
		// sendCommandFeedback game rule is on.
		return true;
	}

	@Override
	public boolean acceptsFailure() {
		return true;
	}

	@Override
	public boolean shouldInformAdmins() {
		return true;
	}

	// Menus

	public void nextContainerCounter() {
		this.containerCounter = this.containerCounter % 100 + 1;
	}

	@Override
	public OptionalInt openMenu(MenuProvider provider) {
		return this.openMenu(provider, (Consumer<RegistryFriendlyByteBuf>) null);
	}

	public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
		return this.openMenu(provider, buf -> buf.writeBlockPos(pos));
	}

	// Makes the server menu, runs the extra-data writer over a buffer, sends both to the client (which builds its menu and
	// screen from them) and posts PlayerContainerEvent.Open.
	public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
		if (provider == null) return OptionalInt.empty();
		if (this.containerMenu != this.inventoryMenu) this.closeContainer();
		this.nextContainerCounter();
		AbstractContainerMenu menu = provider.createMenu(this.containerCounter, this.getInventory(), this);
		if (menu == null) return OptionalInt.empty();
		byte[] extraData = null;
		if (extraDataWriter != null) {
			RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), this.registryAccess());
			try {
				extraDataWriter.accept(buf);
				extraData = new byte[buf.readableBytes()];
				buf.readBytes(extraData);
			} finally {
				buf.release();
			}
		}
		this.containerMenu = menu;
		this.connection.send(new ClientboundOpenScreenPacket(this.containerCounter, menu.getType(), provider.getDisplayName(), extraData));
		// The game's class also adds the player's slot listener to each new menu, which fires the
		// inventory-changed advancement trigger; only the synchronizer is set here.
		menu.setSynchronizer(this.containerSynchronizer);
		NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, menu));
		return OptionalInt.of(this.containerCounter);
	}

	@Override
	public void closeContainer() {
		this.doCloseContainer();
	}

	public void doCloseContainer() {
		// The game's class sends the close packet from closeContainer only and hands the closed
		// menu's state over to the inventory menu; here the packet goes out whoever calls this,
		// and no state is carried over.
		this.containerMenu.removed(this);
		NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, this.containerMenu));
		if (this.containerMenu != this.inventoryMenu) this.connection.send(new ClientboundContainerClosePacket());
		this.containerMenu = this.inventoryMenu;
	}

	// Messages go out as chat packets through the player's connection.

	public void sendSystemMessage(Component message) {
		this.sendSystemMessage(message, false);
	}

	public void sendSystemMessage(Component message, boolean overlay) {
		this.connection.send(new ClientboundSystemChatPacket(message, overlay));
	}

	@Override
	public void displayClientMessage(Component message, boolean actionBar) {
		this.sendSystemMessage(message, actionBar);
	}

	// Recipes

	public int awardRecipes(Collection<RecipeHolder<?>> recipes) {
		int added = 0;
		for (RecipeHolder<?> recipe : recipes) if (this.knownRecipes.add(recipe.id())) added++;
		return added;
	}
}
