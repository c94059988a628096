// Stand-in for NeoForge's event: the game posts it at each stage of drawing the level; the host draws no frames and never does.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.culling.Frustum;
import net.neoforged.bus.api.Event;

public class RenderLevelStageEvent extends Event {
	private final Stage stage;
	private final PoseStack poseStack;
	private final DeltaTracker partialTick;
	private final Camera camera;
	private final Frustum frustum;

	public RenderLevelStageEvent(Stage stage, PoseStack poseStack, DeltaTracker partialTick, Camera camera, Frustum frustum) {
		this.stage = stage;
		this.poseStack = poseStack;
		this.partialTick = partialTick;
		this.camera = camera;
		this.frustum = frustum;
	}

	public Stage getStage() {
		return stage;
	}

	public PoseStack getPoseStack() {
		return poseStack;
	}

	public DeltaTracker getPartialTick() {
		return partialTick;
	}

	public Camera getCamera() {
		return camera;
	}

	public Frustum getFrustum() {
		return frustum;
	}

	/**
	 * Only three stages exist here; NeoForge's Stage has more, such as AFTER_SKY and
	 * AFTER_WEATHER.
	 */
	public static final class Stage {
		public static final Stage AFTER_ENTITIES = new Stage("after_entities");
		public static final Stage AFTER_BLOCK_ENTITIES = new Stage("after_block_entities");
		public static final Stage AFTER_PARTICLES = new Stage("after_particles");
		private final String name;

		private Stage(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
