// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.structure;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFileCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure {
	// A structure file: its "type" names the registered structure type whose codec reads the rest.
	public static final Codec<Structure> DIRECT_CODEC = new Codec<>() {
		@Override
		public <T> DataResult<T> encode(Structure input, DynamicOps<T> ops, T prefix) {
			// Encoding always fails here, unlike the game's dispatch codec.
			return DataResult.error(() -> "Structures are not encoded");
		}

		@Override
		public <T> DataResult<Pair<Structure, T>> decode(DynamicOps<T> ops, T input) {
			return ops.getStringMap(input).flatMap(map -> {
				String type = map.containsKey("type") ? ops.getStringValue(map.get("type")).result().orElse("") : "";
				StructureType<?> structureType = BuiltInRegistries.STRUCTURE_TYPE.get(ResourceLocation.tryParse(type));
				if (structureType == null)
					return DataResult.error(() -> "Unknown structure type " + type);
				return structureType.codec().decode(ops, map).map(structure -> Pair.of((Structure) structure, input));
			});
		}
	};
	// A structure named by its id in the structure registry.
	public static final Codec<Holder<Structure>> CODEC = RegistryFileCodec.create(Registries.STRUCTURE, DIRECT_CODEC);

	protected final StructureSettings settings;

	protected Structure(StructureSettings settings) {
		this.settings = settings;
	}

	public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> settingsCodec(RecordCodecBuilder.Instance<S> instance) {
		return StructureSettings.CODEC.forGetter(structure -> structure.settings);
	}

	public HolderSet<Biome> biomes() {
		return settings.biomes();
	}

	// Runs the structure's own search in the chunk and collects its pieces.
	public StructureStart generate(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource, RandomState randomState, StructureTemplateManager structureTemplateManager, long seed, ChunkPos chunkPos, int references, LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
		// Seeds from the seed XOR the packed chunk position, whereas the game seeds a worldgen
		// random with its large-feature seed for the chunk, so random draws differ from the
		// game's.
		GenerationContext context = new GenerationContext(registryAccess, chunkGenerator, biomeSource, randomState, structureTemplateManager, RandomSource.create(seed ^ chunkPos.toLong()), seed, chunkPos, heightAccessor);
		// validBiome is never consulted, whereas the game drops a start whose position lies in a
		// biome the predicate rejects; references is also unused, although the game's start keeps
		// it.
		Optional<GenerationStub> stub = findGenerationPoint(context);
		if (stub.isPresent()) {
			StructureStart start = new StructureStart(stub.get().getPiecesBuilder().build());
			if (start.isValid())
				return start;
		}
		return StructureStart.INVALID_START;
	}

	protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

	public abstract StructureType<?> type();

	// The stand-in reads only the biomes of a structure's settings; generation uses no other setting.
	public record StructureSettings(HolderSet<Biome> biomes) {
		public static final MapCodec<StructureSettings> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
				Biome.LIST_CODEC.fieldOf("biomes").forGetter(StructureSettings::biomes)
		).apply(instance, StructureSettings::new));
	}

	public record GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource, RandomState randomState, StructureTemplateManager structureTemplateManager, RandomSource random, long seed, ChunkPos chunkPos, LevelHeightAccessor heightAccessor) {
	}

	// Where a structure starts, and how its pieces are added.
	public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
		public StructurePiecesBuilder getPiecesBuilder() {
			StructurePiecesBuilder builder = new StructurePiecesBuilder();
			generator.accept(builder);
			return builder;
		}
	}
}
