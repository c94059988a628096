// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

/**
 * The vanilla blocks the mod names, and one for each of the axe and the hoe to mine, with their game settings (sounds other
 * than the named types are stone's).
 */
public class Blocks {
	public static final Block AIR = register("air", new AirBlock(Properties.of().replaceable().noCollission().noLootTable().air()));
	public static final Block STONE = register("stone", new Block(stone(1.5F, 6.0F)));
	public static final Block COBBLESTONE = register("cobblestone", new Block(stone(2.0F, 6.0F)));
	public static final Block GRANITE = register("granite", new Block(stone(1.5F, 6.0F)));
	public static final Block DIORITE = register("diorite", new Block(stone(1.5F, 6.0F)));
	public static final Block ANDESITE = register("andesite", new Block(stone(1.5F, 6.0F)));
	public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1.0F, 3600000.0F).noLootTable()));
	public static final Block SANDSTONE = register("sandstone", new Block(stone(0.8F, 0.8F)));
	public static final Block RED_SANDSTONE = register("red_sandstone", new Block(stone(0.8F, 0.8F)));
	public static final Block GOLD_BLOCK = register("gold_block", new Block(Properties.of().requiresCorrectToolForDrops().strength(3.0F, 6.0F).sound(SoundType.METAL)));
	public static final Block REDSTONE_BLOCK = register("redstone_block", new PoweredBlock(Properties.of().requiresCorrectToolForDrops().strength(5.0F, 6.0F)
			.sound(SoundType.METAL).isRedstoneConductor((state, level, pos) -> false)));
	public static final Block OBSIDIAN = register("obsidian", new Block(stone(50.0F, 1200.0F)));
	/**
	 * Torch and wall torch are plain blocks here, so they need no support and never break when it
	 * goes; in the game they are TorchBlock and WallTorchBlock, which drop when the block they
	 * rest on is removed.
	 */
	public static final Block TORCH = register("torch", new Block(Properties.of().noCollission().instabreak().lightLevel(state -> 14)));
	public static final Block WALL_TORCH = register("wall_torch", new Block(Properties.of().noCollission().instabreak().lightLevel(state -> 14)));
	/**
	 * A plain block in this stub; the game's cactus hurts entities that touch it and breaks unless
	 * it stands on sand or cactus with open sides.
	 */
	public static final Block CACTUS = register("cactus", new Block(Properties.of().strength(0.4F)));
	public static final Block NETHERRACK = register("netherrack", new Block(stone(0.4F, 0.4F)));
	public static final Block SOUL_TORCH = register("soul_torch", new Block(Properties.of().noCollission().instabreak().lightLevel(state -> 10)));
	public static final Block SOUL_WALL_TORCH = register("soul_wall_torch", new Block(Properties.of().noCollission().instabreak().lightLevel(state -> 10)));
	public static final Block END_STONE = register("end_stone", new Block(stone(3.0F, 9.0F)));
	/**
	 * A plain block here; the game's magma block hurts entities standing on it.
	 */
	public static final Block MAGMA_BLOCK = register("magma_block", new Block(stone(0.5F, 0.5F).lightLevel(state -> 3)));
	public static final Block CAVE_AIR = register("cave_air", new AirBlock(Properties.of().replaceable().noCollission().noLootTable().air()));
	public static final Block BLACKSTONE = register("blackstone", new Block(stone(1.5F, 6.0F)));
	public static final Block TUFF = register("tuff", new Block(stone(1.5F, 6.0F)));
	public static final Block CALCITE = register("calcite", new Block(stone(0.75F, 0.75F)));
	/**
	 * Never collides here, while in the game powder snow's collision depends on the entity, so one
	 * wearing leather boots can walk on it.
	 */
	public static final Block POWDER_SNOW = register("powder_snow", new Block(Properties.of().strength(0.25F).noCollission()));
	public static final Block DRIPSTONE_BLOCK = register("dripstone_block", new Block(stone(1.5F, 1.0F)));
	public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().replaceable().noCollission().strength(100.0F).noLootTable()));
	public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Properties.of().replaceable().noCollission().strength(100.0F).noLootTable().lightLevel(state -> 15)));
	public static final Block DEEPSLATE = register("deepslate", new RotatedPillarBlock(stone(3.0F, 6.0F).sound(SoundType.DEEPSLATE)));
	public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD)));
	/**
	 * A plain pillar; the game's hay block also cuts the fall damage taken on it.
	 */
	public static final Block HAY_BLOCK = register("hay_block", new RotatedPillarBlock(Properties.of().strength(0.5F)));

	private static BlockBehaviour.Properties stone(float destroyTime, float explosionResistance) {
		return Properties.of().requiresCorrectToolForDrops().strength(destroyTime, explosionResistance);
	}

	private static Block register(String id, Block block) {
		return Registry.register(BuiltInRegistries.BLOCK, id, block);
	}
}
