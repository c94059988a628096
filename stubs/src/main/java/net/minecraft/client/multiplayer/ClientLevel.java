// Stand-in for the game's class: only what this mod calls. The client's copy of a level, built by the host.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.neoforge.client.model.data.ModelDataManager;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ClientLevel extends Level {
	private final ClientPacketListener connection;
	private final ModelDataManager modelDataManager = new ModelDataManager(this);
	private final Difficulty difficulty;

	/** The host builds it from what its server sends: the dimension, its rules, ground, biome and difficulty. */
	public ClientLevel(ClientPacketListener connection, ResourceKey<Level> dimension, DimensionType dimensionType, GameRules gameRules,
		List<BlockState> groundLayers, Holder<Biome> biome, Difficulty difficulty) {
		super(dimension, dimensionType, connection.registryAccess(), gameRules, groundLayers, biome, true);
		this.connection = connection;
		this.difficulty = difficulty;
	}

	@Override
	public Difficulty getDifficulty() {
		return difficulty;
	}

	public List<AbstractClientPlayer> players() {
		return players.stream().filter(AbstractClientPlayer.class::isInstance).map(AbstractClientPlayer.class::cast).toList();
	}

	@Override
	public RecipeManager getRecipeManager() {
		return connection.getRecipeManager();
	}

	/** The chunk is drawn again in the game; nothing to do here. */
	@Override
	public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
	}

	@Override
	public void addParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
		// Every request makes a particle here; the game first drops some by the particles setting
		// and any farther than 32 blocks from the camera.
		Minecraft.getInstance().particleEngine.createParticle(options, x, y, z, xSpeed, ySpeed, zSpeed);
	}

	/** A client level has no server. */
	@Override
	public MinecraftServer getServer() {
		return null;
	}

	/** The blocks the player sees show themselves: random places within 16 and within 32 blocks of it run their block's animateTick. */
	public void animateTick(int x, int y, int z) {
		for (int i = 0; i < 667; i++) {
			animateTickAt(x, y, z, 16);
			animateTickAt(x, y, z, 32);
		}
	}

	private void animateTickAt(int x, int y, int z, int radius) {
		BlockPos pos = new BlockPos(x + random.nextInt(radius) - random.nextInt(radius), y + random.nextInt(radius) - random.nextInt(radius),
				z + random.nextInt(radius) - random.nextInt(radius));
		BlockState state = getBlockState(pos);
		// Only the block's animateTick runs here; the game's pass also ticks fluids and spawns
		// drips, biome ambient particles and marker particles.
		state.getBlock().animateTick(state, this, pos, random);
	}

	/** The client's tick of its entities, as the server ticks its own: tick events around each tick, passengers after their vehicle; then its block entities. */
	public void tickEntities() {
		for (Entity entity : liveEntities()) {
			if (!entity.isRemoved() && !entity.isPassenger()) tickNonPassenger(entity);
		}
		removeRemovedEntities();
		tickBlockEntities();
	}

	private void tickNonPassenger(Entity entity) {
		tickOne(entity, entity::tick);
		// Only direct passengers tick here, and a rider whose vehicle no longer matches is just
		// skipped; the game also ticks passengers' passengers and makes such a rider stop riding.
		for (Entity passenger : entity.getPassengers()) {
			if (!passenger.isRemoved() && passenger.getVehicle() == entity) tickOne(passenger, passenger::rideTick);
		}
	}

	private static void tickOne(Entity entity, Runnable tick) {
		if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) return;
		if (entity instanceof Player player) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
		tick.run();
		if (entity instanceof Player player) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
		NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
	}

	/** The server removed the entity: its copy goes too. */
	public void removeEntity(int id, Entity.RemovalReason reason) {
		Entity entity = getEntity(id);
		if (entity == null) return;
		entity.setRemoved(reason);
		removeEntity(entity);
	}

	/** The server's time, as its time packets tell the client. */
	public void setGameTime(long time) {
		gameTime = time;
	}

	public void setDayTime(long time) {
		dayTime = time;
	}

	public Iterable<Entity> entitiesForRendering() {
		return liveEntities();
	}

	public ModelDataManager getModelDataManager() {
		return modelDataManager;
	}
}
