// Stand-in for the game's class: only what this mod calls. The render states are named data; nothing is drawn.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
	protected static final ShaderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_SHADER = new ShaderStateShard("rendertype_entity_translucent");
	protected static final ShaderStateShard RENDERTYPE_LIGHTNING_SHADER = new ShaderStateShard("rendertype_lightning");
	protected static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency");
	protected static final TransparencyStateShard LIGHTNING_TRANSPARENCY = new TransparencyStateShard("lightning_transparency");
	protected static final DepthTestStateShard LEQUAL_DEPTH_TEST = new DepthTestStateShard("<=");
	protected static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard(true, false);
	protected static final CullStateShard CULL = new CullStateShard(true);
	protected static final CullStateShard NO_CULL = new CullStateShard(false);
	protected static final LightmapStateShard LIGHTMAP = new LightmapStateShard(true);
	protected static final OverlayStateShard OVERLAY = new OverlayStateShard(true);

	protected final String name;

	public RenderStateShard(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	protected static class ShaderStateShard extends RenderStateShard {
		public ShaderStateShard(String name) {
			super(name);
		}
	}

	protected static class TransparencyStateShard extends RenderStateShard {
		public TransparencyStateShard(String name) {
			super(name);
		}
	}

	protected static class DepthTestStateShard extends RenderStateShard {
		public DepthTestStateShard(String function) {
			super("depth_test " + function);
		}
	}

	protected static class WriteMaskStateShard extends RenderStateShard {
		public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
			super("write_mask " + writeColor + " " + writeDepth);
		}
	}

	protected static class CullStateShard extends RenderStateShard {
		public CullStateShard(boolean cull) {
			super("cull " + cull);
		}
	}

	protected static class LightmapStateShard extends RenderStateShard {
		public LightmapStateShard(boolean lightmap) {
			super("lightmap " + lightmap);
		}
	}

	protected static class OverlayStateShard extends RenderStateShard {
		public OverlayStateShard(boolean overlay) {
			super("overlay " + overlay);
		}
	}

	protected static class TextureStateShard extends RenderStateShard {
		/**
		 * blur and mipmap are ignored; the game's shard sets them as the texture's filtering.
		 */
		public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
			super("texture " + texture);
		}
	}
}
