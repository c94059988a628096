/*
 * Handles two entity-tick effects for the skeleton_dwarves entity tag, and for golem moles in the
 * particle case. On the client, during ticks 1–20 of the rise it sprays particles of the ground
 * block around the feet, plus a poof every fourth tick. On the server, in daylight under open sky
 * it may set non-guard skeleton dwarves on fire for eight seconds.
 */
package net.mellanex.dwarfstyranny.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Skeleton-like behaviour for skeleton dwarves: ground debris while rising out of the ground
 * and catching fire in sunlight.
 */
@EventBusSubscriber
public final class SkeletonDwarfVanillaBehavior {
	private static final TagKey<EntityType<?>> SKELETON_DWARVES = TagKey.create(Registries.ENTITY_TYPE,
			ResourceLocation.parse("dwarfs_tyranny:skeleton_dwarves"));

	private SkeletonDwarfVanillaBehavior() {
	}

	@SubscribeEvent
	public static void spawnGroundParticles(EntityTickEvent.Post event) {
		if (!(event.getEntity() instanceof LivingEntity skeleton)
				|| !skeleton.level().isClientSide() || !skeleton.onGround() || skeleton.isInWater())
			return;

		// Golem moles use their spawn animation counter plus one, and other skeleton dwarves use
		// their age, so both share the 1–20 window.
		int animationTick;
		if (skeleton instanceof GolemMoleEntity golem)
			animationTick = golem.getSpawnAnimationTick() + 1;
		else if (skeleton.getType().is(SKELETON_DWARVES))
			animationTick = skeleton.tickCount;
		else
			return;
		if (animationTick < 1 || animationTick > 20)
			return;

		var groundPos = BlockPos.containing(skeleton.getX(), skeleton.getY() - 0.01, skeleton.getZ());
		var ground = skeleton.level().getBlockState(groundPos);
		// Only blocks that render as a model give debris, so air and similar blocks are skipped,
		// as are blocks holding fluid.
		if (ground.getRenderShape() != RenderShape.MODEL || !ground.getFluidState().isEmpty())
			return;

		var random = skeleton.getRandom();
		var debris = new BlockParticleOption(ParticleTypes.BLOCK, ground);
		// Six particles per tick during ticks 1–4, then two per tick until tick 20.
		int count = animationTick <= 4 ? 6 : 2;
		double radius = skeleton.getBbWidth() * 0.65;
		for (int i = 0; i < count; i++) {
			var angle = random.nextDouble() * Math.PI * 2.0;
			// Particles land between 40% and 100% of the radius, which is 0.65 of the entity
			// width, and fly outward along the same angle.
			var spread = radius * (0.4 + random.nextDouble() * 0.6);
			var dx = Math.cos(angle);
			var dz = Math.sin(angle);
			skeleton.level().addParticle(debris, skeleton.getX() + dx * spread,
					skeleton.getY() + 0.05, skeleton.getZ() + dz * spread,
					dx * 0.08, 0.08 + random.nextDouble() * 0.12, dz * 0.08);
		}
		// Fires on ticks 4, 8, 12, 16 and 20.
		if (animationTick % 4 == 0) {
			skeleton.level().addParticle(ParticleTypes.POOF,
					skeleton.getX() + (random.nextDouble() - 0.5) * radius,
					skeleton.getY() + 0.08,
					skeleton.getZ() + (random.nextDouble() - 0.5) * radius, 0.0, 0.025, 0.0);
		}
	}

	@SubscribeEvent
	public static void burnInSunlight(EntityTickEvent.Post event) {
		// Guards are exempt. Water, rain, bubble columns, light of 7 or less, and no sky view all
		// prevent burning.
		if (!(event.getEntity() instanceof LivingEntity skeleton)
				|| skeleton.level().isClientSide() || !skeleton.getType().is(SKELETON_DWARVES)
				|| skeleton instanceof SkeletonDwarfGuardEntity
				|| !skeleton.level().isDay() || skeleton.isInWaterRainOrBubble()
				|| skeleton.level().getMaxLocalRawBrightness(skeleton.blockPosition()) <= 7
				|| !skeleton.level().canSeeSky(skeleton.blockPosition()))
			return;

		float brightness = skeleton.level().getMaxLocalRawBrightness(skeleton.blockPosition()) / 15.0F;
		// At full light the brightness is 1.0, which gives (1.0-0.4)*2 = 1.2, so the chance is
		// 1.2/30 = 4% per tick. At light 8 the chance is about 0.9% per tick.
		if (skeleton.getRandom().nextFloat() * 30.0F < (brightness - 0.4F) * 2.0F)
			skeleton.igniteForSeconds(8.0F);
	}
}
