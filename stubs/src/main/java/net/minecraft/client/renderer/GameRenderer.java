// Stand-in for the game's class: only what this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
	private static final ShaderInstance RENDERTYPE_LINES_SHADER = new ShaderInstance();
	private final Camera mainCamera = new Camera();
	public final ItemInHandRenderer itemInHandRenderer;

	public GameRenderer(ItemInHandRenderer itemInHandRenderer) {
		this.itemInHandRenderer = itemInHandRenderer;
	}

	public Camera getMainCamera() {
		return mainCamera;
	}

	/**
	 * Never null here; the game's is null until shaders load.
	 */
	public static ShaderInstance getRendertypeLinesShader() {
		return RENDERTYPE_LINES_SHADER;
	}
}
