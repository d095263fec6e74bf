package unnamed;

/**
 * This class encodes a Code-39 bar code.
 */
public class Code39Writer {
	/**
	 * Module pattern of each character, 13 bits including the trailing gap; a 1 bit is a bar module, a 0 bit a space module.
	 */
	private static int[] encodingTable = {
		5338, 6742, 5718, 6954, 5334, 6762, 5738, 5302, 6746, 5722, // 0 - 9
		6806, 5782, 6986, 5526, 6858, 5834, 5430, 6810, 5786, 5530, // A - J
		6822, 5798, 6994, 5542, 6866, 5842, 5478, 6834, 5810, 5554, // K - T
		6486, 4950, 6570, 4822, 6506, 4970,                         // U - Z
		4790, 6490, 4954, 4682, 4690, 4754, 5266                    // - . <space> $ / + %
	};
	

	/**
	 * The modulo 43 value of the calculated checksum.
	 */
	private int checksumIndex;
	

	/**
	 * Creates a new instance.
	 */
	public Code39Writer() {
	}
	

	/**
	 * Creates a Code-39 barcode for the given character sequence.
	 * @param chars the characters to encode.
	 * @return the created bit array.
	 * @throws EncodeException if the content contains an invalid character.
	 */
	public final BitArray encode(String chars) throws EncodeException {
		return encodeWithCheck(chars, false);
	}
	

	/**
	 * Creates a Code-39 bar code for the given character sequence.
	 * @param chars the characters to encode.
	 * @param mod <tt>true</tt> to generate a checksum.
	 * @return the created bit array.
	 * @throws EncodeException if the content contains an invalid character.
	 */
	public final BitArray encodeWithCheck(String chars, boolean mod) throws EncodeException {
		BitArray result;
		byte[] symbols;
		int len, i, sum;
		
		result = new BitArray();
		// The symbols are indexes into encodingTable, from 0 to 42 for the base alphabet and the
		// shift codes.
		len = (symbols = toSymbols(chars)).length;
		
		// start character '*'
		result.appendBits(0x96d, 12);
		// narrow gap
		result.appendBit(false);
		for(i = 0; i < len; ++i) {
			result.appendBits(encodingTable[symbols[i]], 13);
		}
		
		// Checksum.
		if(mod) {
			sum = 0;
			for(i = 0; i < len; ++i) {
				sum += symbols[i];
			}
			
			// Worked example: "AB" gives symbols 10 and 11, whose sum of 21 is the index of 'L'.
			checksumIndex = sum % 43;
			result.appendBits(encodingTable[checksumIndex], 13);
		} else {
			// -1 marks that no check character was added.
			checksumIndex = -1;
		}
		
		// stop character '*'
		result.appendBits(0x96d, 12);
		return result;
	}
	

	/**
	 * Converts the given character sequence to a byte array containing
	 * index numbers (lookup table indices).
	 * 
	 * <p>The default implementation calls {@link #toIndices(String)} to perform the conversion.</p>
	 * 
	 */
	byte[] toSymbols(String chars) throws EncodeException {
		return toIndices(chars);
	}
	

	/**
	 * Converts the given character sequence to a byte array containing direct index numbers of the
	 * lookup table.
	 */
	static byte[] toIndices(String chars) throws EncodeException {
		byte[] indices;
		int length, i, index;
		
		indices = new byte[length = chars.length()];
		for(i = 0; i < length; ++i) {
			if((index = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%".indexOf(chars.charAt(i))) >= 0) {
				indices[i] = (byte) index;
			} else {
				throw new EncodeException(EncodeException.invalidCharMessage(chars.charAt(i)));
			}
		}
		
		return indices;
	}
	

}
