// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
	public static final TagKey<Block> LEAVES = bind("leaves");
	public static final TagKey<Block> CLIMBABLE = bind("climbable");
	public static final TagKey<Block> FIRE = bind("fire");
	public static final TagKey<Block> CAMPFIRES = bind("campfires");
	public static final TagKey<Block> CANDLES = bind("candles");
	public static final TagKey<Block> CANDLE_CAKES = bind("candle_cakes");
	public static final TagKey<Block> MINEABLE_WITH_AXE = bind("mineable/axe");
	public static final TagKey<Block> MINEABLE_WITH_HOE = bind("mineable/hoe");
	public static final TagKey<Block> MINEABLE_WITH_PICKAXE = bind("mineable/pickaxe");
	public static final TagKey<Block> MINEABLE_WITH_SHOVEL = bind("mineable/shovel");
	public static final TagKey<Block> INCORRECT_FOR_NETHERITE_TOOL = bind("incorrect_for_netherite_tool");
	public static final TagKey<Block> INCORRECT_FOR_DIAMOND_TOOL = bind("incorrect_for_diamond_tool");
	public static final TagKey<Block> INCORRECT_FOR_IRON_TOOL = bind("incorrect_for_iron_tool");
	public static final TagKey<Block> INCORRECT_FOR_STONE_TOOL = bind("incorrect_for_stone_tool");
	public static final TagKey<Block> INCORRECT_FOR_GOLD_TOOL = bind("incorrect_for_gold_tool");
	public static final TagKey<Block> INCORRECT_FOR_WOODEN_TOOL = bind("incorrect_for_wooden_tool");

	private BlockTags() {
	}

	private static TagKey<Block> bind(String name) {
		return create(ResourceLocation.withDefaultNamespace(name));
	}

	public static TagKey<Block> create(ResourceLocation name) {
		return TagKey.create(Registries.BLOCK, name);
	}
}
