package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Decodes TIFF images.  This is essentially a TIFF parser
 * which takes any compressed image chunks and feeds them
 * into a decoder, depending on the TIFF compression scheme.
 * Wraps decoded pixels with an appropriate ImageRaster.
 */
public final class TiffDecoder extends ImageDecoder {

	// 1 for Intel (little-endian), 0 for Motorola (big-endian)
	private int byteOrder;
	private int nextIfdOffset;
	/**
	 * Maps a compression code to a decompressor class. A later registration for the same code
	 * replaces an earlier one, so the order of the static block matters.
	 */
	private static Hashtable decoders = new Hashtable();

	static {
		registerDecoder(PackBitsDecompressor.class);
		registerDecoder(LzwDecompressor.class);
		registerDecoder(DeflateDecompressor.class);
		registerDecoder(JpegDecompressor.class);
		registerDecoder(NoneDecompressor.class);
		registerDecoder(FaxDecompressor.class);
	}

	// For Motorola byte order, moves a BYTE or SHORT value kept
	// in an entry's value field down into the low bits.
	private int orderValue(int value, int type) {
		// Intel values already sit in the low bits. For Motorola, the first bytes of the field
		// arrive in the high bits.
		if (byteOrder != 0) {
			return value;
		}
		if (type == 1) {
			value = value >>> 24;
		} else if (type == 3) {
			// This equals value >>> 16. For example, field bytes 01 02 00 00 read as 0x01020000
			// become 0x0102.
			int v1 = (value >> 16) & 0xFF;
			int v2 = value >>> 24;
			value = (v2 << 8) | v1;
		}
		return value;
	}

	private static TiffDecompressor createDecoder(TiffDecoder dec,
			IfdDirectory ifd,
			int scanline)
					throws IOException {

		Integer key = new Integer(ifd.getCompression());
		Class decoderClass = (Class) decoders.get(key);

		if (decoderClass == null) {
			throw new IOException("Could not create decoder for compression: " +
					IfdDirectory.getCompressionName(key.intValue()));
		}

		try {
			// the constructor should not take any arguments
			Object object = decoderClass.newInstance();
			if (!(object instanceof TiffDecompressor)) {
				throw new IOException("Could not create decoder " +
						"for this compression type.");
			}
			TiffDecompressor decoder = (TiffDecompressor) object;

			// The decoder, strip and directory must all be set before initialize() runs.
			decoder.setDecoder(dec);
			decoder.setStrip(scanline);
			decoder.setDirectory(ifd);

			try {
				decoder.initialize();
			} catch (IOException e) {
				throw new IOException("Unable to initialize decoder: " +
						e.toString());
			}

			return decoder;
		} catch (Exception e) {
			throw new IOException("Could not create decoder " +
					"for this compression type.", e);
		}

	}

	/**
	 * Returns the byte order: 1 for Intel, 0 for Motorola.
	 * @return  the byte order
	 */
	public final int getByteOrder() {
		return byteOrder;
	}

	private void decodeImage(IfdDirectory ifd) throws IOException {

		int imageWidth = ifd.getImageWidth();
		int imageHeight = ifd.getImageHeight();

		// Bounds are inclusive, so by default they cover the whole image.
		if (!hasBounds()) {
			setBounds(0, 0,
					imageWidth - 1,
					imageHeight - 1);
		}

		ImageRaster inputImage = getInputImage();
		if (inputImage != null) {
			// A caller-supplied raster must match the bounds size exactly.
			if (inputImage.getWidth() != getBoundsWidth()) {
				throw new IOException("Specified input image " +
						"must have width equal to " +
						"getBoundsWidth().");
			}
			if (inputImage.getHeight() != getBoundsHeight()) {
				throw new IOException("Specified input image " +
						"must have height equal to " +
						"getBoundsHeight().");
			}
		}

		int boundsWidth = getBoundsWidth();
		int boundsHeight = getBoundsHeight();

		inputImage = getInputImage();

		if (inputImage == null) {
			// Unknown image types fail here, before any strip is read.
			switch (ifd.getImageType()) {
				case 0:
				case 8:
					inputImage =
							new BilevelImage(boundsWidth,
									boundsHeight);
					break;
				case 1:
				case 2:
				case 12:
					inputImage =
							new GrayscaleImage(boundsWidth,
									boundsHeight);
					break;
				case 3:
					inputImage =
							new IndexedImage(boundsWidth,
									boundsHeight);
					break;
				case 4:
				case 5:
					inputImage =
							new RgbImage(boundsWidth,
									boundsHeight,
									ifd.getSamplesPerPixel());
					break;
				case 6:
				case 9:
				case 10:
				case 11:
					inputImage =
							new CmykImage(boundsWidth, boundsHeight);
					break;
				case 7:
					inputImage =
							new RgbaImage(boundsWidth, boundsHeight);
					break;
				case 13:
					inputImage =
							new FloatImage(boundsWidth, boundsHeight);
					break;
				default:
					throw new IOException("Unsupported image type.");
			}
			setInputImage(inputImage);
		}

		int stripCount = ifd.getStripCount();

		for (int strip = 0; strip < stripCount; strip++) {
			int left = ifd.getStripLeft(strip);
			int top = ifd.getStripTop(strip);
			int right = ifd.getStripRight(strip);
			int bottom = ifd.getStripBottom(strip);

			// If we only wish to process a subset of the input
			// image, be sure to verify that the currently-
			// selected strip actually intersects this subset!
			boolean shouldProcessStrip;

			if (hasBounds()) {
				// This is an inclusive rectangle overlap test. Strips that lie wholly outside the
				// bounds are never decompressed.
				shouldProcessStrip = top <= getBoundsBottom() &&
				bottom >= getBoundsTop() &&
				left <= getBoundsRight() &&
				right >= getBoundsLeft();
			} else {
				shouldProcessStrip = true;
			}
			if (shouldProcessStrip) {
				TiffDecompressor decompressor =
						createDecoder(this, ifd, strip);
				decompressor.decompress();
			}
		}
	}

