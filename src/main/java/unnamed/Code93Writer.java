package unnamed;

/**
 * Creates the bit pattern to represent a CODE 93 barcode.
 */
public class Code93Writer {
	/**
	 * Module patterns of the 47 characters, 9 bits each.
	 */
	private static int[] charPatterns = {
		276, 328, 324, 322, 296, 292, 290, 336, 274, 266, // 0 - 9
		424, 420, 418, 404, 402, 394, 360, 356, 354, 308, // A - J
		282, 344, 332, 326, 300, 278, 436, 434, 428, 422, // K - T
		406, 410, 364, 358, 310, 314,                     // U - Z
		302, 468, 466, 458, 366, 374, 430,                // - . <space> $ / + %
		294, 474, 470, 306                                // ($) (%) (/) (+)
};


	/**
	 * Creates a new instance.
	 */
	public Code93Writer() {
	
}
	

	/**
	 * Creates a Code-93 barcode for the given character sequence.
	 * @param chars characters to encode.
	 * @return the bit array containing all the format info for the bar code.
	 * @throws EncodeException at least one character is not part of the code-39 formatting alphabet.
	 */
	public final BitArray encode(String chars) throws EncodeException {
		BitArray result;
		byte[] symbols;
		int c, k, cSum, kSum;
		int length, i, cWeight, kWeight;
		
		result = new BitArray();
		length = (symbols = toSymbols(chars)).length;
		// Weight of the first character for the C check digit.
		cWeight = length % 20;
		// Weight of the first character for the K check digit.
		kWeight = (1 + length) % 15;
		cSum = kSum = 0;
		// Start pattern
		result.appendBits(0x15e, 9);
		// Create the data pattern. Computes the c and k checksum characters.
		for(i = 0; i < length; ++i) {
			// Reset counter.
			if(cWeight == 0) {
				cWeight = 20;
			}
			if(kWeight == 0) {
				kWeight = 15;
			}
			k = symbols[i];
			// When the weight reaches 0, it is reset to its maximum at the top of the next pass.
			cSum += k * (cWeight--);
			kSum += k * (kWeight--);
			result.appendBits(charPatterns[k], 9);
		}
		// C check digit.
		c = cSum % 47;
		// C gets weight 1 in the K sum, so c is added here.
		k = (c + kSum) % 47;
		
		// Lay down c and k points.
		result.appendBits(charPatterns[c], 9);
		result.appendBits(charPatterns[k], 9);
		
		// Stop pattern
		result.appendBits(0x2bd, 10);
		return result;
	}
	

	/**
	 * Converts the given character sequence to a byte array containing character codes or direct
	 * index numbers (lookup table indices).
	 * <p>The default implementation calls {@link Code39Writer#toIndices(String)}.</p>
	 */
	byte[] toSymbols(String chars) throws EncodeException {
		return Code39Writer.toIndices(chars);
	}
	

}
