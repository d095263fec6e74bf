/*
 * Turns one strip into image samples. Callers set the decoder, directory and strip, then call
 * initialize to read the compressed bytes, then decompress. decompress has the subclass undo the
 * compression, unpacks each sample from the padded rows and writes it into the decoder's image at
 * the point relative to the decoder's bounds.
 */
package unnamed;

import java.io.IOException;

/**
 * Decompresses one strip of a TIFF image and stores its samples
 * in the decoder's image.  Subclasses undo one kind of compression.
 */
public abstract class TiffDecompressor {

	private TiffDecoder decoder;
	private IfdDirectory ifd;
	private int strip;
	/**
	 * The compressed strip bytes, filled by initialize; decompress needs them.
	 */
	private byte[] data;

	public void setDecoder(TiffDecoder decoder) {
		this.decoder = decoder;
	}

	public void setDirectory(IfdDirectory ifd) {
		this.ifd = ifd;
	}

	public void setStrip(int strip) {
		this.strip = strip;
	}

	protected final TiffDecoder getDecoder() {
		return decoder;
	}

	protected final IfdDirectory getDirectory() {
		return ifd;
	}

	public abstract Integer[] getSupportedCompressions();

	// Returns the size bytes of the uncompressed rows.
	protected abstract byte[] uncompress(byte[] data, int width, int rows, int size) throws IOException;

	// Reads the compressed bytes of the strip.
	public void initialize() throws IOException {
		RandomAccessReader in = decoder.getInput();
		data = new byte[ifd.getStripByteCount(strip)];
		// The offset is kept as an int, so the mask reads it as unsigned 32 bits.
		in.seek(ifd.getStripOffset(strip) & 0xFFFFFFFFL);
		in.readFully(data);
	}

	public void decompress() throws IOException {
		int width = ifd.getImageWidth();
		int top = ifd.getStripTop(strip);
		int height = ifd.getStripBottom(strip) - top + 1;
		int bits = ifd.getBitsPerSample();
		int spp = ifd.getSamplesPerPixel();
		// Each row is padded to a whole byte. For example, width 10 at 1 bit gives (10+7)/8*8 = 16
		// bits.
		int rowBits = (width * spp * bits + 7) / 8 * 8;
		int max = (int) ((1L << bits) - 1);
		int bytes = bits / 8;
		// When the byte order is 1, multibyte samples are read low byte first.
		boolean intel = decoder.getByteOrder() == 1;
		// Photometric 0 (WhiteIsZero) is flipped to max - v.
		boolean invert = ifd.getValue(262, 0, 0) == 0;
		byte[] rows = uncompress(data, width, height, rowBits / 8 * height);
		ImageRaster image = decoder.getInputImage();
		// Extra samples beyond what the image holds are skipped.
		int channels = Math.min(spp, image.getChannelCount());

		if (image instanceof IndexedImage) {
			((IndexedImage) image).setPalette(ifd.getColorMap());
		}
		// Only rows in both this strip and the bounds are written. They go to positions relative
		// to the bounds' top-left corner.
		for (int y = Math.max(top, decoder.getBoundsTop()); y < Math.min(top + height, decoder.getBoundsBottom() + 1); y++) {
			for (int x = decoder.getBoundsLeft(); x <= decoder.getBoundsRight(); x++) {
				for (int c = 0; c < channels; c++) {
					int bit = (y - top) * rowBits + (x * spp + c) * bits;
					int v = 0;
					if (bits < 8) {
						// Samples under 8 bits sit high bit first in their byte. For bits=4 at bit
						// offset 4, the shift is 0 and the mask is 15.
						v = (rows[bit >> 3] >> (8 - bits - (bit & 7))) & max;
					}
					for (int i = 0; i < bytes; i++) {
						// bytes is 0 for sub-byte samples, so this loop then does nothing. 16-bit
						// values are later scaled to 8 bits by putSample.
						v = v << 8 | rows[(bit >> 3) + (intel ? bytes - 1 - i : i)] & 0xFF;
					}
					image.putSample(x - decoder.getBoundsLeft(), y - decoder.getBoundsTop(), c,
							invert ? max - v : v, bits);
				}
			}
		}
	}
}
