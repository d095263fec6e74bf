package unnamed;

/**
* A class which creates bit information about an ITF (<b>Interleaved 2 of 5</b>) barcode.
* A check digit is appended; for an even number of digits a leading zero is added.
*/
public final class Interleaved2Of5Encoder {
	/**
	 * Narrow (1) and wide (3) element widths of each digit.
	 */
	private static byte[][] digitPatterns = {
		{1,1,3,3,1}, {3,1,1,1,3},
		{1,3,1,1,3}, {3,3,1,1,1},
		{1,1,3,1,3}, {3,1,3,1,1},
		{1,3,3,1,1}, {1,1,1,3,3},
		{3,1,1,3,1}, {1,3,1,3,1},
	};
	
	/**
	 * The check digit calculated by the last call of {@link #encode(String)}.
	 */
	private int checksumDigit;
	
	/** 
	 * Creates a new instance.
	 */
	public Interleaved2Of5Encoder() {
		
	}
	
	/**
	 * Creates an ITF bar code for the given character sequence.
	 * @param chars the digits to encode.
	 * @return the created bit array.
	 * @throws EncodeException if a character is not a digit.
	 */
	public final BitArray encode(String chars) throws EncodeException {
		int len = chars.length();
		
		// Set when the next digit completes a pair; an even length pairs the first digit with a leading zero.
		boolean indexEven = (len & 1) == 0;
		// Holds the first digit of the current pair; it stays 0 when the input is empty, so the
		// check digit is then paired with a leading zero.
		int firstDigit = 0;
		int checksum = 0;
		int checksumParity = 0;
		char ch;
		
		BitArray result = new BitArray();
		// start pattern
		result.appendBits(0xa, 4); // 1010
		for(int i = 0; i < len; ++i) {
			ch = chars.charAt(i);
			if(ch < '0' || ch > '9') {
				throw new EncodeException(EncodeException.invalidCharMessage(ch));
			}
			
			int digit = ch - '0';
			// First digit of a pair: its pattern is held until the second digit arrives, and it is
			// weighted by 3 in the checksum.
			if(!indexEven) { // LEADING DIGIT
				firstDigit = digit;
				indexEven = true;
				checksum += digit;
				continue;
			} else {
				byte[] startPattern = digitPatterns[firstDigit];
				byte[] endPattern = digitPatterns[digit];
				for(int b = 0; b < startPattern.length; ++b) {
					// bar from the first digit, space from the second
					result.appendBits(0xff, startPattern[b]);
					result.appendBits(0x00, endPattern[b]);
				}
				
				indexEven = false;
				// Second digit of a pair: it is weighted by 1 in the checksum.
				checksumParity += digit;
				continue;
			}
		}
		
		// Worked example: "12" gives checksum 1 and parity 2, so 10 - (2 + 3) % 10 = 5.
		checksumDigit = (10 - (checksumParity + checksum + 2 * checksum) % 10);
		if (checksumDigit == 10) {
			checksumDigit = 0;
		}
		
		// An odd total of data digits plus check digit is assured, so the check digit always ends
		// a pair.
		byte[] startPattern = digitPatterns[firstDigit];
		byte[] endPattern = digitPatterns[checksumDigit];
		for(int b = 0; b < startPattern.length; ++b) {
			// bar from the first digit, space from the second
			result.appendBits(0xff, startPattern[b]);
			result.appendBits(0x00, endPattern[b]);
		}
		// stop pattern
		result.appendBits(0x1d, 5); // 11101
		return result;
	}

}
