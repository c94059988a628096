// Stand-in for the game's class: only what the host reads from data (the stand-in generates no world).
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** An ore vein: the blocks it replaces and with what, its size, and the chance that a block of it touching air is left out. */
public record OreConfiguration(List<TargetBlockState> targets, int size, float discardChanceOnAirExposure) {
	public static final Codec<OreConfiguration> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			TargetBlockState.CODEC.listOf().fieldOf("targets").forGetter(OreConfiguration::targets),
			Codec.intRange(0, 64).fieldOf("size").forGetter(OreConfiguration::size),
			Codec.floatRange(0.0F, 1.0F).fieldOf("discard_chance_on_air_exposure").forGetter(OreConfiguration::discardChanceOnAirExposure)
	).apply(instance, OreConfiguration::new));

	/**
	 * The blocks of a tag (the rule the shipped files use: {"predicate_type": "minecraft:tag_match", "tag": ...}) replaced by a
	 * block's default state ({"Name": ...}).
	 */
	public record TargetBlockState(TagKey<Block> target, BlockState state) {
		/**
		 * Only tag_match rules decode; the game accepts every rule test type through its rule test
		 * registry.
		 */
		private static final Codec<TagKey<Block>> TAG_MATCH = RecordCodecBuilder.create(instance -> instance.group(
				Codec.STRING.validate(type -> type.equals("minecraft:tag_match") ? DataResult.success(type) : DataResult.error(() -> "Unknown rule test " + type))
						.fieldOf("predicate_type").forGetter(tag -> "minecraft:tag_match"),
				Codec.STRING.xmap(id -> TagKey.create(Registries.BLOCK, ResourceLocation.parse(id)), tag -> tag.location().toString()).fieldOf("tag").forGetter(tag -> tag)
		).apply(instance, (type, tag) -> tag));
		/**
		 * Reads only the block's Name and yields its default state, so any Properties are ignored
		 * and are never written back; the game's block state codec applies them.
		 */
		static final Codec<TargetBlockState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				TAG_MATCH.fieldOf("target").forGetter(TargetBlockState::target),
				BuiltInRegistries.BLOCK.byNameCodec().fieldOf("Name").codec().xmap(Block::defaultBlockState, BlockState::getBlock).fieldOf("state").forGetter(TargetBlockState::state)
		).apply(instance, TargetBlockState::new));
	}
}
