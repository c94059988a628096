/*
 * After each living entity renders on the client, draws a camera-facing bubble holding a gem
 * sprite above entities whose type matches DwarfGemRequestSystem.DWARVES. This happens only when
 * the requested id names an existing item that passes the GEMS check and has a particle sprite,
 * and the player is within 16 blocks. STATES remembers, per entity, the shown id and the tick it
 * appeared, so the pop-in replays when the id changes, and any failed check drops the entry. The
 * bubble scales by its pop curve and a small near boost, the gem additionally by its own delayed
 * pop, and both fade in over three ticks.
 */
package net.mellanex.dwarfstyranny.gemrequest;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class DwarfGemRequestClientEvents {
	public static final double MAX_RENDER_DISTANCE = 16.0D;
	/**
	 * From 4 blocks inward the near boost is at its full 1.12; it falls linearly to 1.0 at
	 * MAX_RENDER_DISTANCE.
	 */
	public static final double FULL_NEAR_SCALE_DISTANCE = 4.0D;

	private static final double BUBBLE_HEIGHT_ABOVE_ENTITY = 0.45D;
	/**
	 * Animation timings are measured in ticks.
	 */
	private static final float POP_DURATION = 12.0F;
	private static final float GEM_POP_DELAY = 2.0F;
	private static final float GEM_POP_DURATION = 8.0F;
	private static final float BUBBLE_HALF_SIZE = 0.36F;
	private static final float GEM_HALF_SIZE = 0.155F;
	private static final float GEM_Y_OFFSET = 0.035F;
	/**
	 * Puts the gem quad just in front of the bubble's plane so the two do not z-fight.
	 */
	private static final float GEM_Z_OFFSET = 0.0001F;

	private static final ResourceLocation BUBBLE_TEXTURE = ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "textures/gui/gem_request_bubble.png");
	/**
	 * Weak keys let an entity's state be dropped once the entity is otherwise unreachable.
	 */
	private static final Map<LivingEntity, BubbleState> STATES = new WeakHashMap<>();

	private DwarfGemRequestClientEvents() {
	}

	@SubscribeEvent
	public static void onRenderLiving(RenderLivingEvent.Post<?, ?> event) {
		LivingEntity dwarf = event.getEntity();
		if (!dwarf.getType().is(DwarfGemRequestSystem.DWARVES)) {
			return;
		}

		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.player == null || minecraft.level == null) {
			return;
		}

		String requestedGem = DwarfGemRequestSystem.getRequestedGem(dwarf);
		if (requestedGem.isEmpty()) {
			// Dropping the state makes the pop animation start over the next time a bubble shows.
			STATES.remove(dwarf);
			return;
		}

		double distance = minecraft.player.distanceTo(dwarf);
		if (distance > MAX_RENDER_DISTANCE) {
			STATES.remove(dwarf);
			return;
		}

		ResourceLocation itemId = ResourceLocation.tryParse(requestedGem);
		// tryParse gives null for a malformed id; unknown ids are skipped rather than drawn.
		if (itemId == null || !BuiltInRegistries.ITEM.containsKey(itemId)) {
			STATES.remove(dwarf);
			return;
		}

		ItemStack gemStack = new ItemStack(BuiltInRegistries.ITEM.get(itemId));
		if (!gemStack.is(DwarfGemRequestSystem.GEMS)) {
			STATES.remove(dwarf);
			return;
		}

		ItemRenderer itemRenderer = minecraft.getItemRenderer();
		BakedModel model = itemRenderer.getModel(gemStack, minecraft.level, dwarf, dwarf.getId());
		TextureAtlasSprite gemSprite = model.getParticleIcon(ModelData.EMPTY);
		if (gemSprite == null) {
			STATES.remove(dwarf);
			return;
		}

		BubbleState state = STATES.get(dwarf);
		// Age counts from the tick the current id first showed; a different id starts a fresh
		// state.
		if (state == null || !state.itemId().equals(requestedGem)) {
			state = new BubbleState(requestedGem, dwarf.tickCount);
			STATES.put(dwarf, state);
		}

		// Adding the partial tick keeps motion smooth between ticks: a state started at tick 100,
		// rendered at tick 103 with partial 0.5, has age 3.5.
		float age = (float) (dwarf.tickCount - state.startTick()) + event.getPartialTick();
		float popScale = getPopScale(age);
		float gemPopScale = getGemPopScale(age);
		float nearScale = getNearScale(distance);
		float finalScale = popScale * nearScale;
		// Alpha ramps linearly over three ticks; for example, age 1.5 gives 127.
		int alpha = Mth.clamp((int) (255.0F * Mth.clamp(age / 3.0F, 0.0F, 1.0F)), 0, 255);

		PoseStack poseStack = event.getPoseStack();
		MultiBufferSource bufferSource = event.getMultiBufferSource();

		poseStack.pushPose();
		// The pose is lifted above the bounding box, turned to face the camera and then scaled.
		// The inner push lets the gem scale multiply the bubble scale without affecting anything
		// drawn after it.
		poseStack.translate(0.0D, dwarf.getBbHeight() + BUBBLE_HEIGHT_ABOVE_ENTITY, 0.0D);
		poseStack.mulPose(minecraft.getEntityRenderDispatcher().cameraOrientation());
		poseStack.scale(finalScale, finalScale, finalScale);
		renderBubble(poseStack, bufferSource, alpha);
		poseStack.pushPose();
		poseStack.scale(gemPopScale, gemPopScale, gemPopScale);
		renderGemSprite(poseStack, bufferSource, gemSprite, alpha);
		poseStack.popPose();
		poseStack.popPose();
	}

	/**
	 * Corners run counterclockwise from bottom-left with v = 1 at the bottom, since texture v = 0
	 * is the top row; the quad is drawn at full brightness.
	 */
	private static void renderBubble(PoseStack poseStack, MultiBufferSource bufferSource, int alpha) {
		Matrix4f matrix = poseStack.last().pose();
		VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityTranslucent(BUBBLE_TEXTURE));
		int light = LightTexture.FULL_BRIGHT;

		consumer.addVertex(matrix, -BUBBLE_HALF_SIZE, -BUBBLE_HALF_SIZE, 0.0F)
				.setColor(255, 255, 255, alpha)
				.setUv(0.0F, 1.0F)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(light)
				.setNormal(0.0F, 0.0F, 1.0F);
		consumer.addVertex(matrix, BUBBLE_HALF_SIZE, -BUBBLE_HALF_SIZE, 0.0F)
				.setColor(255, 255, 255, alpha)
				.setUv(1.0F, 1.0F)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(light)
				.setNormal(0.0F, 0.0F, 1.0F);
		consumer.addVertex(matrix, BUBBLE_HALF_SIZE, BUBBLE_HALF_SIZE, 0.0F)
				.setColor(255, 255, 255, alpha)
				.setUv(1.0F, 0.0F)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(light)
				.setNormal(0.0F, 0.0F, 1.0F);
		consumer.addVertex(matrix, -BUBBLE_HALF_SIZE, BUBBLE_HALF_SIZE, 0.0F)
				.setColor(255, 255, 255, alpha)
				.setUv(0.0F, 0.0F)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(light)
				.setNormal(0.0F, 0.0F, 1.0F);
	}

	private static void renderGemSprite(PoseStack poseStack, MultiBufferSource bufferSource, TextureAtlasSprite sprite, int alpha) {
		Matrix4f matrix = poseStack.last().pose();
		// Samples the sprite's own UV rectangle on its atlas, not a standalone texture.
		VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityTranslucent(sprite.atlasLocation()));
		int light = LightTexture.FULL_BRIGHT;
		float left = -GEM_HALF_SIZE;
		float right = GEM_HALF_SIZE;
		// GEM_Y_OFFSET lifts the gem, so it spans -0.12 to 0.19 vertically.
		float bottom = GEM_Y_OFFSET - GEM_HALF_SIZE;
		float top = GEM_Y_OFFSET + GEM_HALF_SIZE;

		consumer.addVertex(matrix, left, bottom, GEM_Z_OFFSET)
				.setColor(255, 255, 255, alpha)
				.setUv(sprite.getU0(), sprite.getV1())
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(light)
				.setNormal(0.0F, 0.0F, 1.0F);
		consumer.addVertex(matrix, right, bottom, GEM_Z_OFFSET)
				.setColor(255, 255, 255, alpha)
				.setUv(sprite.getU1(), sprite.getV1())
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(light)
				.setNormal(0.0F, 0.0F, 1.0F);
		consumer.addVertex(matrix, right, top, GEM_Z_OFFSET)
				.setColor(255, 255, 255, alpha)
				.setUv(sprite.getU1(), sprite.getV0())
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(light)
				.setNormal(0.0F, 0.0F, 1.0F);
		consumer.addVertex(matrix, left, top, GEM_Z_OFFSET)
				.setColor(255, 255, 255, alpha)
				.setUv(sprite.getU0(), sprite.getV0())
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(light)
				.setNormal(0.0F, 0.0F, 1.0F);
	}

	/**
	 * Three smoothed phases: growth from 0.18 to 1.18 by 42% of POP_DURATION, a shrink to 0.96 by
	 * 72%, then 1.0 from age 12 on. At age 6, t = 0.5 gives p of about 0.175 and a scale of about
	 * 1.14.
	 */
	private static float getPopScale(float age) {
		float t = Mth.clamp(age / POP_DURATION, 0.0F, 1.0F);
		if (t < 0.42F) {
			float p = smoothStep(t / 0.42F);
			return Mth.lerp(p, 0.18F, 1.18F);
		}
		if (t < 0.72F) {
			float p = smoothStep((t - 0.42F) / 0.30F);
			return Mth.lerp(p, 1.18F, 0.96F);
		}

		float p = smoothStep((t - 0.72F) / 0.28F);
		return Mth.lerp(p, 0.96F, 1.0F);
	}

	/**
	 * Zero for the first two ticks, then 0.05 to 1.24 over 58% of eight ticks, settling to 1.0 at
	 * age 10.
	 */
	private static float getGemPopScale(float age) {
		float delayedAge = age - GEM_POP_DELAY;
		if (delayedAge <= 0.0F) {
			return 0.0F;
		}

		float t = Mth.clamp(delayedAge / GEM_POP_DURATION, 0.0F, 1.0F);
		if (t < 0.58F) {
			float p = smoothStep(t / 0.58F);
			return Mth.lerp(p, 0.05F, 1.24F);
		}

		float p = smoothStep((t - 0.58F) / 0.42F);
		return Mth.lerp(p, 1.24F, 1.0F);
	}

	/**
	 * Computes 3t^2 - 2t^3 on a clamped input: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with zero slope
	 * at both ends.
	 */
	private static float smoothStep(float value) {
		float t = Mth.clamp(value, 0.0F, 1.0F);
		return t * t * (3.0F - 2.0F * t);
	}

	private static float getNearScale(double distance) {
		double range = MAX_RENDER_DISTANCE - FULL_NEAR_SCALE_DISTANCE;
		// At distance 10, (10 - 4) / 12 = 0.5 gives normalized 0.5 and a scale of 1.06.
		double normalized = 1.0D - Mth.clamp((distance - FULL_NEAR_SCALE_DISTANCE) / range, 0.0D, 1.0D);

		return 1.0F + (float) normalized * 0.12F;
	}

	/**
	 * itemId is the requested string, compared against later requests; startTick is the entity's
	 * tickCount when the bubble first showed.
	 */
	private record BubbleState(String itemId, int startTick) {
	}
}
