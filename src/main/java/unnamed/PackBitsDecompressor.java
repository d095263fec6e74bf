/*
 * Unpacks PackBits strips through the Commons Imaging PackBits routine.
 */
package unnamed;

import java.io.IOException;
import org.apache.commons.imaging.common.PackBits;

/**
 * Reads PackBits compressed TIFF strips.
 */
public final class PackBitsDecompressor extends TiffDecompressor {

	@Override
	public Integer[] getSupportedCompressions() {
		return new Integer[] {32773};
	}

	@Override
	protected byte[] uncompress(byte[] data, int width, int rows, int size) throws IOException {
		// size is the byte count expected for the padded rows of the strip.
		return PackBits.decompress(data, size);
	}
}
