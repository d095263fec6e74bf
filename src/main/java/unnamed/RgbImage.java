package unnamed;

/**
 * RGB image; samples beyond the first three are kept but not shown.
 */
public final class RgbImage extends ImageRaster {

	public RgbImage(int width, int height, int samplesPerPixel) {
		// The channel count follows samplesPerPixel, which must be at least 3 for getRgb.
		super(width, height, samplesPerPixel, 8 * samplesPerPixel, "RGB");
	}

	@Override
	public int getRgb(int x, int y) {
		return getSample(x, y, 0) << 16 | getSample(x, y, 1) << 8 | getSample(x, y, 2);
	}
}
