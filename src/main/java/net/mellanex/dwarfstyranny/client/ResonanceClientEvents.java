/*
 * Client side of the Resonance effect. While the player has the effect, each 100-tick pulse scans
 * a sphere for ore-tagged blocks, keeps the nearest 80 and plays a chime. For the next 44 ticks,
 * rendering draws a wave travelling outward: each ore lights when the wave reaches it,
 * proportional to distance over 24 ticks, and glows for 20 ticks. The glow is two line boxes, a
 * wide faint echo and a thin bright outline. The tick and render handlers share the static state,
 * and clear resets it whenever the effect or the world is absent.
 */
package net.mellanex.dwarfstyranny.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.Tags;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModMobEffects;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class ResonanceClientEvents
{
	/**
	 * All durations are in game ticks.
	 */
	private static final int PULSE_INTERVAL = 100;
	private static final int PULSE_DURATION = 44;
	private static final int WAVE_TRAVEL_DURATION = 24;
	private static final int ORE_GLOW_DURATION = 20;
	private static final int BASE_RADIUS = 12;
	private static final int MAX_HIGHLIGHTED_ORES = 80;

	private static final List<BlockPos> HIGHLIGHTED_ORES = new ArrayList<>();

	/**
	 * These sentinels mean no pulse yet; wasActive forces the first pulse, because subtracting
	 * Long.MIN_VALUE from the game time would overflow.
	 */
	private static long lastPulseTime = Long.MIN_VALUE;
	private static long pulseEndTime = Long.MIN_VALUE;
	private static int activeRadius = BASE_RADIUS;
	private static boolean wasActive;

	private ResonanceClientEvents() {}

	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post event)
	{
		Minecraft minecraft = Minecraft.getInstance();
		LocalPlayer player = minecraft.player;
		ClientLevel level = minecraft.level;

		if (player == null || level == null || !player.hasEffect(DwarfsTyrannyModMobEffects.RESONANCE))
		{
			clear();
			return;
		}

		long gameTime = level.getGameTime();

		// A pulse starts on activation, every 100 ticks, or when the game time moves backwards
		// past the last pulse.
		if (!wasActive || gameTime - lastPulseTime >= PULSE_INTERVAL || gameTime < lastPulseTime)
		{
			updateHighlightedOres(level, player);

			lastPulseTime = gameTime;
			pulseEndTime = gameTime + PULSE_DURATION;
			wasActive = true;

			player.playSound(
					SoundEvents.AMETHYST_BLOCK_CHIME,
					0.7F,
					0.82F + player.getRandom().nextFloat() * 0.12F
			);
		}

		// The list empties after 44 ticks, so nothing renders for the remaining 56 ticks of the
		// interval.
		if (gameTime >= pulseEndTime)
		{
			HIGHLIGHTED_ORES.clear();
		}
	}

	@SubscribeEvent
	public static void onRenderLevel(RenderLevelStageEvent event)
	{
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES)
		{
			return;
		}

		if (HIGHLIGHTED_ORES.isEmpty())
		{
			return;
		}

		Minecraft minecraft = Minecraft.getInstance();
		LocalPlayer player = minecraft.player;
		ClientLevel level = minecraft.level;
		PoseStack poseStack = event.getPoseStack();

		if (player == null || level == null || poseStack == null)
		{
			clear();
			return;
		}

		if (!player.hasEffect(DwarfsTyrannyModMobEffects.RESONANCE))
		{
			clear();
			return;
		}

		float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
		// Including the partial tick makes remaining, and so the wave, advance smoothly between
		// ticks.
		float remaining = pulseEndTime - level.getGameTime() - partialTick;

		if (remaining <= 0.0F)
		{
			HIGHLIGHTED_ORES.clear();
			return;
		}

		float elapsed = PULSE_DURATION - remaining;
		Vec3 camera = event.getCamera().getPosition();
		Vec3 playerCenter = player.position().add(0.0, player.getBbHeight() * 0.5, 0.0);

		poseStack.pushPose();
		// The boxes are built in world coordinates, so the pose is shifted by the camera position.
		poseStack.translate(-camera.x, -camera.y, -camera.z);

		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		// Depth testing is off so ores show through blocks; the state is restored below after both
		// passes.
		RenderSystem.disableDepthTest();
		RenderSystem.depthMask(false);
		RenderSystem.setShader(GameRenderer::getRendertypeLinesShader);

		renderOuterEcho(poseStack, level, playerCenter, elapsed);
		renderInnerOutline(poseStack, level, playerCenter, elapsed);

		RenderSystem.lineWidth(1.0F);
		RenderSystem.depthMask(true);
		RenderSystem.enableDepthTest();
		RenderSystem.disableBlend();

		poseStack.popPose();
	}

	private static void renderOuterEcho(PoseStack poseStack, ClientLevel level, Vec3 playerCenter, float elapsed)
	{
		RenderSystem.lineWidth(4.0F);

		BufferBuilder buffer = Tesselator.getInstance().begin(
				VertexFormat.Mode.LINES,
				DefaultVertexFormat.POSITION_COLOR_NORMAL
		);

		for (BlockPos pos : HIGHLIGHTED_ORES)
		{
			// Each block is re-checked every frame, so mined ores stop glowing immediately.
			if (!level.getBlockState(pos).is(Tags.Blocks.ORES))
			{
				continue;
			}

			Vec3 oreCenter = Vec3.atCenterOf(pos);
			double distance = oreCenter.distanceTo(playerCenter);
			float age = getOreEchoAge(distance, elapsed);

			if (age < 0.0F || age > ORE_GLOW_DURATION)
			{
				continue;
			}

			float intensity = getGlowIntensity(age);

			if (intensity <= 0.01F)
			{
				continue;
			}

			// Ores at the edge of the radius are dimmed by 25%, so this layer's alpha never
			// exceeds 0.22.
			float distanceFade = 1.0F - Mth.clamp((float) distance / activeRadius, 0.0F, 1.0F) * 0.25F;
			float alpha = intensity * distanceFade * 0.22F;

			double echoProgress = Mth.clamp(age / ORE_GLOW_DURATION, 0.0F, 1.0F);
			// The echo box grows from 0.02 to 0.13 beyond the block as it ages.
			double inflation = 0.020 + echoProgress * 0.110;

			LevelRenderer.renderLineBox(
					poseStack,
					buffer,
					new AABB(pos).inflate(inflation),
					0.12F,
					0.82F,
					0.92F,
					alpha
			);
		}

		// build returns null when no box was added, so nothing is drawn then.
		MeshData mesh = buffer.build();

		if (mesh != null)
		{
			BufferUploader.drawWithShader(mesh);
		}
	}

	private static void renderInnerOutline(PoseStack poseStack, ClientLevel level, Vec3 playerCenter, float elapsed)
	{
		RenderSystem.lineWidth(1.6F);

		BufferBuilder buffer = Tesselator.getInstance().begin(
				VertexFormat.Mode.LINES,
				DefaultVertexFormat.POSITION_COLOR_NORMAL
		);

		for (BlockPos pos : HIGHLIGHTED_ORES)
		{
			if (!level.getBlockState(pos).is(Tags.Blocks.ORES))
			{
				continue;
			}

			Vec3 oreCenter = Vec3.atCenterOf(pos);
			double distance = oreCenter.distanceTo(playerCenter);
			float age = getOreEchoAge(distance, elapsed);

			if (age < 0.0F || age > ORE_GLOW_DURATION)
			{
				continue;
			}

			float intensity = getGlowIntensity(age);

			if (intensity <= 0.01F)
			{
				continue;
			}

			// Shimmer makes the alpha oscillate between 0.76 and 1.0 of its base value.
			float distanceFade = 1.0F - Mth.clamp((float) distance / activeRadius, 0.0F, 1.0F) * 0.18F;
			float shimmer = 0.88F + Mth.sin(age * 0.75F) * 0.12F;
			float alpha = intensity * distanceFade * shimmer * 0.95F;

			double breathing = Mth.sin(age * 0.55F) * 0.0035;

			LevelRenderer.renderLineBox(
					poseStack,
					buffer,
					new AABB(pos).inflate(0.005 + breathing),
					0.42F,
					0.96F,
					1.0F,
					alpha
			);
		}

		MeshData mesh = buffer.build();

		if (mesh != null)
		{
			BufferUploader.drawWithShader(mesh);
		}
	}

	/**
	 * Returns how long ago the wave reached the ore. For example, with radius 12, an ore 6 blocks
	 * away is reached at tick 12, so at elapsed 20 its age is 8. Ores at or past the radius are
	 * reached at tick 24.
	 */
	private static float getOreEchoAge(double distance, float elapsed)
	{
		float distanceProgress = Mth.clamp((float) distance / activeRadius, 0.0F, 1.0F);
		float arrivalTime = distanceProgress * WAVE_TRAVEL_DURATION;

		return elapsed - arrivalTime;
	}

	/**
	 * Rises linearly over the first 2.5 ticks, holds until tick 4, then falls to 0 at tick 20; for
	 * example, age 12 gives 0.5.
	 */
	private static float getGlowIntensity(float age)
	{
		if (age < 0.0F || age > ORE_GLOW_DURATION)
		{
			return 0.0F;
		}

		float appear = Mth.clamp(age / 2.5F, 0.0F, 1.0F);
		float fade = 1.0F - Mth.clamp((age - 4.0F) / 16.0F, 0.0F, 1.0F);

		return appear * fade;
	}

	private static void updateHighlightedOres(ClientLevel level, LocalPlayer player)
	{
		HIGHLIGHTED_ORES.clear();

		int amplifier = Math.max(0, player.getEffect(DwarfsTyrannyModMobEffects.RESONANCE).getAmplifier());
		// Each amplifier level adds 4 blocks, capped at 24; amplifier 2 gives 20, and 3 or more
		// gives 24.
		activeRadius = Math.min(24, BASE_RADIUS + amplifier * 4);

		int radiusSquared = activeRadius * activeRadius;
		BlockPos center = player.blockPosition();
		List<BlockPos> found = new ArrayList<>();

		// Scans the bounding cube and keeps only positions within the sphere. At radius 24 the
		// cube holds 49³ positions.
		for (BlockPos pos : BlockPos.betweenClosed(
				center.offset(-activeRadius, -activeRadius, -activeRadius),
				center.offset(activeRadius, activeRadius, activeRadius)
		))
		{
			if (pos.distSqr(center) > radiusSquared)
			{
				continue;
			}

			if (level.getBlockState(pos).is(Tags.Blocks.ORES))
			{
				// betweenClosed reuses one mutable position, so a copy must be stored.
				found.add(pos.immutable());
			}
		}

		// Sorting nearest first makes the 80-ore cap keep the closest ores.
		found.sort(Comparator.comparingDouble(pos -> pos.distSqr(center)));

		HIGHLIGHTED_ORES.addAll(found.subList(0, Math.min(found.size(), MAX_HIGHLIGHTED_ORES)));
	}

	private static void clear()
	{
		HIGHLIGHTED_ORES.clear();
		lastPulseTime = Long.MIN_VALUE;
		pulseEndTime = Long.MIN_VALUE;
		activeRadius = BASE_RADIUS;
		wasActive = false;
	}
}
