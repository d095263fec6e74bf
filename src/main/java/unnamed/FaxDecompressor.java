/*
 * Picks a CCITT fax decoder for the directory's compression value and returns the strip's
 * uncompressed rows. The T.4 case also reads the directory's option bits to choose between one-
 * and two-dimensional coding and to pass on the fill flag.
 */
package unnamed;

import java.io.IOException;
import org.apache.commons.imaging.formats.tiff.itu_t4.T4AndT6Compression;

/**
 * Reads CCITT modified Huffman, T.4 and T.6 compressed TIFF strips.
 */
public final class FaxDecompressor extends TiffDecompressor {

	@Override
	public Integer[] getSupportedCompressions() {
		return new Integer[] {2, 3, 4};
	}

	@Override
	protected byte[] uncompress(byte[] data, int width, int rows, int size) throws IOException {
		// Tag 292 defaults to 0 when it is absent, which means 1D coding without fill.
		int options = getDirectory().getValue(292, 0, 0);
		boolean fill = (options & 4) != 0;

		switch (getDirectory().getCompression()) {
			case 2:
				return T4AndT6Compression.decompressModifiedHuffman(data, width, rows);
			case 3:
				return (options & 1) != 0
						? T4AndT6Compression.decompressT4_2D(data, width, rows, fill)
						: T4AndT6Compression.decompressT4_1D(data, width, rows, fill);
			// Compression 4 lands here, as does any other value that reaches this switch.
			default:
				return T4AndT6Compression.decompressT6(data, width, rows);
		}
	}
}
