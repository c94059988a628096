// Stand-in for the game's class: only what this mod calls; no GPU texture exists.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
	protected boolean blur;
	protected boolean mipmap;
	private boolean lastBlur;
	private boolean lastMipmap;

	public void setFilter(boolean blur, boolean mipmap) {
		this.blur = blur;
		this.mipmap = mipmap;
	}

	public void setBlurMipmap(boolean blur, boolean mipmap) {
		lastBlur = this.blur;
		lastMipmap = this.mipmap;
		setFilter(blur, mipmap);
	}

	public void restoreLastBlurMipmap() {
		setFilter(lastBlur, lastMipmap);
	}

	@Override
	public void close() {
	}
}
