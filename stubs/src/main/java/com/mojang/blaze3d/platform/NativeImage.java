// Stand-in for the game's class: only what this mod calls. An image in memory, pixels as ABGR ints; PNG read with ImageIO.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
	private final int width;
	private final int height;
	private int[] pixels;

	/**
	 * useCalloc is ignored, so pixels always start zeroed, whereas the game with false leaves the
	 * memory uninitialised.
	 */
	public NativeImage(int width, int height, boolean useCalloc) {
		this.width = width;
		this.height = height;
		this.pixels = new int[width * height];
	}

	public static NativeImage read(InputStream stream) throws IOException {
		BufferedImage source = ImageIO.read(stream);
		if (source == null) throw new IOException("Not an image");
		NativeImage image = new NativeImage(source.getWidth(), source.getHeight(), false);
		for (int y = 0; y < image.height; y++) {
			for (int x = 0; x < image.width; x++) {
				int argb = source.getRGB(x, y);
				// ARGB to ABGR: swap red and blue.
				image.pixels[y * image.width + x] = argb & 0xFF00FF00 | (argb >> 16 & 0xFF) | (argb & 0xFF) << 16;
			}
		}
		return image;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getPixelRGBA(int x, int y) {
		return pixels[y * width + x];
	}

	public void setPixelRGBA(int x, int y, int abgr) {
		pixels[y * width + x] = abgr;
	}

	@Override
	public void close() {
		pixels = null;
	}
}
