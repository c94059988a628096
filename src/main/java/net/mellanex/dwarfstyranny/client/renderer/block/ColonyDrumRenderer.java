/*
 * Renders the colony drum from two separately registered half models, which bulge sideways after
 * the latest strike. For every recent strike it also draws a fading, widening ring out from each
 * side. The client event bus calls models so that LEFT and RIGHT are baked as additional models,
 * and calls renderers to bind this renderer to the drum block-entity type. Each frame, render
 * compares the block entity's lastStrike and activeStrikes with the level's game time. It removes
 * strikes older than VIBRATION_TICKS from that list, then draws the halves and rings inside a pose
 * rotated by FACING.
 */
package net.mellanex.dwarfstyranny.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.mellanex.dwarfstyranny.block.ColonyDrumBlock;
import net.mellanex.dwarfstyranny.block.entity.ColonyDrumBlockEntity;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModBlockEntities;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public class ColonyDrumRenderer implements BlockEntityRenderer<ColonyDrumBlockEntity> {
	private static final ModelResourceLocation LEFT = ModelResourceLocation
			.standalone(ResourceLocation.parse("dwarfs_tyranny:block/colony_drum_left"));
	private static final ModelResourceLocation RIGHT = ModelResourceLocation
			.standalone(ResourceLocation.parse("dwarfs_tyranny:block/colony_drum_right"));
	private static final ResourceLocation RING = ResourceLocation.parse("dwarfs_tyranny:textures/block/colony_drum_ring.png");

	/**
	 * Standalone models are baked only if registered here; render looks them up by these same
	 * locations.
	 */
	@SubscribeEvent
	public static void models(ModelEvent.RegisterAdditional event) {
		event.register(LEFT);
		event.register(RIGHT);
	}

	@SubscribeEvent
	public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerBlockEntityRenderer(DwarfsTyrannyModBlockEntities.COLONY_DRUM.get(), ctx -> new ColonyDrumRenderer());
	}

	@Override
	public boolean shouldRenderOffScreen(ColonyDrumBlockEntity blockEntity) {
		return true;
	}

	@Override
	public void render(ColonyDrumBlockEntity drum, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
		// Without a level there is no game time to measure strikes against.
		if (drum.getLevel() == null)
			return;
		// Prunes expired strikes from the block entity's own list, so it keeps only strikes still
		// inside the vibration window.
		drum.activeStrikes.removeIf(strike -> drum.getLevel().getGameTime() - strike >= ColonyDrumBlockEntity.VIBRATION_TICKS);
		double elapsed = drum.getLevel().getGameTime() - drum.lastStrike + partialTick;
		// elapsed counts ticks since lastStrike, including the partial tick; outside [0,
		// VIBRATION_TICKS) the halves are drawn unscaled.
		boolean animating = elapsed >= 0.0 && elapsed < ColonyDrumBlockEntity.VIBRATION_TICKS;
		float progress = animating ? (float) (1.0 - elapsed / ColonyDrumBlockEntity.VIBRATION_TICKS) : 0.0F;
		// bulge oscillates with sin(1.5·elapsed) and is damped linearly by progress, so it stays
		// within ±0.035. Multiplied by 8 below, it stretches each half between 0.72 and 1.28 of
		// its width. It is 0 at the moment of the strike, since sin 0 is 0.
		double bulge = animating ? Math.sin(elapsed * 1.5) * 0.035 * progress : 0.0;

		float rotation = switch (drum.getBlockState().getValue(ColonyDrumBlock.FACING)) {
			case EAST -> -90.0F;
			case SOUTH -> 180.0F;
			case WEST -> 90.0F;
			default -> 0.0F;
		};

		// Rotates about the block's vertical centre line; the rings drawn later in this loop stay
		// inside this rotation.
		pose.pushPose();
		pose.translate(0.5, 0.0, 0.5);
		pose.mulPose(Axis.YP.rotationDegrees(rotation));
		pose.translate(-0.5, 0.0, -0.5);

		Minecraft minecraft = Minecraft.getInstance();
		// side -1 draws the RIGHT model centred at x 0.25, and side 1 draws the LEFT model at
		// 0.75. Because the strike loop runs once per side, each strike yields two rings facing
		// opposite ways.
		for (int side : new int[] { -1, 1 }) {
			pose.pushPose();

			// Stretch each drum half along X around its own center
			double inset = side < 0 ? 0.25 : 0.75;
			pose.translate(inset, 0.0, 0.0);
			pose.scale((float) (1.0 + bulge * 8.0), 1.0F, 1.0F);
			pose.translate(-inset, 0.0, 0.0);
			minecraft.getBlockRenderer().getModelRenderer().renderModel(pose.last(), buffers.getBuffer(RenderType.solid()), drum.getBlockState(),
					minecraft.getModelManager().getModel(side < 0 ? RIGHT : LEFT), 1.0F, 1.0F, 1.0F, light, overlay, ModelData.EMPTY, RenderType.solid());
			pose.popPose();

			// Each ring is a square quad in the Y/Z plane at x, just outside the drum half on this
			// side.
			for (long strike : drum.activeStrikes) {
				double age = drum.getLevel().getGameTime() - strike + partialTick;
				if (age < 0.0 || age >= ColonyDrumBlockEntity.VIBRATION_TICKS)
					continue;
				double normalized = age / ColonyDrumBlockEntity.VIBRATION_TICKS;
				// Half-size grows from 7/16 toward 11/16 block across the window, and the
				// sin(π·normalized) factor makes the wobble zero at both ends. At normalized 0.5
				// the radius is 9, so the base half-size is 0.5625.
				double radius = 7.0 + 4.0 * normalized;
				float height = (float) ((radius / 16.0) + 0.025 * Math.sin(age * 0.85) * Math.sin(Math.PI * normalized));
				double ringBulge = Math.sin(age * 1.5) * 0.035 * (1.0 - normalized);
				// Ring starts 0.385 block from the centre and moves 0.018 further out per tick,
				// plus the current bulge magnitude so it clears the stretched half.
				float offset = (float) (0.385 + age * 0.018 + Math.abs(ringBulge));
				float x = (float) (0.5 + side * offset);
				VertexConsumer ring = buffers.getBuffer(RenderType.entityTranslucentEmissive(RING));
				// Fades linearly: alpha is 255 at the strike and 128 at half the window
				// (Math.round of 127.5).
				int alpha = (int) Math.round(255.0 * (1.0 - normalized));
				vertex(ring, pose, x, 0.5F - height, 0.5F - height, 0.0F, 1.0F, side, alpha);
				vertex(ring, pose, x, 0.5F + height, 0.5F - height, 0.0F, 0.0F, side, alpha);
				vertex(ring, pose, x, 0.5F + height, 0.5F + height, 1.0F, 0.0F, side, alpha);
				vertex(ring, pose, x, 0.5F - height, 0.5F + height, 1.0F, 1.0F, side, alpha);
			}
		}
		pose.popPose();
	}

	/**
	 * White vertex colour keeps the ring texture's own colours, so only alpha differs between
	 * strikes.
	 */
	private static void vertex(VertexConsumer consumer, PoseStack pose, float x, float y, float z, float u, float v, int side, int alpha) {
		// FULL_BRIGHT is full block and sky light, so rings ignore world light. The normal points
		// outward along ±X for each side.
		consumer.addVertex(pose.last().pose(), x, y, z).setColor(255, 255, 255, alpha).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
				.setNormal(pose.last(), side, 0.0F, 0.0F);
	}
}
