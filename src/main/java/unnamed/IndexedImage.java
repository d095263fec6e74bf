package unnamed;

/**
 * Palette image: one index per pixel into a palette of 0xRRGGBB colours.
 */
public final class IndexedImage extends ImageRaster {

	private int[] palette;

	public IndexedImage(int width, int height) {
		super(width, height, 1, 8, "INDEXED");
	}

	public void setPalette(int[] palette) {
		this.palette = palette;
	}

	@Override
	public void putSample(int x, int y, int channel, int value, int bits) {
		// Passing 8 bits stores the index unscaled, so it can address the palette.
		super.putSample(x, y, channel, value, 8);
	}

	@Override
	public int getRgb(int x, int y) {
		// setPalette must have been called first.
		return palette[getSample(x, y, 0)];
	}
}
