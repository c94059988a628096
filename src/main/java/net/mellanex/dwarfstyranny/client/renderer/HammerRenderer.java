/*
 * Draws the thrown hammer entity with a baked projectile model. It moves the model to the middle
 * of the hit box, turns it to the interpolated yaw, and spins it about X at a rate set by
 * tickCount. The base renderer is called afterwards, outside the pushed pose.
 */
package net.mellanex.dwarfstyranny.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.mellanex.dwarfstyranny.client.model.ModelHammerProjectile;
import net.mellanex.dwarfstyranny.entity.HammerEntity;

/**
 * Draws the skeleton blacksmith's thrown hammer, turned to its heading and tumbling end over end.
 */
public class HammerRenderer extends EntityRenderer<HammerEntity> {
	private static final ResourceLocation TEXTURE = ResourceLocation.parse("dwarfs_tyranny:textures/entities/hammer.png");
	/**
	 * Tumble speed in degrees per tick: a full turn every 9 ticks.
	 */
	private static final float SPIN_PER_TICK = 40.0F;
	private final ModelHammerProjectile<HammerEntity> model;

	public HammerRenderer(EntityRendererProvider.Context context) {
		super(context);
		// The model is baked once here from its layer and reused for every hammer.
		this.model = new ModelHammerProjectile<>(context.bakeLayer(ModelHammerProjectile.LAYER_LOCATION));
	}

	@Override
	public void render(HammerEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		poseStack.pushPose();
		// The model is centred on its pivot, so it turns about the middle of the hit box.
		poseStack.translate(0.0F, entity.getBbHeight() / 2.0F, 0.0F);
		// Yaw first, so the tumble axis stays across the flight path.
		poseStack.mulPose(Axis.YP.rotationDegrees(Mth.lerp(partialTicks, entity.yRotO, entity.getYRot())));
		// Adding partialTicks makes the angle smooth between ticks; at tick 4 and half a tick it
		// is 4.5 * 40 = 180 degrees.
		poseStack.mulPose(Axis.XP.rotationDegrees((entity.tickCount + partialTicks) * SPIN_PER_TICK));
		VertexConsumer vertexConsumer = buffer.getBuffer(this.model.renderType(TEXTURE));
		this.model.renderToBuffer(poseStack, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY);
		poseStack.popPose();
		// Called after popPose, so whatever the base renderer draws uses the entity's
		// untransformed pose.
		super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	@Override
	public ResourceLocation getTextureLocation(HammerEntity entity) {
		return TEXTURE;
	}
}
