/*
 * Four-channel CMYK raster whose RGB view scales each inverted colour by the inverted black, so C
 * 0 with K 0 gives 255.
 */
package unnamed;

/**
 * CMYK image.
 */
public final class CmykImage extends ImageRaster {

	public CmykImage(int width, int height) {
		super(width, height, 4, 32, "CMYK");
	}

	@Override
	public int getRgb(int x, int y) {
		int k = 255 - getSample(x, y, 3);
		int rgb = 0;
		for (int c = 0; c < 3; c++) {
			rgb = rgb << 8 | (255 - getSample(x, y, c)) * k / 255;
		}
		return rgb;
	}
}
