// Stand-in for the game's class: only what this mod calls; no GPU texture exists, so no filter is kept.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
	public void setFilter(boolean blur, boolean mipmap) {
	}

	public void setBlurMipmap(boolean blur, boolean mipmap) {
	}

	public void restoreLastBlurMipmap() {
	}

	@Override
	public void close() {
	}
}
