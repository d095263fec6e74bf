/*
 * Inflates each compressed strip into a buffer of the expected size.
 */
package unnamed;

import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads Deflate (zlib) compressed TIFF strips.
 */
public final class DeflateDecompressor extends TiffDecompressor {

	@Override
	public Integer[] getSupportedCompressions() {
		return new Integer[] {8, 32946};
	}

	@Override
	protected byte[] uncompress(byte[] data, int width, int rows, int size) throws IOException {
		Inflater inflater = new Inflater();
		byte[] out = new byte[size];
		inflater.setInput(data);
		try {
			// Stops when the buffer is full, the stream ends or input runs out; unfilled bytes
			// stay zero.
			for (int n = 0; n < size && !inflater.finished() && !inflater.needsInput(); ) {
				n += inflater.inflate(out, n, size - n);
			}
		} catch (DataFormatException e) {
			throw new IOException(e);
		} finally {
			// Releases the inflater even when the data is malformed.
			inflater.end();
		}
		return out;
	}
}
