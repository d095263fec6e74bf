package unnamed;

/**
 * Creates a full ASCII Code-93 (9-bit) barcode
 */
public final class Code93FullAsciiWriter extends Code93Writer {
	/**
	 * Code-93 shift characters for the Code-39 shift codes 39 to 42.
	 */
	private static byte[] shiftCodes = {
		/*($), (/), (+), (%)*/
		43,45,46,44
	};
	

	/**
	 * Creates a new instance.
	 */
	public Code93FullAsciiWriter() {
	}

	/**
	 * Creates symbols for the given 7-bit characters, using shift pairs where needed.
	 */
	@Override
	final byte [] toSymbols(String chars) throws EncodeException {
		byte[] symbols, result;
		byte[] shiftPair;
		char ch;
		int i, index;
		int length, resLen;
		
		length = chars.length();
		symbols = new byte[length << 1];
		for(i = resLen = 0; i < length; ++i) {
			ch = chars.charAt(i);
			// Unlike the Code-39 variant, $/+% use their own single symbols here.
			if((index = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%".indexOf(ch)) >= 0) {
				symbols[resLen++] = (byte) index;
			} else {
				if(ch <= 64) {
					shiftPair = Code39FullAsciiWriter.asciiLow[ch];
				} else if(ch <= 127) {
					shiftPair = Code39FullAsciiWriter.asciiHigh[ch - 91];
				} else {
					throw new EncodeException(EncodeException.invalidCharMessage(chars.charAt(i)));
				}
				// Maps the Code-39 shift index 39..42 to the Code-93 shift symbol 43..46; the
				// second entry of the pair is a letter or symbol index and is used as it is.
				symbols[resLen++] = shiftCodes[shiftPair[0] - 39]; // shift character.
				symbols[resLen++] = shiftPair[1]; // Character.
			}
		}
		
		result = new byte[resLen];
		System.arraycopy(symbols, 0, result, 0, resLen);
		return result;

	}
}
