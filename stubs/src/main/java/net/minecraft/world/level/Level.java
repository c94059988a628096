// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.ticks.LevelTicks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;
import net.neoforged.neoforge.event.VanillaGameEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * A level held in memory: block states by position (unset positions read as the host's ground
 * layers, counted from the lowest y, and as air above them), block entities, entities by id and
 * UUID, scheduled block ticks, game and day time. The whole level is always loaded.
 */
public abstract class Level implements LevelAccessor, SignalGetter {
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

	public final boolean isClientSide;
	public final RandomSource random = RandomSource.create();
	private final ResourceKey<Level> dimension;
	private final DimensionType dimensionType;
	private final RegistryAccess registryAccess;
	private final GameRules gameRules;
	private final List<BlockState> groundLayers;
	private final Holder<Biome> biome;
	private final WorldBorder worldBorder = new WorldBorder();
	private final LevelTicks<Block> blockTicks = new LevelTicks<>();
	private final Long2ObjectOpenHashMap<BlockState> blocks = new Long2ObjectOpenHashMap<>();
	/** Highest y ever set to a non-air state per column, so sky scans know where to stop. */
	private final Long2IntOpenHashMap columnTops = new Long2IntOpenHashMap();
	private final LongOpenHashSet lightSources = new LongOpenHashSet();
	private final Long2ObjectOpenHashMap<BlockEntity> blockEntities = new Long2ObjectOpenHashMap<>();
	private final List<BlockEntity> freshBlockEntities = new ArrayList<>();
	private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
	private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
	protected final List<Player> players = new ArrayList<>();
	private final Map<MapId, MapItemSavedData> maps = new HashMap<>();
	private DamageSources damageSources;
	protected long gameTime;
	protected long dayTime;

	protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registryAccess, GameRules gameRules, List<BlockState> groundLayers, Holder<Biome> biome, boolean isClientSide) {
		this.dimension = dimension;
		this.biome = biome;
		this.dimensionType = dimensionType;
		this.registryAccess = registryAccess;
		this.gameRules = gameRules;
		this.groundLayers = List.copyOf(groundLayers);
		this.isClientSide = isClientSide;
		this.columnTops.defaultReturnValue(Integer.MIN_VALUE);
	}

	// Identity and time

	public ResourceKey<Level> dimension() {
		return dimension;
	}

	public DimensionType dimensionType() {
		return dimensionType;
	}

	@Override
	public boolean isClientSide() {
		return isClientSide;
	}

	@Override
	public RegistryAccess registryAccess() {
		return registryAccess;
	}

	public GameRules getGameRules() {
		return gameRules;
	}

	@Override
	public RandomSource getRandom() {
		return random;
	}

	@Override
	public long getGameTime() {
		return gameTime;
	}

	public long getDayTime() {
		return dayTime;
	}

	/** Plain, without dusk or weather: the sky is dark (11) from tick 13000 to 23000 of each day, else light (0). */
	@Override
	public int getSkyDarken() {
		long time = Math.floorMod(dayTime, 24000L);
		return time >= 13000 && time < 23000 ? 11 : 0;
	}

	public boolean isDay() {
		return !dimensionType.hasFixedTime() && getSkyDarken() == 0;
	}

	/**
	 * This is always false here. In the game it is true where it rains, the sky is visible from
	 * the position and the biome has rain there.
	 */
	public boolean isRainingAt(BlockPos pos) {
		return false;
	}

	@Override
	public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
		// Inhabited time is always 0 and moon brightness always 1, where the game reads the
		// chunk's inhabited time and the moon phase. Local difficulty here therefore depends only
		// on the difficulty and the day time.
		return new DifficultyInstance(getDifficulty(), getDayTime(), 0L, 1.0F);
	}

	public WorldBorder getWorldBorder() {
		return worldBorder;
	}

	@Override
	public int getHeight() {
		return dimensionType.height();
	}

	@Override
	public int getMinBuildHeight() {
		return dimensionType.minY();
	}

	public abstract RecipeManager getRecipeManager();

	@Override
	public MinecraftServer getServer() {
		return null;
	}

	/** Every position of a level has the one biome the host gave it (a flat world has one). */
	@Override
	public Holder<Biome> getBiome(BlockPos pos) {
		return biome;
	}

	public DamageSources damageSources() {
		if (damageSources == null) damageSources = new DamageSources(registryAccess);
		return damageSources;
	}

	@Override
	public LevelTicks<Block> getBlockTicks() {
		return blockTicks;
	}

	// Blocks

	@Override
	public BlockState getBlockState(BlockPos pos) {
		// Outside the build height this gives plain air, where the game gives void air, so a test
		// for void air never matches here.
		if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
		BlockState state = blocks.get(pos.asLong());
		return state != null ? state : groundAt(pos.getY());
	}

	private BlockState groundAt(int y) {
		int layer = y - getMinBuildHeight();
		return layer < groundLayers.size() ? groundLayers.get(layer) : Blocks.AIR.defaultBlockState();
	}

	@Override
	public FluidState getFluidState(BlockPos pos) {
		return getBlockState(pos).getFluidState();
	}

	public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
		return setBlock(pos, state, Block.UPDATE_ALL);
	}

	/**
	 * Stores the state; the old state's onRemove and the new one's onPlace run (server side), the
	 * block entity is created or kept; then, by the flags, clients are told, neighbours are notified
	 * and neighbour shapes are updated.
	 */
	@Override
	public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
		if (isOutsideBuildHeight(pos)) return false;
		pos = pos.immutable();
		BlockState old = getBlockState(pos);
		if (old == state) return false;
		long key = pos.asLong();
		blocks.put(key, state);
		if (!state.isAir() && pos.getY() > columnTops.get(columnKey(pos))) columnTops.put(columnKey(pos), pos.getY());
		if (state.getLightEmission() > 0) lightSources.add(key);
		else lightSources.remove(key);
		boolean moving = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
		if (!isClientSide) old.onRemove(this, pos, state, moving);
		else if (!old.is(state.getBlock()) && old.hasBlockEntity()) removeBlockEntity(pos);
		if (!getBlockState(pos).is(state.getBlock())) return false;
		if (!isClientSide) state.onPlace(this, pos, old, moving);
		if (state.hasBlockEntity()) {
			BlockEntity blockEntity = getBlockEntity(pos);
			if (blockEntity != null && !blockEntity.getType().isValid(state)) {
				removeBlockEntity(pos);
				blockEntity = null;
			}
			if (blockEntity == null) {
				blockEntity = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
				if (blockEntity != null) setBlockEntity(blockEntity);
			} else {
				blockEntity.setBlockState(state);
			}
		}
		if (getBlockState(pos) == state) {
			if ((flags & Block.UPDATE_CLIENTS) != 0 && (!isClientSide || (flags & Block.UPDATE_INVISIBLE) == 0)) sendBlockUpdated(pos, old, state, flags);
			if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
				blockUpdated(pos, old.getBlock());
				if (!isClientSide && state.hasAnalogOutputSignal()) updateNeighbourForOutputSignal(pos, state.getBlock());
			}
			// The game also runs updateIndirectNeighbourShapes of the old and new states around
			// this step. That is not done here, so blocks that rely on it, such as redstone wire,
			// are not reshaped diagonally.
			if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) updateNeighbourShapes(pos, state, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS), recursionLeft - 1);
			onBlockStateChange(pos, old, state);
		}
		return true;
	}

	private static long columnKey(BlockPos pos) {
		return ChunkPos.asLong(pos.getX(), pos.getZ());
	}

	/** Each neighbour's updateShape sees the new state; a changed neighbour is set (or destroyed when it became air). */
	private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
		for (Direction direction : Direction.values()) {
			BlockPos neighbourPos = pos.relative(direction);
			BlockState neighbour = getBlockState(neighbourPos);
			BlockState updated = neighbour.updateShape(direction.getOpposite(), state, this, neighbourPos, pos);
			if (updated == neighbour) continue;
			if (updated.isAir()) {
				if (!isClientSide) destroyBlock(neighbourPos, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
			} else {
				setBlock(neighbourPos, updated, flags & ~Block.UPDATE_SUPPRESS_DROPS, recursionLeft);
			}
		}
	}

	/** Called after a stored state changed; the server keeps points of interest in step. */
	protected void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
	}

	@Override
	public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
		return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
	}

	@Override
	public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity, int recursionLeft) {
		BlockState state = getBlockState(pos);
		if (state.isAir()) return false;
		FluidState fluid = getFluidState(pos);
		if (dropBlock) Block.dropResources(state, this, pos, state.hasBlockEntity() ? getBlockEntity(pos) : null, entity, ItemStack.EMPTY);
		// Unlike the game, no break-particle level event and no BLOCK_DESTROY game event accompany
		// the break, so no VanillaGameEvent is posted for it.
		return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
	}

	/** Tells clients about a changed block: the server level sends it; a client level has no one to tell. */
	public abstract void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags);

	@Override
	public void blockUpdated(BlockPos pos, Block block) {
		updateNeighborsAt(pos, block);
	}

	public void updateNeighborsAt(BlockPos pos, Block block) {
		for (Direction direction : Direction.values()) neighborChanged(pos.relative(direction), block, pos);
	}

	public void neighborChanged(BlockPos pos, Block neighborBlock, BlockPos neighborPos) {
		if (!isClientSide) getBlockState(pos).handleNeighborChanged(this, pos, neighborBlock, neighborPos, false);
	}

	/** Comparators would read the change; the stand-in has no comparator blocks, so nothing listens. */
	public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
	}

	/** Queues (server) or runs a block event: the block's triggerEvent. */
	public void blockEvent(BlockPos pos, Block block, int id, int param) {
		getBlockState(pos).triggerEvent(this, pos, id, param);
	}

	public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
	}

	// Light: block light spreads from each emitter losing one level per block (walls don't stop it);
	// sky light is full where nothing above blocks light, else none.

	@Override
	public int getBrightness(LightLayer layer, BlockPos pos) {
		if (layer == LightLayer.SKY) return dimensionType.hasSkyLight() && skyVisible(pos) ? 15 : 0;
		int best = 0;
		for (long key : lightSources) {
			BlockPos source = BlockPos.of(key);
			int distance = source.distManhattan(pos);
			if (distance < 15) best = Math.max(best, getBlockState(source).getLightEmission() - distance);
		}
		return Math.max(0, best);
	}

	private boolean skyVisible(BlockPos pos) {
		int top = Math.max(columnTops.get(columnKey(pos)), getMinBuildHeight() + groundLayers.size() - 1);
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(pos.getX(), pos.getY(), pos.getZ());
		for (int y = pos.getY() + 1; y <= top; y++) {
			cursor.setY(y);
			BlockState state = getBlockState(cursor);
			if (!state.isAir() && state.getLightBlock(this, cursor) > 0) return false;
		}
		return true;
	}

	// Block entities

	@Override
	public BlockEntity getBlockEntity(BlockPos pos) {
		return blockEntities.get(pos.asLong());
	}

	public void setBlockEntity(BlockEntity blockEntity) {
		BlockPos pos = blockEntity.getBlockPos();
		if (!getBlockState(pos).hasBlockEntity()) return;
		blockEntity.setLevel(this);
		blockEntity.clearRemoved();
		BlockEntity previous = blockEntities.put(pos.asLong(), blockEntity);
		if (previous != null && previous != blockEntity) previous.setRemoved();
		freshBlockEntities.add(blockEntity);
	}

	public void removeBlockEntity(BlockPos pos) {
		BlockEntity removed = blockEntities.remove(pos.asLong());
		if (removed != null) removed.setRemoved();
	}

	/** Runs onLoad for block entities added since the last call, then each block entity's ticker. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected void tickBlockEntities() {
		List<BlockEntity> fresh = new ArrayList<>(freshBlockEntities);
		freshBlockEntities.clear();
		for (BlockEntity blockEntity : fresh) if (!blockEntity.isRemoved()) blockEntity.onLoad();
		for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
			if (blockEntity.isRemoved()) continue;
			BlockState state = blockEntity.getBlockState();
			if (!(state.getBlock() instanceof EntityBlock entityBlock)) continue;
			BlockEntityTicker ticker = entityBlock.getTicker(this, state, blockEntity.getType());
			if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
		}
	}

	// Entities

	@Override
	public boolean addFreshEntity(Entity entity) {
		// Duplicates are found by id only. An entity whose UUID is already in use is still added
		// and takes over the UUID map entry, where the game refuses to add it.
		if (entity.isRemoved() || entitiesById.containsKey(entity.getId())) return false;
		if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
		entitiesById.put(entity.getId(), entity);
		entitiesByUuid.put(entity.getUUID(), entity);
		if (entity instanceof Player player) players.add(player);
		entity.onAddedToLevel();
		return true;
	}

	/** Takes a removed entity out of the level, posting EntityLeaveLevelEvent. */
	protected void removeEntity(Entity entity) {
		if (entitiesById.remove(entity.getId()) == null) return;
		entitiesByUuid.remove(entity.getUUID());
		if (entity instanceof Player player) players.remove(player);
		NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
		entity.onRemovedFromLevel();
	}

	/** Takes out every entity that was removed (killed, discarded...) since the last call. */
	protected void removeRemovedEntities() {
		for (Entity entity : new ArrayList<>(entitiesById.values())) if (entity.isRemoved()) removeEntity(entity);
	}

	public Entity getEntity(int id) {
		Entity entity = entitiesById.get(id);
		return entity == null || entity.isRemoved() ? null : entity;
	}

	protected Entity getEntityByUuid(UUID uuid) {
		Entity entity = entitiesByUuid.get(uuid);
		return entity == null || entity.isRemoved() ? null : entity;
	}

	/** Every entity in the level that is not removed. */
	protected List<Entity> liveEntities() {
		List<Entity> out = new ArrayList<>();
		for (Entity entity : entitiesById.values()) if (!entity.isRemoved()) out.add(entity);
		return out;
	}

	@Override
	public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
		List<Entity> out = new ArrayList<>();
		for (Entity entity : liveEntities()) {
			if (entity != except && entity.getBoundingBox().intersects(box) && (predicate == null || predicate.test(entity))) out.add(entity);
		}
		return out;
	}

	@Override
	public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> predicate) {
		List<T> out = new ArrayList<>();
		getEntities(test, box, predicate, out, Integer.MAX_VALUE);
		return out;
	}

	public <T extends Entity> void getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> predicate, List<? super T> output, int maxResults) {
		for (Entity entity : liveEntities()) {
			if (output.size() >= maxResults) return;
			T cast = test.tryCast(entity);
			if (cast != null && entity.getBoundingBox().intersects(box) && predicate.test(cast)) output.add(cast);
		}
	}

	@Override
	public List<? extends Player> players() {
		List<Player> out = new ArrayList<>();
		for (Player player : players) if (!player.isRemoved()) out.add(player);
		return out;
	}

	public void broadcastEntityEvent(Entity entity, byte state) {
	}

	// Maps

	/** Maps belong to the world: on a server they are kept in the overworld. */
	private Map<MapId, MapItemSavedData> mapStore() {
		Level owner = getServer() != null ? getServer().overworld() : this;
		return owner.maps;
	}

	public MapItemSavedData getMapData(MapId id) {
		return mapStore().get(id);
	}

	public void setMapData(MapId id, MapItemSavedData data) {
		mapStore().put(id, data);
	}

	public MapId getFreeMapId() {
		// The id is the number of stored maps, so two calls without a setMapData between them give
		// the same id. The game keeps a counter that advances on every call.
		return new MapId(mapStore().size());
	}

	// Effects: sound and particles are not played; the sound events are posted as the game posts them.

	@Override
	public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
		playSound(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
	}

	public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
		playSeededSound(player, x, y, z, BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound), source, volume, pitch, random.nextLong());
	}

	public void playSeededSound(Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch, long seed) {
		// The posted event's result is never read. A handler that cancels it or changes the sound,
		// volume or pitch has no effect here, whereas the game uses those changes.
		NeoForge.EVENT_BUS.post(new PlayLevelSoundEvent.AtPosition(this, new Vec3(x, y, z), sound, source, volume, pitch));
	}

	public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
	}

	@Override
	public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
	}

	@Override
	public void levelEvent(Player player, int type, BlockPos pos, int data) {
	}

	/** Posts VanillaGameEvent; nothing in the stand-in listens for game events beyond that. */
	@Override
	public void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) {
		NeoForge.EVENT_BUS.post(new VanillaGameEvent(this, event, pos, context));
	}

	// Explosions

	/** A mob's explosion breaks blocks when the mobGriefing rule allows it. */
	public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
		Explosion explosion = new Explosion(this, source, x, y, z, radius, gameRules.getBoolean(GameRules.RULE_MOBGRIEFING));
		if (NeoForge.EVENT_BUS.post(new ExplosionEvent.Start(this, explosion)).isCanceled()) return explosion;
		explosion.explode();
		explosion.finalizeExplosion(true);
		return explosion;
	}

	public enum ExplosionInteraction {
		MOB
	}

	public boolean mayInteract(Player player, BlockPos pos) {
		return true;
	}
}
