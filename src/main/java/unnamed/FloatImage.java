package unnamed;

/**
 * Gray image of 32-bit float samples, 0 black and 1 white.
 */
public final class FloatImage extends ImageRaster {

	public FloatImage(int width, int height) {
		super(width, height, 1, 32, "GRAY");
	}

	@Override
	public void putSample(int x, int y, int channel, int value, int bits) {
		// The int carries float bits; 0..1 maps to 0..255 and values outside that range are
		// clamped.
		int v = Math.round(Float.intBitsToFloat(value) * 255);
		super.putSample(x, y, channel, Math.max(0, Math.min(255, v)), 8);
	}
}
