// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.animal;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;

// The game's fish swims in water; the stand-in's is a plain pathfinding mob.
public class TropicalFish extends PathfinderMob {
	public static final List<Variant> COMMON_VARIANTS = List.of(
			new Variant(Pattern.STRIPEY, DyeColor.ORANGE, DyeColor.GRAY),
			new Variant(Pattern.FLOPPER, DyeColor.GRAY, DyeColor.GRAY),
			new Variant(Pattern.FLOPPER, DyeColor.GRAY, DyeColor.BLUE),
			new Variant(Pattern.CLAYFISH, DyeColor.WHITE, DyeColor.GRAY),
			new Variant(Pattern.SUNSTREAK, DyeColor.BLUE, DyeColor.GRAY),
			new Variant(Pattern.KOB, DyeColor.ORANGE, DyeColor.WHITE),
			new Variant(Pattern.SPOTTY, DyeColor.PINK, DyeColor.LIGHT_BLUE),
			new Variant(Pattern.BLOCKFISH, DyeColor.PURPLE, DyeColor.YELLOW),
			new Variant(Pattern.CLAYFISH, DyeColor.WHITE, DyeColor.RED),
			new Variant(Pattern.SPOTTY, DyeColor.WHITE, DyeColor.YELLOW),
			new Variant(Pattern.GLITTER, DyeColor.WHITE, DyeColor.GRAY),
			new Variant(Pattern.CLAYFISH, DyeColor.WHITE, DyeColor.ORANGE),
			new Variant(Pattern.DASHER, DyeColor.CYAN, DyeColor.PINK),
			new Variant(Pattern.BRINELY, DyeColor.LIME, DyeColor.LIGHT_BLUE),
			new Variant(Pattern.BETTY, DyeColor.RED, DyeColor.WHITE),
			new Variant(Pattern.SNOOPER, DyeColor.GRAY, DyeColor.RED),
			new Variant(Pattern.BLOCKFISH, DyeColor.RED, DyeColor.WHITE),
			new Variant(Pattern.FLOPPER, DyeColor.WHITE, DyeColor.YELLOW),
			new Variant(Pattern.KOB, DyeColor.RED, DyeColor.WHITE),
			new Variant(Pattern.SUNSTREAK, DyeColor.GRAY, DyeColor.WHITE),
			new Variant(Pattern.DASHER, DyeColor.CYAN, DyeColor.YELLOW),
			new Variant(Pattern.FLOPPER, DyeColor.YELLOW, DyeColor.YELLOW));

	public TropicalFish(EntityType<? extends TropicalFish> type, Level level) {
		super(type, level);
	}

	// Nothing here draws the fish: the variant in the tag is not kept.
	public void loadFromBucketTag(CompoundTag tag) {
	}

	public static AttributeSupplier.Builder createAttributes() {
		return createMobAttributes().add(Attributes.MAX_HEALTH, 3.0);
	}

	public enum Base {
		SMALL(0),
		LARGE(1);

		final int id;

		Base(int id) {
			this.id = id;
		}
	}

	public enum Pattern {
		KOB(Base.SMALL, 0),
		SUNSTREAK(Base.SMALL, 1),
		SNOOPER(Base.SMALL, 2),
		DASHER(Base.SMALL, 3),
		BRINELY(Base.SMALL, 4),
		SPOTTY(Base.SMALL, 5),
		FLOPPER(Base.LARGE, 0),
		STRIPEY(Base.LARGE, 1),
		GLITTER(Base.LARGE, 2),
		BLOCKFISH(Base.LARGE, 3),
		BETTY(Base.LARGE, 4),
		CLAYFISH(Base.LARGE, 5);

		private final int packedId;

		Pattern(Base base, int id) {
			this.packedId = base.id | id << 8;
		}

		public int getPackedId() {
			return this.packedId;
		}
	}

	public record Variant(Pattern pattern, DyeColor baseColor, DyeColor patternColor) {
		public int getPackedId() {
			return this.pattern.getPackedId() & 0xFFFF | (this.baseColor.getId() & 0xFF) << 16 | (this.patternColor.getId() & 0xFF) << 24;
		}
	}
}
