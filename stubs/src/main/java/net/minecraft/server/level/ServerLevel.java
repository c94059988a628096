// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEventPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * A server level: it ticks (scheduled block ticks, block events, entities, block entities), keeps
 * saved data and points of interest, and advances game and day time.
 */
public class ServerLevel extends Level implements WorldGenLevel {
	private final MinecraftServer server;
	private final long seed;
	private final DimensionDataStorage dataStorage;
	private final PoiManager poiManager = new PoiManager();
	private final StructureManager structureManager = new StructureManager();
	private final Set<BlockEventData> blockEvents = new LinkedHashSet<>();

	private final BlockPos spawnPos;

	/** A level of the given shape whose ground is the given layers (from the lowest y up) under air, all of one biome. */
	public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType, List<BlockState> groundLayers, Holder<Biome> biome, long seed) {
		super(dimension, dimensionType, server.registryAccess(), server.getGameRules(), groundLayers, biome, false);
		this.server = server;
		this.seed = seed;
		this.dataStorage = new DimensionDataStorage();
		// Spawn is fixed at x 0, z 0 on top of the ground layers (minY -64 with 4 layers gives y
		// -60), where the game's level reads it from saved world data and can move it.
		this.spawnPos = new BlockPos(0, dimensionType.minY() + groundLayers.size(), 0);
	}

	public BlockPos getSharedSpawnPos() {
		return spawnPos;
	}

	/** The host sets no spawn angle: players start facing yaw 0. */
	public float getSharedSpawnAngle() {
		return 0.0F;
	}

	@Override
	public MinecraftServer getServer() {
		return server;
	}

	@Override
	public ServerLevel getLevel() {
		return this;
	}

	@Override
	public long getSeed() {
		return seed;
	}

	public int getLogicalHeight() {
		return dimensionType().logicalHeight();
	}

	@Override
	public Difficulty getDifficulty() {
		return server.getDifficulty();
	}

	@Override
	public RecipeManager getRecipeManager() {
		return server.getRecipeManager();
	}

	public DimensionDataStorage getDataStorage() {
		return dataStorage;
	}

	public PoiManager getPoiManager() {
		return poiManager;
	}

	public StructureManager structureManager() {
		return structureManager;
	}

	public StructureTemplateManager getStructureManager() {
		return server.getStructureManager();
	}

	/**
	 * The nearest start that a structure set holding one of the tag's structures places on its grid, searched ring by ring of
	 * its regions up to radius rings; the start chunk's corner at y 0. Stand-in: nothing is generated here, so whether the
	 * structure would fit at a start is not checked.
	 */
	public BlockPos findNearestMapStructure(TagKey<Structure> structureTag, BlockPos pos, int radius, boolean skipKnownStructures) {
		ChunkPos from = new ChunkPos(pos);
		BlockPos origin = new BlockPos(pos.getX(), 0, pos.getZ());
		BlockPos nearest = null;
		for (StructureSet set : registryAccess().registryOrThrow(Registries.STRUCTURE_SET)) {
			// Only random-spread sets are searched and skipKnownStructures is ignored here; the
			// game also searches concentric-ring placements and can skip starts already found.
			if (!(set.placement() instanceof RandomSpreadStructurePlacement placement) || set.structures().stream().noneMatch(entry -> entry.structure().is(structureTag)))
				continue;
			BlockPos found = null;
			for (int ring = 0; ring <= radius && found == null; ring++)
				for (int dx = -ring; dx <= ring; dx++)
					for (int dz = -ring; dz <= ring; dz++) {
						if (Math.abs(dx) != ring && Math.abs(dz) != ring)
							continue;
						ChunkPos start = placement.getPotentialStructureChunk(getSeed(), from.x + dx * placement.spacing(), from.z + dz * placement.spacing());
						BlockPos at = new BlockPos(start.getMinBlockX(), 0, start.getMinBlockZ());
						if (placement.applyAdditionalChunkRestrictions(start.x, start.z, getSeed()) && (found == null || at.distSqr(origin) < found.distSqr(origin)))
							found = at;
					}
			if (found != null && (nearest == null || found.distSqr(origin) < nearest.distSqr(origin)))
				nearest = found;
		}
		return nearest;
	}

	public void setDayTime(long time) {
		dayTime = time;
	}

	// Ticking

	/** One game tick of this level. */
	public void tick(BooleanSupplier hasTimeLeft) {
		NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTimeLeft, this));
		gameTime++;
		// Day time always advances here, where the game's level advances it only while the
		// doDaylightCycle rule is on.
		dayTime++;
		// Only scheduled block ticks run here; fluid ticks, random ticks, weather and chunk work,
		// which the game's level tick also does, are left out.
		getBlockTicks().tick(gameTime, (pos, block) -> {
			BlockState state = getBlockState(pos);
			if (state.is(block)) state.tick(this, pos, random);
		});
		for (ServerPlayer player : players()) NaturalSpawner.spawnForPlayer(this, player);
		runBlockEvents();
		for (Entity entity : liveEntities()) {
			if (entity.isRemoved() || entity.isPassenger()) continue;
			entity.checkDespawn();
			if (!entity.isRemoved()) tickNonPassenger(entity);
		}
		removeRemovedEntities();
		tickBlockEntities();
		NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTimeLeft, this));
	}

	public void tickNonPassenger(Entity entity) {
		tickOne(entity, entity::tick);
		for (Entity passenger : entity.getPassengers()) tickPassenger(entity, passenger);
	}

	private void tickPassenger(Entity vehicle, Entity passenger) {
		if (passenger.isRemoved() || passenger.getVehicle() != vehicle) {
			passenger.stopRiding();
			return;
		}
		tickOne(passenger, passenger::rideTick);
		for (Entity next : passenger.getPassengers()) tickPassenger(passenger, next);
	}

	private void tickOne(Entity entity, Runnable tick) {
		if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) return;
		if (entity instanceof Player player) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
		tick.run();
		if (entity instanceof Player player) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
		NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
	}

	@Override
	public void blockEvent(BlockPos pos, Block block, int id, int param) {
		blockEvents.add(new BlockEventData(pos.immutable(), block, id, param));
	}

	private void runBlockEvents() {
		while (!blockEvents.isEmpty()) {
			BlockEventData event = blockEvents.iterator().next();
			blockEvents.remove(event);
			BlockState state = getBlockState(event.pos());
			if (state.is(event.block()) && state.triggerEvent(this, event.pos(), event.id(), event.param()))
				for (ServerPlayer player : players()) player.connection.send(new ClientboundBlockEventPacket(event.pos(), event.block(), event.id(), event.param()));
		}
	}

	private record BlockEventData(BlockPos pos, Block block, int id, int param) {
	}

	/** Keeps the points of interest in step with the blocks whose states a POI type matches. */
	@Override
	protected void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
		Optional<Holder<PoiType>> oldType = poiTypeFor(oldState);
		Optional<Holder<PoiType>> newType = poiTypeFor(newState);
		if (Objects.equals(oldType, newType)) return;
		// The change applies at once here, where the game's level queues it to run on the server
		// thread.
		if (oldType.isPresent()) poiManager.remove(pos);
		newType.ifPresent(type -> poiManager.add(pos, type));
	}

	private static Optional<Holder<PoiType>> poiTypeFor(BlockState state) {
		return BuiltInRegistries.POINT_OF_INTEREST_TYPE.holders().filter(holder -> holder.value().is(state)).<Holder<PoiType>>map(holder -> holder).findFirst();
	}

	/** Each player's client hears of the event; its copy of the entity handles it. */
	@Override
	public void broadcastEntityEvent(Entity entity, byte state) {
		// Every player in the level gets it here, where the game sends it only to players tracking
		// the entity, and to the entity itself when that is a player.
		for (ServerPlayer player : players()) player.connection.send(new ClientboundEntityEventPacket(entity, state));
	}

	/** Each player's client is sent the block's state and, where it has one, its block entity's update. */
	@Override
	public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
		BlockEntity blockEntity = getBlockEntity(pos);
		Packet<?> update = blockEntity == null ? null : blockEntity.getUpdatePacket();
		for (ServerPlayer player : players()) {
			// Packets go out at once to every player in the level; the game's level only marks the
			// block changed, and its chunk later sends the batched changes to players who see that
			// chunk.
			player.connection.send(new ClientboundBlockUpdatePacket(pos, getBlockState(pos)));
			if (update != null) player.connection.send(update);
		}
	}

	// Entities

	public void addNewPlayer(ServerPlayer player) {
		addFreshEntity(player);
	}

	public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
		player.remove(reason);
		removeEntity(player);
	}

	public Entity getEntity(UUID uuid) {
		return getEntityByUuid(uuid);
	}

	public Iterable<Entity> getAllEntities() {
		return liveEntities();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<ServerPlayer> players() {
		return (List<ServerPlayer>) super.players();
	}

	public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> predicate) {
		List<ServerPlayer> out = new ArrayList<>();
		for (ServerPlayer player : players()) if (predicate.test(player)) out.add(player);
		return out;
	}

	// Particles are not drawn; the counts say how many players would have been sent them.

	public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
		int sent = 0;
		for (ServerPlayer player : players()) if (sendParticles(player, particle, false, x, y, z, count, xDist, yDist, zDist, speed)) sent++;
		return sent;
	}

	public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
		if (player.level() != this) return false;
		double range = longDistance ? 512.0 : 32.0;
		// Distance is measured from the player's exact position, where the game measures from the
		// centre of the player's block.
		return player.distanceToSqr(x, y, z) < range * range;
	}
}
