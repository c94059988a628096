// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A capability of blocks: providers registered per block and per block entity type answer queries. */
public final class BlockCapability<T, C> {
	private static final Map<ResourceLocation, BlockCapability<?, ?>> BY_NAME = new HashMap<>();

	private final ResourceLocation name;
	private final Class<T> typeClass;
	private final Class<C> contextClass;
	final Map<Block, List<IBlockCapabilityProvider<T, C>>> byBlock = new HashMap<>();
	final Map<BlockEntityType<?>, List<ICapabilityProvider<BlockEntity, C, T>>> byBlockEntity = new HashMap<>();

	private BlockCapability(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
		this.name = name;
		this.typeClass = typeClass;
		this.contextClass = contextClass;
	}

	@SuppressWarnings("unchecked")
	public static <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
		return (BlockCapability<T, C>) BY_NAME.computeIfAbsent(name, n -> new BlockCapability<>(n, typeClass, contextClass));
	}

	public static <T> BlockCapability<T, Direction> createSided(ResourceLocation name, Class<T> typeClass) {
		return create(name, typeClass, Direction.class);
	}

	public ResourceLocation name() {
		return name;
	}

	public Class<T> typeClass() {
		return typeClass;
	}

	public Class<C> contextClass() {
		return contextClass;
	}

	/** Asks the block's providers, then the block entity type's, and returns the first answer. */
	public T getCapability(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
		// A missing state is read from the level even when a block entity is given, whereas
		// NeoForge takes that entity's own state.
		if (state == null) state = level.getBlockState(pos);
		if (blockEntity == null) blockEntity = level.getBlockEntity(pos);
		// NeoForge keeps both kinds of provider in one list per block, asked in registration
		// order; here every block provider is asked first.
		for (IBlockCapabilityProvider<T, C> provider : byBlock.getOrDefault(state.getBlock(), List.of())) {
			T found = provider.getCapability(level, pos, state, blockEntity, context);
			if (found != null) return found;
		}
		if (blockEntity != null)
			for (ICapabilityProvider<BlockEntity, C, T> provider : byBlockEntity.getOrDefault(blockEntity.getType(), List.of())) {
				T found = provider.getCapability(blockEntity, context);
				if (found != null) return found;
			}
		return null;
	}

	void register(Block block, IBlockCapabilityProvider<T, C> provider) {
		byBlock.computeIfAbsent(block, b -> new ArrayList<>()).add(provider);
	}

	void register(BlockEntityType<?> type, ICapabilityProvider<BlockEntity, C, T> provider) {
		byBlockEntity.computeIfAbsent(type, t -> new ArrayList<>()).add(provider);
	}
}
