/*
 * Holds one 8-bit gray channel per pixel and relies on ImageRaster's default scaling and gray
 * getRgb.
 */
package unnamed;

/**
 * Gray image.
 */
public final class GrayscaleImage extends ImageRaster {

	public GrayscaleImage(int width, int height) {
		super(width, height, 1, 8, "GRAY");
	}
}