	@Override
	public final void decode() throws IOException {
		beginDecode();

		try {
			// Only random-access input is accepted, because IFDs and entry values are reached by
			// seeking.
			if ((getInputMode() != InputMode.RANDOM_ACCESS) ||
					(getInput() == null)) {
				throw new IOException("TIFF codec must have " +
						"RandomAccessFile object opened for reading.");
			}

			RandomAccessReader input = getInput();

			// Read the byte order mark at the start of the file.
			input.seek(0L);

			int endianCode = input.readInt();

			if (endianCode == 0x49492A00) { // "II*\0"
				setByteOrder(1);
			} else if (endianCode == 0x4D4D002A) { // "MM\0*"
				setByteOrder(0);
			} else {
				throw new IOException("Not a TIFF file " +
						"(does not begin with II " +
						"or MM followed by 42).");
			}

			// This must come after setByteOrder, since readUint32 depends on the byte order.
			nextIfdOffset = readUint32();

			IfdDirectory ifd;

			// Skipping zero directories only checks the argument, so the first IFD is the one
			// decoded.
			skipIfds(0);

			ifd = readIfd();
			ifd.setActive(true);
			ifd.prepare();
			ifd.validate();

			decodeImage(ifd);
		} catch (IOException e) {
			// Only IOExceptions close the input. Other exceptions propagate and leave it open.
			close();
			throw e;
		}
	}

	// Reads the Image File Directory at nextIfdOffset and records
	// the offset of the following one.
	private IfdDirectory readIfd() throws IOException {
		IfdDirectory ifd = new IfdDirectory();
		RandomAccessReader in = getInput();
		int count;

		in.seek(nextIfdOffset);

		// Read the number of entries in this IFD (16 bits).
		count = readUint16();

		// readUint16 returns a signed short, so counts of 32768 or more arrive negative and are
		// rejected.
		if (count < 0) {
			throw new IOException("Number of tags " +
					"in IFD smaller than 1 " +
					"@" + nextIfdOffset + ": " + count);
		}

		// Parse each Tag Entry of the IFD.
		for (int index = 0; index < count; ++index) {
			IfdEntry entry = readEntry();
			// Entries without any values are skipped.
			if (entry != null) {
				ifd.addEntry(entry);
			}

		}

		// Find out the offset of the next IFD.
		// This value should be 0 if there are no more IFDs.
		nextIfdOffset = readUint32();

		return ifd;
	}

	// Read a 32-bit value from the file, and adjust it for the current
	// byte order.
	private int readUint32() throws IOException {
		RandomAccessReader in = getInput();
		int result = in.readInt();
		if (byteOrder == 0) {
			return result;
		} else {
			// Swaps all four bytes for Intel order. For example, bytes 08 00 00 00 read as
			// 0x08000000 become 8.
			return ((result >>> 24)
					| (((result >> 16) & 0xFF) << 8)
					| (((result >> 8) & 0xFF) << 16)
					| ((result & 0xFF) << 24));
		}
	}

	// Read a 16-bit value from the file and adjust according
	// to our byte order.
	private short readUint16() throws IOException {
		RandomAccessReader in = getInput();
		short result = in.readShort();
		if (byteOrder == 0) {
			return result;
		} else {
			int b1 = result & 0xFF;
			int b2 = (result >> 8) & 0xFF;
			// The result is still a signed short, so callers mask it with 0xFFFF.
			return (short) ((b1 << 8) | b2);
		}
	}

	// Read an ASCII string from the file, returning all characters
	// as a Java String.  The number of bytes in the string
	// (NOT the number of characters) should be specified by length
	private String readString(int length) {
		RandomAccessReader in = getInput();
		StringBuffer str = new StringBuffer();
		// Read the string from the image file one byte at a time.
		while (length-- > 0) {
			int b = in.read();
			// Stop at the end of the file.
			if (b < 0) {
				break;
			}
			// Ignore any control characters.
			if (b >= 32 && b < 256) {
				str.append((char) b);
			}
		}
		return str.toString();
	}

