// Stand-in for the game's class: only what this mod calls. Nothing is drawn, so no render state is kept.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

/**
 * Each state setter here does nothing, whereas the game's ones change OpenGL state such as
 * blending, depth and the shader.
 */
public class RenderSystem {
	private static final Matrix4f projectionMatrix = new Matrix4f();
	private static final Matrix4f modelViewMatrix = new Matrix4f();

	public static void enableBlend() {
	}

	public static void disableBlend() {
	}

	public static void defaultBlendFunc() {
	}

	public static void enableDepthTest() {
	}

	public static void disableDepthTest() {
	}

	public static void depthMask(boolean mask) {
	}

	public static void lineWidth(float width) {
	}

	public static void setShader(Supplier<ShaderInstance> supplier) {
	}

	public static void setShaderTexture(int slot, ResourceLocation texture) {
	}

	public static void setShaderColor(float red, float green, float blue, float alpha) {
	}

	/** No frame is drawn, so nothing sets the matrices: both stay the identity. */
	public static Matrix4f getProjectionMatrix() {
		return projectionMatrix;
	}

	public static Matrix4f getModelViewMatrix() {
		return modelViewMatrix;
	}
}
