// Stand-in for the game's class: only what this mod calls. It holds the built renderers and the camera's orientation.
package net.minecraft.client.renderer.entity;

import java.util.Map;

import org.joml.Quaternionf;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
	private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();
	private EntityRenderer<Entity> noopRenderer;
	private final Quaternionf cameraOrientation = new Quaternionf();

	/** Builds every registered provider's renderer, baking their model layers. */
	public void createRenderers(EntityRendererProvider.Context context) {
		this.noopRenderer = new NoopRenderer<>(context);
		this.renderers = EntityRenderers.createEntityRenderers(context);
	}

	public Map<EntityType<?>, EntityRenderer<?>> getRenderers() {
		return renderers;
	}

	public void prepare(Camera camera) {
		this.cameraOrientation.set(camera.rotation());
	}

	public void overrideCameraOrientation(Quaternionf orientation) {
		cameraOrientation.set(orientation);
	}

	public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTick, PoseStack poseStack,
		MultiBufferSource buffers, int packedLight) {
		poseStack.pushPose();
		// The game also adds the renderer's offset, shadow and flames here; none of these happen
		// in this stub.
		poseStack.translate(x, y, z);
		getRenderer(entity).render(entity, rotationYaw, partialTick, poseStack, buffers, packedLight);
		poseStack.popPose();
	}

	public Quaternionf cameraOrientation() {
		return cameraOrientation;
	}

	/** A type without a registered renderer gets one that draws nothing. */
	@SuppressWarnings("unchecked")
	public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
		// The game picks player renderers by skin model and gives null for unregistered types.
		EntityRenderer<?> renderer = renderers.get(entity.getType());
		return renderer == null ? noopRenderer : (EntityRenderer<? super T>) renderer;
	}
}
