package unnamed;

/**
 *
 *  Represents a 2D matrix of bits with optional 2x scaling
 */
public final class ScaledBitMatrix extends BitArray implements LineWalker.Sampler {
	
	private int width;
	private int height;
	private boolean scaleMode;

	public ScaledBitMatrix(int width, int height) {
		super(width * height);
		this.width = width;
		this.height = height;
	}

	public final int getWidth() {
		return scaleMode ? width << 1 : width;
	}

	public final int getHeight() {
		return scaleMode ? height << 1 : height;
	}

	public final void enableScaling() {
		scaleMode = true;
	}

	/**
	 * In scale mode coordinates are halved, so each source pixel reads as a 2 by 2 block.
	 */
	@Override
	public final boolean isDark(int x, int y) {
		if(scaleMode) {
			x >>= 1;
			y >>= 1;			
		}

		// Direct access
		if (x < 0 || x >= width) {
			throw new ArrayIndexOutOfBoundsException("Bmx");
		}

		return super.getBit(x + (y * width));
	}

	/**
	 * Returns the alternating run lengths of one row, or of one column when column is true.
	 * Runs are counted on unscaled data and doubled in scale mode.
	 */
	public final int [] getRunLengths(int idx, boolean column) {
		int offset;
		int limit;
		int stride;

		if(scaleMode) {
			idx >>= 1; // Adjust index
		}

		if(column) {
			limit = (width * height) + idx;
			stride = width;
			offset = idx;
		} else {
			offset = idx * width;
			limit = offset + width;
			stride = 1;
		}

		boolean current = super.getBit(offset);
		int parts = 1;

		for(int i = offset + stride; i < limit; i += stride) {
			if(super.getBit(i) != current) {
				parts++;
				current = !current;
			}
		}

		int [] result = new int[parts];
		int strip = 0;

		// The runs are filled backward from the end, so the array can be sized by the first
		// counting pass.
		do {
			limit -= stride;

			if(super.getBit(limit) != current) {
				parts--;
				result[parts] = strip;
				strip = 1;
				current = !current;
			} else {
				strip++;
			}
		} while(limit != offset);

		result[--parts] = strip;

		if(scaleMode) {
			// Adjust resulting run lengths
			for(limit = 0; limit < result.length; limit++) {
				result[limit] <<= 1;
			}
		}

		return result;
	}

	@Override
	public final boolean getBit(int offset) {
		// No direct reading on scaled matrix
		if(scaleMode) {
			throw new RuntimeException("Can't do while in scale mode");
		}

		return super.getBit(offset);
	}

	@Override
	public final void setBit(int offset) {
		if(scaleMode) {
			throw new RuntimeException("Can't do while in scale mode");
		}

		super.setBit(offset);
	}

}
