package unnamed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Reads JPEG compressed TIFF strips, each a JPEG stream that may
 * leave its tables to the JPEGTables tag.
 */
public final class JpegDecompressor extends TiffDecompressor {

	@Override
	public Integer[] getSupportedCompressions() {
		return new Integer[] {7};
	}

	@Override
	protected byte[] uncompress(byte[] data, int width, int rows, int size) throws IOException {
		// Tag 347 is JPEGTables, a JPEG stream holding only tables, from SOI to EOI.
		IfdEntry tables = getDirectory().getEntry(347);
		byte[] stream = data;

		if (tables != null) {
			// the tables without their EOI, then the strip without its SOI
			byte[] t = new byte[tables.getCount()];
			RandomAccessReader in = getDecoder().getInput();
			in.seek(tables.getOffset());
			in.readFully(t);
			// Two bytes are dropped from each part: 100 table bytes and 500 strip bytes make 596
			// in all.
			stream = new byte[t.length + data.length - 4];
			System.arraycopy(t, 0, stream, 0, t.length - 2);
			System.arraycopy(data, 2, stream, t.length - 2, data.length - 2);
		}
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(stream));
		if (image == null) {
			throw new IOException("Unreadable JPEG strip.");
		}
		// Reads width x rows x bands samples as ints and keeps the low byte of each.
		int[] pixels = image.getRaster().getPixels(0, 0, width, rows, (int[]) null);
		byte[] out = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			out[i] = (byte) pixels[i];
		}
		return out;
	}
}