	// Parses the IFD Entry at the current location of the
	// input stream
	private IfdEntry readEntry() throws IOException {
		RandomAccessReader in = getInput();

		int tag = readUint16() & 0xFFFF;
		int type = readUint16() & 0xFFFF;
		int count = readUint32();
		int ofs = readUint32();

		// The count is signed here, so values of 2^31 or more also yield null.
		if (count <= 0) {
			return null;
		}

		Vector v = null;

		// a single BYTE, SHORT or LONG is kept in the value field
		if ((count == 1) && ((type == 1) ||
				(type == 3) ||
				(type == 4))) {
			ofs = orderValue(ofs, type);
		} else if ((count <= 4) && (type == 1)) {
			v = new Vector();
			for (int j = 0; j < count; j++) {
				// Intel byte j sits at bits 8j. Motorola byte j sits at bits 24 - 8j.
				v.addElement(new Byte((byte) (ofs >> (byteOrder != 0 ? j << 3 : 24 - (j << 3)))));
			}
		} else if (count > 0) {
			// Save the file pointer in order for it to
			// be restored after reading the IFD value.
			long currentPosition = in.getFilePointer();

			// A SHORT pair or ASCII of up to 4 bytes lives inside the value field itself, so the
			// reader backs up 4 bytes to reread it instead of seeking to ofs.
			in.seek((type == 3 && count == 2) || (type == 2 && count <= 4) ? currentPosition - 4 : ofs);
			v = new Vector();

			if (type == 2) {
				v.addElement(readString(count));
			} else if (type == 1) {
				for (int j = 0; j < count; j++) {
					v.addElement(new Byte(in.readByte()));
				}
			} else if (type == 3) {
				for (int j = 0; j < count; j++) {
					v.addElement(new Short(readUint16()));
				}
			} else if (type == 4) {
				for (int j = 0; j < count; j++) {
					v.addElement(new Integer(orderValue(readUint32(), type)));
				}
			} else if (type == 5) {
				for (int j = 0; j < count; j++) {
					int num = readUint32();
					int denom = readUint32();
					// A zero denominator yields infinity or NaN rather than an exception.
					v.addElement(new Double((double) num /
							(double) denom));
				}
			}
			// Restore the file's position
			in.seek(currentPosition);
		}
		// Unrecognised types keep an empty vector, and only ofs is stored.
		IfdEntry entry = new IfdEntry(tag, type, count, ofs);
		entry.setValues(v);
		return entry;
	}

	// Registers a decompressor class under each compression
	// type that it reports to support.
	private static void registerDecoder(Class decoder) {
		if (decoder != null) {
			try {
				Object object = decoder.newInstance();
				if (object instanceof TiffDecompressor) {
					TiffDecompressor decompressor =
							(TiffDecompressor) object;
					Integer[] acceptsCompression;

					acceptsCompression = decompressor.getSupportedCompressions();
					if (acceptsCompression != null) {
						for (int i = 0;
						i < acceptsCompression.length;
						i++) {
							Integer key = acceptsCompression[i];
							if (key != null) {
								decoders.put(key, decoder);
							}
						}
					}
				}
			} catch (Exception e) {
				// classes that cannot be instantiated are not registered
			}
		}
	}

	// Sets the expected byte order of all numeric values.
	// The only options are 1 (Intel) and 0 (Motorola, the default).
	private void setByteOrder(int order) {
		// Any value other than 1 or 0 is rejected with an IllegalArgumentException.
		if ((order != 1) &&
				(order != 0)) {
			throw new IllegalArgumentException("Byte order " +
					"must be either BYTE_ORDER_INTEL " +
					"or BYTE_ORDER_MOTOROLA.");
		}

		byteOrder = order;
	}

	// Skip the indicated number of image file directories
	// and change the input stream to point to the next IFD.
	private void skipIfds(int n) throws IOException {
		RandomAccessReader in = getInput();

		if (n < 0) {
			throw new IllegalArgumentException("Cannot skip a negative " +
					"number of image file directories: " + n);
		}
		// Seek forward n IFDs
		for (int index = 0; index < n; ++index) {
			int count;

			// Seek the location of the next IFD.
			in.seek(nextIfdOffset);

			// Read the number of entries in this IFD (16 bits).
			count = readUint16();

			// Skip over all of those bytes to the next IFD.
			count *= 12; // each field occupies 12 bytes
			// Each entry is 12 bytes, which places the position on the next-IFD offset.
			in.skipBytes(count);

			// Find out the offset of the next IFD.
			// This value should be 0 if there are no more IFDs.
			nextIfdOffset = readUint32();
			// Skipping n directories needs n + 1 of them. Skipping 1 in a single-IFD file throws,
			// because the offset read after it is 0.
			if (nextIfdOffset == 0) {
				throw new IOException("Can't skip " + n + " " +
						"images: only " + index +
						" images found.");
			}
		}
	}
}
