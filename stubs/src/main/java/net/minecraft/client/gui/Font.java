// Stand-in for the game's class: only what this mod calls. Glyphs share one advance; lines wrap at spaces; drawing puts one quad per glyph into the text buffer.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class Font {
	private static final ResourceLocation GLYPHS = ResourceLocation.withDefaultNamespace("default");
	public final int lineHeight;
	private final int advance;

	public Font(int lineHeight, int advance) {
		this.lineHeight = lineHeight;
		this.advance = advance;
	}

	public int width(String text) {
		return text.codePointCount(0, text.length()) * advance;
	}

	public int width(Component text) {
		return width(text.getString());
	}

	public int width(FormattedCharSequence text) {
		int[] count = {0};
		text.accept((index, style, codePoint) -> {
			count[0]++;
			return true;
		});
		return count[0] * advance;
	}

	public String plainSubstrByWidth(String text, int maxWidth) {
		int chars = Math.max(0, maxWidth / advance);
		return text.codePointCount(0, text.length()) <= chars ? text : text.substring(0, text.offsetByCodePoints(0, chars));
	}

	/** Breaks the text into lines no wider than maxWidth, at spaces where it can. */
	public List<FormattedCharSequence> split(Component text, int maxWidth) {
		List<FormattedCharSequence> lines = new ArrayList<>();
		for (String paragraph : text.getString().split("\n", -1)) {
			StringBuilder line = new StringBuilder();
			for (String word : paragraph.split(" ", -1)) {
				String candidate = line.isEmpty() ? word : line + " " + word;
				if (width(candidate) <= maxWidth || line.isEmpty()) {
					line.setLength(0);
					line.append(candidate);
				} else {
					// Every line gets the style of the root component only, so differently styled
					// sibling parts lose their own style, unlike the game, which keeps each part's
					// style.
					lines.add(FormattedCharSequence.forward(line.toString(), text.getStyle()));
					line.setLength(0);
					line.append(word);
				}
				while (width(line.toString()) > maxWidth && line.length() > 1) {
					String head = plainSubstrByWidth(line.toString(), maxWidth);
					if (head.isEmpty()) head = line.substring(0, 1);
					lines.add(FormattedCharSequence.forward(head, text.getStyle()));
					line.delete(0, head.length());
				}
			}
			lines.add(FormattedCharSequence.forward(line.toString(), text.getStyle()));
		}
		return lines;
	}

	public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose, MultiBufferSource buffers,
		DisplayMode mode, int backgroundColor, int packedLight) {
		glyphs(text.codePoints().filter(c -> c != ' ').count(), x, y, pose, buffers);
		return (int) x + width(text);
	}

	public int drawInBatch(Component text, float x, float y, int color, boolean dropShadow, Matrix4f pose, MultiBufferSource buffers,
		DisplayMode mode, int backgroundColor, int packedLight) {
		return drawInBatch(text.getString(), x, y, color, dropShadow, pose, buffers, mode, backgroundColor, packedLight);
	}

	public int drawInBatch(FormattedCharSequence text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
		MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
		long[] count = {0};
		text.accept((index, style, codePoint) -> {
			if (codePoint != ' ') count[0]++;
			return true;
		});
		glyphs(count[0], x, y, pose, buffers);
		return (int) x + width(text);
	}

	/**
	 * Colour, shadow, display mode, background and light are ignored, and each quad carries only
	 * positions, while the game's font writes coloured, textured, lit glyph quads.
	 */
	private void glyphs(long count, float x, float y, Matrix4f pose, MultiBufferSource buffers) {
		VertexConsumer consumer = buffers.getBuffer(RenderType.text(GLYPHS));
		for (int i = 0; i < count; i++) {
			float left = x + i * advance;
			consumer.addVertex(pose, left, y, 0);
			consumer.addVertex(pose, left, y + lineHeight, 0);
			consumer.addVertex(pose, left + advance, y + lineHeight, 0);
			consumer.addVertex(pose, left + advance, y, 0);
		}
	}

	public enum DisplayMode {
		NORMAL, SEE_THROUGH
	}
}
