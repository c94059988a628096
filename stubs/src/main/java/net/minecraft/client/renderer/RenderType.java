// Stand-in for the game's class: only what this mod calls. Render types are named data; nothing is drawn.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
	private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();
	private final VertexFormat format;
	private final VertexFormat.Mode mode;

	/**
	 * Only name, format and mode are kept; the game also keeps buffer size, both flags and the two
	 * runnables.
	 */
	public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
		boolean sortOnUpload, Runnable setupState, Runnable clearState) {
		super(name);
		this.format = format;
		this.mode = mode;
	}

	public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
		boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
		return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
	}

	private static RenderType named(String name, VertexFormat format, VertexFormat.Mode mode) {
		// Every type here gets buffer size 256, both flags false and an empty state; the game
		// gives each type its own size, flags and shards.
		return TYPES.computeIfAbsent(name, key -> create(key, format, mode, 256, false, false, CompositeState.builder().createCompositeState(false)));
	}

	public static RenderType solid() {
		return named("solid", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
	}

	public static RenderType cutout() {
		return named("cutout", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
	}

	public static RenderType translucent() {
		return named("translucent", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
	}

	public static RenderType lightning() {
		return named("lightning", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS);
	}

	public static RenderType entityCutout(ResourceLocation texture) {
		return named("entity_cutout " + texture, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
	}

	public static RenderType entityCutoutNoCull(ResourceLocation texture) {
		return named("entity_cutout_no_cull " + texture, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
	}

	public static RenderType entityNoOutline(ResourceLocation texture) {
		return named("entity_no_outline " + texture, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
	}

	public static RenderType entityTranslucent(ResourceLocation texture) {
		return named("entity_translucent " + texture, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
	}

	public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
		return entityTranslucentEmissive(texture, true);
	}

	public static RenderType entityTranslucentEmissive(ResourceLocation texture, boolean outline) {
		return named("entity_translucent_emissive " + texture + " " + outline, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
	}

	public static RenderType text(ResourceLocation texture) {
		return named("text " + texture, DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP, VertexFormat.Mode.QUADS);
	}

	public VertexFormat format() {
		return format;
	}

	public VertexFormat.Mode mode() {
		return mode;
	}

	public static final class CompositeRenderType extends RenderType {
		CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
			boolean sortOnUpload, CompositeState state) {
			// Both runnables are empty, so no shard is set up or cleared, unlike the game's
			// composite type.
			super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {});
		}
	}

	/** The states set up for drawing; nothing is drawn, so none is kept. */
	public static final class CompositeState {
		public static CompositeStateBuilder builder() {
			return new CompositeStateBuilder();
		}

		public static class CompositeStateBuilder {
			public CompositeStateBuilder setShaderState(ShaderStateShard state) {
				return this;
			}

			public CompositeStateBuilder setTextureState(TextureStateShard state) {
				return this;
			}

			public CompositeStateBuilder setTransparencyState(TransparencyStateShard state) {
				return this;
			}

			public CompositeStateBuilder setDepthTestState(DepthTestStateShard state) {
				return this;
			}

			public CompositeStateBuilder setCullState(CullStateShard state) {
				return this;
			}

			public CompositeStateBuilder setLightmapState(LightmapStateShard state) {
				return this;
			}

			public CompositeStateBuilder setOverlayState(OverlayStateShard state) {
				return this;
			}

			public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard state) {
				return this;
			}

			public CompositeState createCompositeState(boolean outline) {
				return new CompositeState();
			}
		}
	}
}
