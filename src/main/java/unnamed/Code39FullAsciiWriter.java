package unnamed;

/**
 * Creates a full ASCII Code-39 (7-Bit) barcode.
 *
 */
public final class Code39FullAsciiWriter extends Code39Writer {
	/**
	 * Chars requiring a shift character.
	 */
	private static String extraChars = "$/+%";

	/**
	 * Column 0 contains shift code, column 1 the encodable character.
	 * Covers the characters 0x00 to 0x40.
	 */
	static byte[][] asciiLow = {
		{42, 30},{39, 10},{39, 11},{39, 12},{39, 13},{39, 14},{39, 15},{39, 16}, // 00-07
		{39, 17},{39, 18},{39, 19},{39, 20},{39, 21},{39, 22},{39, 23},{39, 24}, // 08-0F
		{39, 25},{39, 26},{39, 27},{39, 28},{39, 29},{39, 30},{39, 31},{39, 32}, // 10-17
		{39, 33},{39, 34},{39, 35},{42, 10},{42, 11},{42, 12},{42, 13},{42, 14}, // 18-1F
		null,{40, 10},{40, 11},{40, 12},{40, 13},{40, 14},{40, 15},{40, 16}, // 20-27
		{40, 17},{40, 18},{40, 19},{40, 20},{40, 21}, null, null,{40, 24}, // 28-2F
		null, null, null, null, null, null, null, null, // 30-37
		null, null,{40, 35},{42, 15},{42, 16},{42, 17},{42, 18},{42, 19}, // 38-3F
		{42, 31} // 40
	};
	
	/**
	 * Column 0 contains shift code, column 1 the encodable character.
	 * Covers the characters 0x5B to 0x7F.
	 */
	static byte[][] asciiHigh = {
		/*[ */ {42, 20}, // 5B
		/*\ */ {42, 21}, // 5C
		/*] */ {42, 22}, // 5D
		/*^ */ {42, 23},
		/*_ */ {42, 24},
		/*` */ {42, 32},
		/*a */ {41, 10}, // 61
		/*b */ {41, 11},
		/*c */ {41, 12},
		/*d */ {41, 13},
		/*e */ {41, 14},
		/*f */ {41, 15},
		/*g */ {41, 16},
		/*h */ {41, 17},
		/*i */ {41, 18},
		/*j */ {41, 19},
		/*k */ {41, 20},
		/*l */ {41, 21},
		/*m */ {41, 22},
		/*n */ {41, 23},
		/*o */ {41, 24},
		/*p */ {41, 25},
		/*q */ {41, 26},
		/*r */ {41, 27},
		/*s */ {41, 28},
		/*t */ {41, 29},
		/*u */ {41, 30},
		/*v */ {41, 31},
		/*w */ {41, 32},
		/*x */ {41, 33},
		/*y */ {41, 34},
		/*z */ {41, 35},
		/*{ */ {42, 25}, // 7B
		/*| */ {42, 26},
		/*} */ {42, 27},
		/*~ */ {42, 28},
		/*[127] (DEL) */ {42, 29} // 7F
	};
	
	/**
	 * Creates a new instance.
	 */
	public Code39FullAsciiWriter() {
	}

	/**
	 * Creates symbols for the given 7-bit characters, using shift pairs where needed.
	 */
	@Override
	final byte[] toSymbols(String chars) throws EncodeException {
		byte[] symbols, result;
		byte[] shiftPair;
		char ch;
		int i, index;
		int length, resLen;
		
		resLen = 0;
		length = chars.length();
		// Each character yields at most two symbols, so twice the length is enough; the array is
		// trimmed afterwards.
		symbols = new byte[length << 1];
		for(i = 0; i < length; ++i) {
			ch = chars.charAt(i);
			
			// The characters $/+% have indexes of their own, but are still sent as shift pairs so
			// a full-ASCII reader does not take them for shift codes.
			if(((index = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%".indexOf(ch)) < 0) || (extraChars.indexOf(ch) >= 0)) {
				// Code points 0 to 64 index asciiLow directly; digits and upper-case letters reach
				// this point only if they are in extraChars, so null rows are never used.
				if(ch <= 64) {
					shiftPair = asciiLow[ch];
				} else if(ch <= 127) {
					// Code 91 ('[') is the first entry of asciiHigh. Codes 65 to 90 are found by
					// indexOf and never reach this point.
					shiftPair = asciiHigh[ch - 91];
				} else {
					throw new EncodeException(EncodeException.invalidCharMessage(ch));
				}
				symbols[resLen++] = shiftPair[0];
				symbols[resLen++] = shiftPair[1];
			} else {
				symbols[resLen++] = (byte) index;
			}
		}
		
		result = new byte[resLen];
		System.arraycopy(symbols, 0, result, 0, resLen);
		return result;
	}

}
