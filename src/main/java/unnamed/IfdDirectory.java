package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 * A TIFF Image File Directory: its tags, the strips of its image
 * and the type of image they make (see getImageType).
 */
public final class IfdDirectory {

	private Hashtable entries = new Hashtable();
	private boolean active;
	private int imageWidth;
	private int imageHeight;
	private int bitsPerSample;
	private int samplesPerPixel;
	private int compression;
	private int rowsPerStrip;
	private int imageType;

	public void addEntry(IfdEntry entry) {
		// The map is keyed by tag number, so a later entry with the same tag replaces the earlier
		// one.
		entries.put(Integer.valueOf(entry.getTag()), entry);
	}

	public IfdEntry getEntry(int tag) {
		return (IfdEntry) entries.get(Integer.valueOf(tag));
	}

	// Returns the index-th value of a tag, or def if the tag is missing.
	public int getValue(int tag, int index, int def) {
		IfdEntry entry = getEntry(tag);
		return entry == null ? def : entry.getValue(index);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	// Reads the size, layout and image type from the tags.
	public void prepare() {
		// A missing width or length leaves 0, which validate refuses.
		imageWidth = getValue(256, 0, 0);
		imageHeight = getValue(257, 0, 0);
		bitsPerSample = getValue(258, 0, 1);
		samplesPerPixel = getValue(277, 0, 1);
		compression = getValue(259, 0, 1);
		// RowsPerStrip defaults to the whole image; zero, negative or too large values also mean a
		// single strip.
		rowsPerStrip = getValue(278, 0, imageHeight);
		if (rowsPerStrip <= 0 || rowsPerStrip > imageHeight) {
			rowsPerStrip = imageHeight;
		}
		int photometric = getValue(262, 0, 0);
		boolean eight = bitsPerSample == 8;
		switch (photometric) {
			case 0: // WhiteIsZero
			case 1: // BlackIsZero
				// SampleFormat 3 (IEEE float) takes precedence over the bit depth.
				if (getValue(339, 0, 1) == 3) {
					imageType = 13; // 32-bit float gray
				} else if (bitsPerSample == 1) {
					imageType = photometric == 0 ? 0 : 8;
				} else {
					imageType = bitsPerSample == 4 ? 1 : eight ? 2 : 12;
				}
				break;
			case 2: // RGB, with alpha if an extra sample is one
				// A nonzero ExtraSamples value makes the fourth sample alpha.
				imageType = samplesPerPixel > 3 && getValue(338, 0, 0) != 0 ? 7 : eight ? 4 : 5;
				break;
			case 3: // palette
				imageType = 3;
				break;
			case 5: // CMYK, maybe with extra samples
				imageType = samplesPerPixel > 4 ? (eight ? 10 : 11) : (eight ? 6 : 9);
				break;
			case 6: // YCbCr, which the JPEG decoder turns into RGB
				imageType = compression == 7 ? 4 : -1;
				break;
			default:
				imageType = -1;
		}
	}

	public void validate() throws IOException {
		// Tags 273 and 279 are StripOffsets and StripByteCounts.
		if (imageWidth <= 0 || imageHeight <= 0 || getEntry(273) == null || getEntry(279) == null) {
			throw new IOException("TIFF directory lacks image size or strips.");
		}
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public int getBitsPerSample() {
		return bitsPerSample;
	}

	public int getSamplesPerPixel() {
		return samplesPerPixel;
	}

	public int getCompression() {
		return compression;
	}

	/**
	 * Returns the image type: 0/8 bilevel WhiteIsZero/BlackIsZero, 1/2/12
	 * gray of 4, 8 or other bits, 3 palette, 4/5 RGB (or JPEG YCbCr) of 8 or
	 * other bits, 6/9 CMYK of 8 or other bits, 10/11 the same with extra
	 * samples, 7 RGB with alpha, 13 float gray, -1 unsupported.
	 */
	public int getImageType() {
		return imageType;
	}

	// The palette as 0xRRGGBB colours.
	public int[] getColorMap() {
		// ColorMap holds all the reds, then the greens, then the blues, n of each as 16-bit
		// values, and only the high byte is kept. At 4 bits n is 16, so the green of index 3 sits
		// at 19.
		int n = 1 << bitsPerSample;
		int[] map = new int[n];
		for (int i = 0; i < n; i++) {
			map[i] = (getValue(320, i, 0) >> 8) << 16 |
					(getValue(320, n + i, 0) >> 8) << 8 |
					getValue(320, 2 * n + i, 0) >> 8;
		}
		return map;
	}

	public int getStripCount() {
		// Rounds up: 100 rows at 32 per strip give 4 strips, and the last one holds 4 rows.
		return (imageHeight + rowsPerStrip - 1) / rowsPerStrip;
	}

	/**
	 * Each strip spans the full width.
	 */
	public int getStripLeft(int strip) {
		return 0;
	}

	public int getStripTop(int strip) {
		return strip * rowsPerStrip;
	}

	public int getStripRight(int strip) {
		return imageWidth - 1;
	}

	public int getStripBottom(int strip) {
		// The bottom is inclusive and cut at the image: strip 3 of 32 rows in 100 ends at 99.
		return Math.min((strip + 1) * rowsPerStrip, imageHeight) - 1;
	}

	public int getStripOffset(int strip) {
		// The offset comes back as a signed int, and TiffDecompressor masks it to unsigned.
		return getValue(273, strip, 0);
	}

	public int getStripByteCount(int strip) {
		return getValue(279, strip, 0);
	}

	public static String getCompressionName(int compression) {
		switch (compression) {
			case 1: return "none";
			case 2: return "CCITT modified Huffman";
			case 3: return "CCITT T.4";
			case 4: return "CCITT T.6";
			case 5: return "LZW";
			case 6: return "old-style JPEG";
			case 7: return "JPEG";
			case 8: case 32946: return "Deflate";
			case 32773: return "PackBits";
			default: return "unknown (" + compression + ")";
		}
	}
}
