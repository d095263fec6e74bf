package unnamed;

/**
 * Creates the bit pattern of a barcode for a digit string, followed by a modulo-10 check digit.
 * The only allowed characters are '0' to '9'.
 */
public final class MsiEncoder {
	/**
	 * Digit to module mapping, 14 bits per digit; 1 is a bar, 0 a space.
	 */
	private static int[] patterns = {
		0x2bba, // 0 - 0010 1011 1011 1010
		0x3aae, // 1 - 0011 1010 1010 1110
		0x2eae, // 2 - 0010 1110 1010 1110
		0x3baa, // 3 - 0011 1011 1010 1010
		0x2bae, // 4 - 0010 1011 1010 1110
		0x3aea, // 5 - 0011 1010 1110 1010
		0x2eea, // 6 - 0010 1110 1110 1010
		0x2aee, // 7 - 0010 1010 1110 1110
		0x3aba, // 8 - 0011 1010 1011 1010
		0x2eba  // 9 - 0010 1110 1011 1010
	};
	
	/**
	 * The calculated checksum digit.
	 */
	private int checksumDigit;
	
	/**
	 * Create a new instance.
	 */
	public MsiEncoder() {
	}
	
	/**
	 * Creates the bit pattern for the given digits.
	 * @param digits the stuff to encode.
	 * @return the created bit array.
	 * @throws EncodeException if invalid data is passed.
	 */
	public final BitArray encode(String digits) throws EncodeException {
		int digitsLength = digits.length();
		int checksumOdd = 0;
		int checksumEven = 0;
		char ch;
		
		// The weights alternate so that the last input digit is always counted in checksumOdd,
		// whatever the length.
		boolean odd = (digitsLength & 1) == 0;

		BitArray result = new BitArray();
		// start pattern
		result.appendBits(0x3ba, 10);
		for(int i = 0; i < digitsLength; ++i) {
			ch = digits.charAt(i);
			if(ch < '0' || ch > '9') {
				throw new EncodeException(EncodeException.invalidCharMessage(ch));
			}
			
			int digit = ch - '0';
			if (odd) {
				checksumOdd += digit;
				odd = false;
			} else {
				checksumEven += digit;
				odd = true;
			}
			
			result.appendBits(patterns[digit], 14);
		}

		// Worked example: "12" gives checksumOdd 2 and even 1, so 10 - (2 + 1 + 2) % 10 = 5; a
		// result of 10 becomes 0.
		checksumDigit = (10 - (checksumOdd + checksumEven + (2 * checksumEven)) % 10);
		if (checksumDigit == 10) {
			checksumDigit = 0;
		}

		result.appendBits(patterns[checksumDigit], 14);
		// stop pattern
		result.appendBits(0x3ae, 10);
		return result;
	}

}
