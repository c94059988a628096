// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The overridable behaviour of a block; the level calls these through the block's states. */
public abstract class BlockBehaviour {
	protected final Properties properties;
	protected final boolean hasCollision;
	protected final float explosionResistance;
	protected final SoundType soundType;

	public BlockBehaviour(Properties properties) {
		this.properties = properties;
		this.hasCollision = properties.hasCollision;
		this.explosionResistance = properties.explosionResistance;
		this.soundType = properties.soundType;
	}

	public MapColor defaultMapColor() {
		return properties.mapColor;
	}

	protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
		return state;
	}

	protected BlockState rotate(BlockState state, Rotation rotation) {
		return state;
	}

	protected BlockState mirror(BlockState state, Mirror mirror) {
		return state;
	}

	protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) {
		return false;
	}

	protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
	}

	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
	}

	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		if (state.hasBlockEntity() && !state.is(newState.getBlock())) level.removeBlockEntity(pos);
	}

	protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
	}

	protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
	}

	protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
		return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
	}

	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
		return InteractionResult.PASS;
	}

	protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
	}

	protected void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
	}

	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.MODEL;
	}

	protected boolean skipRendering(BlockState state, BlockState adjacentState, Direction direction) {
		return false;
	}

	protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
		return !Block.isShapeFullBlock(state.getShape(level, pos)) && state.getFluidState().isEmpty();
	}

	/** Plain: a block lets all light through when sky light passes down it, else none. */
	protected int getLightBlock(BlockState state, BlockGetter level, BlockPos pos) {
		// The game gives 15 only to states that render solid and 1 to other states that stop sky
		// light, so a non-full or fluid-holding block gives 15 here but 1 in the game.
		return state.propagatesSkylightDown(level, pos) ? 0 : 15;
	}

	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return Shapes.block();
	}

	protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return hasCollision ? state.getShape(level, pos, context) : Shapes.empty();
	}

	protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return getCollisionShape(state, level, pos, context);
	}

	protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
		return state.getShape(level, pos);
	}

	protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
		return true;
	}

	protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
		return state.canBeReplaced() && (context.getItemInHand().isEmpty() || !context.getItemInHand().is(state.getBlock().asItem()));
	}

	protected boolean isSignalSource(BlockState state) {
		return false;
	}

	protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
		return 0;
	}

	protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
		return 0;
	}

	protected boolean hasAnalogOutputSignal(BlockState state) {
		return false;
	}

	protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
		return 0;
	}

	protected FluidState getFluidState(BlockState state) {
		return Fluids.EMPTY.defaultFluidState();
	}

	protected void spawnAfterBreak(BlockState state, ServerLevel level, BlockPos pos, ItemStack tool, boolean dropExperience) {
	}

	/** A roll of the block's loot table, data/<namespace>/loot_table/blocks/<path>.json: nothing without one. */
	protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
		if (properties.noLootTable) return new ArrayList<>();
		ResourceLocation table = BuiltInRegistries.BLOCK.getKey(state.getBlock()).withPrefix("blocks/");
		LootTable loot = params.getLevel().registryAccess().registryOrThrow(Registries.LOOT_TABLE).get(table);
		return loot == null ? new ArrayList<>() : loot.getRandomItems(params.withParameter(LootContextParams.BLOCK_STATE, state).create(table));
	}

	public abstract net.minecraft.world.item.Item asItem();

	/** Block settings, built fluently by the mod's block constructors. */
	public static class Properties {
		boolean hasCollision = true;
		boolean canOcclude = true;
		SoundType soundType = SoundType.STONE;
		ToIntFunction<BlockState> lightEmission = state -> 0;
		float explosionResistance;
		float destroyTime;
		boolean requiresCorrectToolForDrops;
		boolean isAir;
		boolean replaceable;
		boolean noLootTable;
		MapColor mapColor = MapColor.NONE;
		StatePredicate isRedstoneConductor = (state, level, pos) -> state.isCollisionShapeFullBlock(level, pos);

		private Properties() {
		}

		public static Properties of() {
			return new Properties();
		}

		public Properties noCollission() {
			hasCollision = false;
			canOcclude = false;
			return this;
		}

		public Properties noOcclusion() {
			canOcclude = false;
			return this;
		}

		public Properties sound(SoundType soundType) {
			this.soundType = soundType;
			return this;
		}

		public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
			this.lightEmission = lightEmission;
			return this;
		}

		public Properties strength(float destroyTime, float explosionResistance) {
			return destroyTime(destroyTime).explosionResistance(explosionResistance);
		}

		public Properties strength(float strength) {
			return strength(strength, strength);
		}

		public Properties instabreak() {
			return strength(0.0F);
		}

		public Properties destroyTime(float destroyTime) {
			this.destroyTime = destroyTime;
			return this;
		}

		public Properties explosionResistance(float explosionResistance) {
			this.explosionResistance = Math.max(0.0F, explosionResistance);
			return this;
		}

		/** The host runs no random ticks. */
		public Properties randomTicks() {
			// The game marks the block's states as randomly ticking so that randomTick gets
			// called; this setting is dropped here, so randomTick never runs.
			return this;
		}

		public Properties noLootTable() {
			noLootTable = true;
			return this;
		}

		public Properties air() {
			isAir = true;
			return this;
		}

		public Properties replaceable() {
			replaceable = true;
			return this;
		}

		public Properties requiresCorrectToolForDrops() {
			requiresCorrectToolForDrops = true;
			return this;
		}

		public Properties mapColor(MapColor mapColor) {
			this.mapColor = mapColor;
			return this;
		}

		/** Nothing here pushes blocks. */
		public Properties pushReaction(PushReaction pushReaction) {
			return this;
		}

		/** No note block plays here. */
		public Properties instrument(NoteBlockInstrument instrument) {
			return this;
		}

		public Properties isRedstoneConductor(StatePredicate predicate) {
			isRedstoneConductor = predicate;
			return this;
		}

		/** Rendering hints: nothing draws here. */
		public Properties hasPostProcess(StatePredicate predicate) {
			return this;
		}

		/**
		 * Also ignored; the game keeps this predicate for the client's emissive lighting.
		 */
		public Properties emissiveRendering(StatePredicate predicate) {
			return this;
		}
	}

	@FunctionalInterface
	public interface StatePredicate {
		boolean test(BlockState state, BlockGetter level, BlockPos pos);
	}

	/** What a state asks of its block; the values that never change are read once. */
	public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
		private final int lightEmission;
		private final boolean isAir;
		private final float destroySpeed;
		private final boolean requiresCorrectToolForDrops;
		private final boolean canOcclude;
		private final boolean replaceable;

		protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
			super(owner, values);
			Properties p = owner.properties;
			this.lightEmission = p.lightEmission.applyAsInt(asState());
			this.isAir = p.isAir;
			this.destroySpeed = p.destroyTime;
			this.requiresCorrectToolForDrops = p.requiresCorrectToolForDrops;
			this.canOcclude = p.canOcclude;
			this.replaceable = p.replaceable;
		}

		protected abstract BlockState asState();

		public Block getBlock() {
			return owner;
		}

		public boolean is(Block block) {
			return owner == block;
		}

		public boolean is(TagKey<Block> tag) {
			return owner.builtInRegistryHolder().is(tag);
		}

		public int getLightEmission() {
			return lightEmission;
		}

		/** A number fixed by the position, for the client's per-block variation. */
		public long getSeed(BlockPos pos) {
			// The game takes this from Mth.getSeed on the coordinates, so the values here differ
			// from the game's for the same position.
			return pos.asLong() * 0x9E3779B97F4A7C15L;
		}

		public boolean isAir() {
			return isAir;
		}

		public boolean canBeReplaced() {
			return replaceable;
		}

		public boolean canBeReplaced(BlockPlaceContext context) {
			return owner.canBeReplaced(asState(), context);
		}

		public boolean canOcclude() {
			return canOcclude;
		}

		public boolean blocksMotion() {
			// The game decides this from the state's solidity and makes exceptions for cobweb and
			// bamboo sapling; here any non-air block with collision blocks motion.
			return !isAir && owner.hasCollision;
		}

		public boolean isSolidRender(BlockGetter level, BlockPos pos) {
			return canOcclude && Block.isShapeFullBlock(owner.getOcclusionShape(asState(), level, pos));
		}

		public boolean propagatesSkylightDown(BlockGetter level, BlockPos pos) {
			return owner.propagatesSkylightDown(asState(), level, pos);
		}

		public int getLightBlock(BlockGetter level, BlockPos pos) {
			return owner.getLightBlock(asState(), level, pos);
		}

		public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
			return owner.properties.isRedstoneConductor.test(asState(), level, pos);
		}

		public float getDestroySpeed(BlockGetter level, BlockPos pos) {
			return destroySpeed;
		}

		public boolean requiresCorrectToolForDrops() {
			return requiresCorrectToolForDrops;
		}

		/** The share of the block a player digs in a tick: its dig speed over the hardness, a third as much without the right tool. */
		public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
			// The game's state passes this call to the block's own getDestroyProgress, so a block
			// can override it there; here the formula runs on the state and any block override is
			// never called.
			float hardness = getDestroySpeed(level, pos);
			if (hardness == -1.0F) return 0.0F;
			return player.getDigSpeed(asState(), pos) / hardness / (player.hasCorrectToolForDrops(asState()) ? 30 : 100);
		}

		public RenderShape getRenderShape() {
			return owner.getRenderShape(asState());
		}

		public boolean hasBlockEntity() {
			return owner instanceof net.minecraft.world.level.block.EntityBlock;
		}

		public FluidState getFluidState() {
			return owner.getFluidState(asState());
		}

		public BlockState rotate(Rotation rotation) {
			return owner.rotate(asState(), rotation);
		}

		/** No block here has a random model offset. */
		public Vec3 getOffset(BlockGetter level, BlockPos pos) {
			return Vec3.ZERO;
		}

		public VoxelShape getShape(BlockGetter level, BlockPos pos) {
			return getShape(level, pos, CollisionContext.empty());
		}

		public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
			return owner.getShape(asState(), level, pos, context);
		}

		public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
			return getCollisionShape(level, pos, CollisionContext.empty());
		}

		public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
			return owner.getCollisionShape(asState(), level, pos, context);
		}

		public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
			return Block.isShapeFullBlock(getCollisionShape(level, pos));
		}

		public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) {
			return Block.isFaceFull(getCollisionShape(level, pos), direction);
		}

		public boolean canSurvive(LevelReader level, BlockPos pos) {
			return owner.canSurvive(asState(), level, pos);
		}

		public BlockState updateShape(Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
			return owner.updateShape(asState(), direction, neighborState, level, pos, neighborPos);
		}

		public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
			owner.neighborChanged(asState(), level, pos, neighborBlock, neighborPos, movedByPiston);
		}

		public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
			owner.onPlace(asState(), level, pos, oldState, movedByPiston);
		}

		public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
			owner.onRemove(asState(), level, pos, newState, movedByPiston);
		}

		public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
			owner.tick(asState(), level, pos, random);
		}

		public void attack(Level level, BlockPos pos, Player player) {
			owner.attack(asState(), level, pos, player);
		}

		public void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
			owner.onProjectileHit(level, state, hit, projectile);
		}

		public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hitResult) {
			return owner.useItemOn(stack, asState(), level, hitResult.getBlockPos(), player, hand, hitResult);
		}

		public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {
			return owner.useWithoutItem(asState(), level, hitResult.getBlockPos(), player, hitResult);
		}

		public boolean triggerEvent(Level level, BlockPos pos, int id, int param) {
			return owner.triggerEvent(asState(), level, pos, id, param);
		}

		public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
			return owner.getSignal(asState(), level, pos, direction);
		}

		public int getDirectSignal(BlockGetter level, BlockPos pos, Direction direction) {
			return owner.getDirectSignal(asState(), level, pos, direction);
		}

		public boolean hasAnalogOutputSignal() {
			return owner.hasAnalogOutputSignal(asState());
		}

		public void spawnAfterBreak(ServerLevel level, BlockPos pos, ItemStack tool, boolean dropExperience) {
			owner.spawnAfterBreak(asState(), level, pos, tool, dropExperience);
		}

		public SoundType getSoundType() {
			// This reads the block's fixed sound type, so a block that overrides getSoundType per
			// state is skipped; the game's version asks the block.
			return owner.soundType;
		}

		public SoundType getSoundType(LevelReader level, BlockPos pos, Entity entity) {
			return owner.getSoundType(asState(), level, pos, entity);
		}

		public boolean onDestroyedByPlayer(Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) {
			return owner.onDestroyedByPlayer(asState(), level, pos, player, willHarvest, fluid);
		}

		public List<ItemStack> getDrops(LootParams.Builder params) {
			return owner.getDrops(asState(), params);
		}
	}
}
