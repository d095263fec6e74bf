package unnamed;

/**
 * A decoded image: 8-bit samples, channels of them per pixel, row by row.
 */
public abstract class ImageRaster {

	private final int width;
	private final int height;
	private final int channels;
	private final int bitsPerPixel;
	private final String colorSpace;
	private final byte[] samples;

	protected ImageRaster(int width, int height, int channels, int bitsPerPixel, String colorSpace) {
		this.width = width;
		this.height = height;
		this.channels = channels;
		this.bitsPerPixel = bitsPerPixel;
		this.colorSpace = colorSpace;
		// One byte per sample, whatever bitsPerPixel says.
		samples = new byte[width * height * channels];
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final int getChannelCount() {
		return channels;
	}

	public final int getBitsPerPixel() {
		return bitsPerPixel;
	}

	public final String getColorSpace() {
		return colorSpace;
	}

	// Stores a sample of the given bit depth, scaled to 8 bits.
	public void putSample(int x, int y, int channel, int value, int bits) {
		// Scales to 0..255: a 4-bit 7 becomes 7 * 255 / 15 = 119, and an 8-bit value stays as it
		// is.
		samples[(y * width + x) * channels + channel] = (byte) (value * 255L / ((1L << bits) - 1));
	}

	protected final int getSample(int x, int y, int channel) {
		return samples[(y * width + x) * channels + channel] & 0xFF;
	}

	// Returns the pixel as 0xRRGGBB; a gray level unless overridden.
	public int getRgb(int x, int y) {
		// 0x010101 copies the gray into R, G and B, so 0x80 becomes 0x808080.
		return getSample(x, y, 0) * 0x010101;
	}
}
