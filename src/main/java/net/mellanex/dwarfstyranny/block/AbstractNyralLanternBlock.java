/*
 * Base for the coloured lantern blocks: a full-light, non-occluding lantern whose client animation
 * tick sometimes emits a particle tinted with the block's dye colour. The particle type is one
 * shared static instance that the subscriber method registers under the mod's namespace. The
 * colour is worked out from the registry id on each call, not stored.
 */
package net.mellanex.dwarfstyranny.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * A lantern that sheds slow glowing motes in its colour. The colour comes from the block's id,
 * "<colour>_nyral_lantern", so the colour variants need no code of their own.
 */
@EventBusSubscriber(modid = "dwarfs_tyranny")
public abstract class AbstractNyralLanternBlock extends LanternBlock {
	/**
	 * Shared by every colour; the false argument leaves the particle subject to the client's
	 * normal particle limiter.
	 */
	public static final SimpleParticleType GLOW_PARTICLE = new SimpleParticleType(false);

	protected AbstractNyralLanternBlock() {
		super(BlockBehaviour.Properties.of()
				.sound(SoundType.LANTERN)
				.strength(3.5F)
				.lightLevel(state -> 15)
				.noOcclusion());
	}

	@SubscribeEvent
	public static void registerParticle(RegisterEvent event) {
		// The callback only runs for the particle-type registry, so this single instance is
		// registered once whichever lantern class loads first.
		event.register(Registries.PARTICLE_TYPE, helper -> helper.register(
				ResourceLocation.parse("dwarfs_tyranny:nyral_lantern_glow"), GLOW_PARTICLE));
	}

	/**
	 * The particle reads its colour from the three speed arguments.
	 */
	@Override
	public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
		// Roughly one tick in three emits a mote; the other two return at once.
		if (random.nextInt(3) != 0) return;
		// The dye colour is a packed 0xRRGGBB int that is split into channels below.
		int color = colour().getTextureDiffuseColor();
		// A hanging lantern sits higher in its block.
		double y = pos.getY() + (state.getValue(HANGING) ? 0.45D : 0.3D) + random.nextDouble() * 0.2D;
		// X and Z fall within 0.3 to 0.7 of the block, near its centre. Each channel is scaled to
		// 0..1; for 0xFF8000 the speeds would be 1.0, about 0.502 and 0.0.
		level.addParticle(GLOW_PARTICLE,
				pos.getX() + 0.3D + random.nextDouble() * 0.4D, y, pos.getZ() + 0.3D + random.nextDouble() * 0.4D,
				(color >> 16 & 0xFF) / 255.0D, (color >> 8 & 0xFF) / 255.0D, (color & 0xFF) / 255.0D);
	}

	private DyeColor colour() {
		// For "red_nyral_lantern" the path becomes "red" and gives DyeColor.RED. Any path that
		// does not reduce to a dye name falls back to WHITE.
		return DyeColor.byName(BuiltInRegistries.BLOCK.getKey(this).getPath().replace("_nyral_lantern", ""), DyeColor.WHITE);
	}
}
