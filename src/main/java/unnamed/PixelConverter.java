package unnamed;

import java.nio.ByteBuffer;

/**
 * Turns an ImageRaster into luminances or 24-bit RGB.
 */
public final class PixelConverter {

	private PixelConverter() {
	}

	// One luminance byte per pixel, row by row.
	public static byte[] toLuminances(ImageRaster image) {
		int width = image.getWidth();
		byte[] lum = new byte[width * image.getHeight()];
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < width; x++) {
				int rgb = image.getRgb(x, y);
				// The weights 306, 601 and 117 sum to 1024, so the shift by 10 divides: white
				// gives 255.
				lum[y * width + x] = (byte) ((306 * (rgb >> 16 & 0xFF) + 601 * (rgb >> 8 & 0xFF) + 117 * (rgb & 0xFF)) >> 10);
			}
		}
		return lum;
	}

	// Puts R, G, B bytes per pixel into the buffer, rows stride bytes apart.
	public static void fillRGB24(ImageRaster image, ByteBuffer buffer, int stride) {
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int rgb = image.getRgb(x, y);
				// stride may exceed 3 * width for padded rows, and absolute puts leave the
				// buffer's position unchanged.
				int i = y * stride + 3 * x;
				buffer.put(i, (byte) (rgb >> 16));
				buffer.put(i + 1, (byte) (rgb >> 8));
				buffer.put(i + 2, (byte) rgb);
			}
		}
	}
}
