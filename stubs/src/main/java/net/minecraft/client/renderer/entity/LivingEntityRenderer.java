// Stand-in for the game's class: only what this mod calls. It poses the model and runs the layers like the game; nothing is drawn.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
	protected M model;
	protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

	public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
		super(context);
		this.model = model;
		this.shadowRadius = shadowRadius;
	}

	public final boolean addLayer(RenderLayer<T, M> layer) {
		return layers.add(layer);
	}

	@Override
	public M getModel() {
		return model;
	}

	@Override
	public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
		// Only the Post event is posted; the game first posts RenderLivingEvent.Pre and skips the
		// entity when that event is cancelled.
		poseStack.pushPose();
		float bodyYaw = lerpDegrees(partialTick, entity.yBodyRotO, entity.yBodyRot);
		float headYaw = lerpDegrees(partialTick, entity.yHeadRotO, entity.yHeadRot) - bodyYaw;
		float headPitch = entity.xRotO + (entity.getXRot() - entity.xRotO) * partialTick;
		float ageInTicks = entity.tickCount + partialTick;
		setupRotations(entity, poseStack, ageInTicks, bodyYaw, partialTick, entity.getScale());
		poseStack.scale(-1.0F, -1.0F, 1.0F);
		scale(entity, poseStack, partialTick);
		poseStack.translate(0.0F, -1.501F, 0.0F);
		float limbSwingAmount = entity.walkAnimation.speed(partialTick);
		float limbSwing = entity.walkAnimation.position(partialTick);
		model.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTick);
		model.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, headYaw, headPitch);
		if (!entity.isInvisible()) {
			model.renderToBuffer(poseStack, buffers.getBuffer(model.renderType(getTextureLocation(entity))), packedLight, getOverlayCoords(entity, 0.0F), -1);
		}
		// Layers run for spectators too here; the game skips them for a spectator.
		for (RenderLayer<T, M> layer : layers) {
			layer.render(poseStack, buffers, packedLight, entity, limbSwing, limbSwingAmount, partialTick, ageInTicks, headYaw, headPitch);
		}
		poseStack.popPose();
		super.render(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
		NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, partialTick, poseStack, buffers));
	}

	private static float lerpDegrees(float delta, float from, float to) {
		float difference = ((to - from) % 360.0F + 540.0F) % 360.0F - 180.0F;
		return from + delta * difference;
	}

	protected void setupRotations(T entity, PoseStack poseStack, float ageInTicks, float bodyYaw, float partialTick, float scale) {
		// Only the body yaw turns the pose; the game also applies the death tilt, sleeping,
		// freezing shake and upside-down names.
		poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - bodyYaw));
	}

	protected void scale(T entity, PoseStack poseStack, float partialTick) {
	}

	public static int getOverlayCoords(LivingEntity entity, float whiteOverlayProgress) {
		return OverlayTexture.pack(OverlayTexture.u(whiteOverlayProgress), OverlayTexture.v(entity.hurtTime > 0 || entity.deathTime > 0));
	}
}
