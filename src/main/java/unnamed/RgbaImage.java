/*
 * Keeps four 8-bit channels per pixel and composites them over white when they are read.
 */
package unnamed;

/**
 * RGB image with alpha, shown over white.
 */
public final class RgbaImage extends ImageRaster {

	public RgbaImage(int width, int height) {
		super(width, height, 4, 32, "RGBA");
	}

	@Override
	public int getRgb(int x, int y) {
		int a = getSample(x, y, 3);
		int rgb = 0;
		for (int c = 0; c < 3; c++) {
			// Blends each channel with white by its alpha. For c=100, a=128: (12800+32385)/255 =
			// 177; a=0 gives 255 and a=255 gives c.
			rgb = rgb << 8 | (getSample(x, y, c) * a + 255 * (255 - a)) / 255;
		}
		return rgb;
	}
}
