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
	private final int bufferSize;

	public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
		boolean sortOnUpload, Runnable setupState, Runnable clearState) {
		super(name, setupState, clearState);
		this.format = format;
		this.mode = mode;
		this.bufferSize = bufferSize;
	}

	public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
		boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
		return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
	}

	private static RenderType named(String name, VertexFormat format, VertexFormat.Mode mode) {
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

	public static RenderType lines() {
		return named("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES);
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

	public int bufferSize() {
		return bufferSize;
	}

	public static final class CompositeRenderType extends RenderType {
		private final CompositeState state;

		CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
			boolean sortOnUpload, CompositeState state) {
			super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {});
			this.state = state;
		}
	}

	public static final class CompositeState {
		private final Map<String, RenderStateShard> states;
		private final boolean outline;

		private CompositeState(Map<String, RenderStateShard> states, boolean outline) {
			this.states = states;
			this.outline = outline;
		}

		public static CompositeStateBuilder builder() {
			return new CompositeStateBuilder();
		}

		public static class CompositeStateBuilder {
			private final Map<String, RenderStateShard> states = new java.util.LinkedHashMap<>();

			public CompositeStateBuilder setShaderState(ShaderStateShard state) {
				states.put("shader", state);
				return this;
			}

			public CompositeStateBuilder setTextureState(TextureStateShard state) {
				states.put("texture", state);
				return this;
			}

			public CompositeStateBuilder setTransparencyState(TransparencyStateShard state) {
				states.put("transparency", state);
				return this;
			}

			public CompositeStateBuilder setDepthTestState(DepthTestStateShard state) {
				states.put("depth_test", state);
				return this;
			}

			public CompositeStateBuilder setCullState(CullStateShard state) {
				states.put("cull", state);
				return this;
			}

			public CompositeStateBuilder setLightmapState(LightmapStateShard state) {
				states.put("lightmap", state);
				return this;
			}

			public CompositeStateBuilder setOverlayState(OverlayStateShard state) {
				states.put("overlay", state);
				return this;
			}

			public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard state) {
				states.put("write_mask", state);
				return this;
			}

			public CompositeState createCompositeState(boolean outline) {
				return new CompositeState(Map.copyOf(states), outline);
			}
		}
	}
}
