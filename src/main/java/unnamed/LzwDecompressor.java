/*
 * Unpacks LZW strips with the Commons Imaging decompressor.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteOrder;
import org.apache.commons.imaging.mylzw.MyLzwDecompressor;

/**
 * Reads LZW compressed TIFF strips.
 */
public final class LzwDecompressor extends TiffDecompressor {

	@Override
	public Integer[] getSupportedCompressions() {
		return new Integer[] {5};
	}

	@Override
	protected byte[] uncompress(byte[] data, int width, int rows, int size) throws IOException {
		// Uses an 8-bit initial code size, big-endian bit order and the library's TIFF mode flag.
		// The size argument is the expected byte count of the rows.
		return new MyLzwDecompressor(8, ByteOrder.BIG_ENDIAN, true)
				.decompress(new ByteArrayInputStream(data), size);
	}
}
