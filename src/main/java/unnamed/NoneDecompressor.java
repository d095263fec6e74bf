/*
 * Handles strips stored without compression.
 */
package unnamed;

/**
 * Reads uncompressed TIFF strips.
 */
public final class NoneDecompressor extends TiffDecompressor {

	@Override
	public Integer[] getSupportedCompressions() {
		return new Integer[] {1};
	}

	@Override
	protected byte[] uncompress(byte[] data, int width, int rows, int size) {
		// The strip bytes already are the packed rows.
		return data;
	}
}
