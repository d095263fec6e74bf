package unnamed;

/**
 * A simple, fast array of bits, represented compactly by an array of longs internally.
 */
public class BitArray {
	private long[] bits;
	private int length;
	private int offset;

	/**
	 * Maps a type number from 1 to 20 to a new instance. Any other number throws an exception that
	 * is rethrown unchecked.
	 */
	public static BarcodeReader createBarcode(int number) {
		try {
			switch (number) {
				case 1:
					return (new DataMatrixInfo());
				case 2:
					return (new QrCodeInfo(false));
				case 3:
					return (new Pdf417Info());
				case 4:
					return (new AztecInfo());
				case 5:
					return (new CodecTextDecoder());
				case 6:
					return (new AltCodecTextDecoder());
				case 7:
					return (new Code25Writer());
				case 8:
					return (new Code93Writer2());
				case 9:
					return (new Code128Writer());
				case 10:
					return (new DataMatrixWriter(true));
				case 11:
					return (new UpcAWriter());
				case 12:
					return (new UpcEWriter());
				case 13:
					return (new ParsedTextDecoder());
				case 14:
					return (new CodabarWriter2());
				case 15:
					return (new BasicTextDecoder());
				case 16:
					return (new PlainTextDecoder());
				case 17:
					return (new SimpleTextDecoder());
				case 18:
					return (new Code39Writer2());
				case 19:
					return (new ScaledTextDecoder());
				case 20:
					return (new QrCodeInfo(true));
				default:
					throw new Exception("Unknown or missing bar type");
			}
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	/**
	 * Leaves a 20-pixel margin on every side. For example, 50 modules at hScale 2 gives a width of
	 * 40 + 100 = 140.
	 */
	public static BarcodeImage render(BitArray data, BarcodeReader writer, int hScale, int vScale, int vColor) {
		int rows = writer.getUnitSize();

		int rowModules = writer.getLastSize();
		// The getBitsFor result is passed on as the pixel height of each row.
		int rowHeight = writer.getBitsFor(vScale);

		int width = 40 + rowModules * hScale;
		int height = 40 + rows * rowHeight;

		BarcodeImage.BmpImage img = new BarcodeImage.BmpImage(width, height);

		img.renderBars(20, 20, rowModules, rows, data, hScale, rowHeight);

		return img;
	}

	/**
	 * Creates an empty BitArray.
	 */
	public BitArray() {
		// The default capacity is 40 longs, which is 2560 bits.
		this.bits = new long[40];
	}

	/**
	 * Creates an empty BitArray with enough capacity to hold the specified number of bits. If the
	 * actual number of bits turns out to be greater, the BitArray will grow as necessary.
	 *
	 * @param length number of bits to prepare a BitArray
	 */
	public BitArray(int length) {
		this.bits = new long[wordsFor(length)];
	}

	/**
	 * Returns the current non-offset size in bits of our bit array.
	 */
	public int getSize() {
		return length - offset;
	}

	/**
	 * Sets the length of this BitArray to the specified number of bits, growing its capacity if needed.
	 *
	 * @param length the new length in bits
	 */
	public void setLength(int length) {
		ensureCapacity(length);
		this.length = length;
	}

	/**
	 * Ensures that this BitArray can hold the specified number of bits. If necessary, the underlying
	 * array is extended to accomodate the requested capacity.
	 *
	 * @param length bit position to ensure capacity up to
	 */
	public void ensureCapacity(int length) {
		int words = wordsFor(length);
		if (words > bits.length) {
			// Allocate extra space to reduce the number of
			// required array copies.
			if (words < (bits.length << 1)) {
				words = bits.length << 1;
			}

			long[] newBits = new long[words];
			System.arraycopy(bits, 0, newBits, 0, bits.length);
			this.bits = newBits;
		}
	}

	/**
	 * Appends the specified bit to the end of this BitArray.
	 *
	 * @param bit one bit to be added to BitArray
	 */
	public void appendBit(boolean bit) {
		ensureCapacity(length + 1);

		if (bit) {
			// Bit i is stored in word i >> 6 at bit position i & 63, counting from the least
			// significant bit. Bits are only ever ORed in, so storage beyond length must still be
			// zero.
			bits[length >> 6] |= (1L << (length & 0x3f));
		}

		++length;
	}

	/**
	 * Appends the lowest nbBits bits of a value to the end of this BitArray,
	 * most significant bit first.
	 *
	 * @param bits   the value holding the bits to be added
	 * @param nbBits how many bits will be added
	 */
	public void appendBits(int bits, int nbBits) {
		ensureCapacity(length + nbBits);

		// Trivial case where we don't need to append any bits.
		if (bits == 0) {
			length += nbBits;
			return;
		}

		// For clarity, go bit by bit until we have appended all the bits we had to
		int mask = 1 << (nbBits - 1);
		while (mask != 0) {
			if ((bits & mask) != 0) {
				this.bits[length >> 6] |= (1L << (length & 0x3f));
			}
			// An unsigned shift is used so that a starting mask of 1 << 31 (nbBits 32) reaches
			// zero instead of sign-extending forever.
			mask = mask >>> 1;
			++length;
		}
	}

	/**
	 * Appends the the specified number of bytes to the end of this BitArray.
	 *
	 * @param bytes   an array of bytes to be added
	 * @param offset  not used; bytes are always taken from the start of the array
	 * @param len     how many bytes
	 */
	public void appendBytes(byte[] bytes, int offset, int len) {
		ensureCapacity(length + (len << 3));

		// append these bytes 4 by 4
		int loops = len / 4;
		int index = -1;
		for (int i = 0; i < loops; i++) {
			index++;
			// No mask is needed on the first byte: shifting by 24 pushes its sign-extension bits
			// out of the int.
			int word = bytes[index] << 24;
			index++;
			word |= (bytes[index] & 0xff)
					<< 16;
			index++;
			word |= (bytes[index] & 0xff)
					<< 8;
			index++;
			word |= (bytes[index] & 0xff);
			appendBits(word, 32);
		}

		// and what's left <4, append byte by byte
		int left = len & 3;
		while (left-- > 0) {
			index++;
			// The byte is sign-extended, but appendBits only tests the low 8 bits.
			appendBits(bytes[index], 8);
		}
	}

	/**
	 * Reads up to the given number of bits, most significant first, moving the
	 * read position forward. Bits missing at the end are filled with 1s.
	 *
	 * @param numBits    number of bits to read
	 * @return           the bits read, or 1 if no bits are left
	 */
	public int readBits(int numBits ) {
		int result = 0;
		int bitsLeft = (length - offset);
		// With nothing left this returns exactly 1, not a value of all ones.
		if (bitsLeft==0) {
				return 1;
		}
		// Pads missing bits with 1s. For example, with only the bits 10 left, asking for 4 returns
		// binary 1011, which is 11.
		int toRead = (bitsLeft > numBits) ? numBits : bitsLeft;
		int bitsRead=0;
		for (;bitsRead<toRead;bitsRead++) {
			// make room for the next bit
		  result =  result<<1;
			// add the bit to the result
			if ((bits[offset >> 6] &
					(1L << (offset & 0x3f))) != 0) { 
				result++;}
			offset++;
		}
		for (;bitsRead<numBits;bitsRead++) {
		  result<<=1;
		  result = result|1;
		}
		return result;
	}

	/**
	 * Rewinds the read position only. The bits and the length are unchanged.
	 */
	public void reset() {
		offset = 0;
	}
	/**
	 * Retrieves a single bit in the BitArray.
	 *
	 * @param pos bit position
	 */
	public boolean getBit(int pos) {
		// Positions are relative to the current read offset.
		pos += offset;
		return (bits[pos >> 6] &
				(1L << (pos & 0x3f))) != 0;
	}

	/**
	 * Sets a specific bit in the BitArray to true.
	 *
	 * @param pos bit position
	 */
	public void setBit(int pos) {
		pos += offset;
		bits[pos >> 6] |= (1L << (pos & 0x3f));
	}

	// Return how many words in the array for the specified
	// number of bits.
	private static int wordsFor(int bits) {
		// Computes the ceiling of bits / 64. For example, 64 gives 1 word, 65 gives 2 and 0 gives
		// 0.
		return 1 + ((bits - 1) >> 6);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
