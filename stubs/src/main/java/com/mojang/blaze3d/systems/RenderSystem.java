// Stand-in for the game's class: only what this mod calls. It keeps the render state values; nothing is drawn.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public class RenderSystem {
	private static final float[] shaderColor = {1, 1, 1, 1};
	private static final ResourceLocation[] shaderTextures = new ResourceLocation[12];
	private static final Matrix4f projectionMatrix = new Matrix4f();
	private static final Matrix4f modelViewMatrix = new Matrix4f();
	private static Supplier<ShaderInstance> shader;
	private static boolean blend;
	private static boolean depthTest;
	private static boolean depthMask = true;
	private static float lineWidth = 1;

	public static void enableBlend() {
		blend = true;
	}

	public static void disableBlend() {
		blend = false;
	}

	public static void defaultBlendFunc() {
	}

	public static void enableDepthTest() {
		depthTest = true;
	}

	public static void disableDepthTest() {
		depthTest = false;
	}

	public static void depthMask(boolean mask) {
		depthMask = mask;
	}

	public static void lineWidth(float width) {
		lineWidth = width;
	}

	public static void setShader(Supplier<ShaderInstance> supplier) {
		shader = supplier;
	}

	public static void setShaderTexture(int slot, ResourceLocation texture) {
		shaderTextures[slot] = texture;
	}

	public static void setShaderColor(float red, float green, float blue, float alpha) {
		shaderColor[0] = red;
		shaderColor[1] = green;
		shaderColor[2] = blue;
		shaderColor[3] = alpha;
	}

	public static float[] getShaderColor() {
		return shaderColor;
	}

	/** The game renderer sets these each frame; the host's renderer may set them too. */
	public static void setProjectionMatrix(Matrix4f matrix) {
		projectionMatrix.set(matrix);
	}

	public static Matrix4f getProjectionMatrix() {
		return projectionMatrix;
	}

	public static Matrix4f getModelViewMatrix() {
		return modelViewMatrix;
	}
}
