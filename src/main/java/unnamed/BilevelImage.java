package unnamed;

/**
 * Black and white image.
 */
public final class BilevelImage extends ImageRaster {

	/**
	 * Passes 1 and 1 where CmykImage passes 4 and 32.
	 */
	public BilevelImage(int width, int height) {
		super(width, height, 1, 1, "BILEVEL");
	}
}
