/*
 * Encodes digits and '-' as CODE11 bits between start and stop patterns, adding check digit C and,
 * for ten or more characters, check digit K.
 */
package unnamed;

/**
 * Symbology writer for CODE11 barcodes
 */
public final class Code11Writer
{
	private static int [] code11Patterns = {86, 214, 150, 202, 182, 218, 154, 166, 210, 106, 90};
	
	public static BitArray encode(String input) throws EncodeException
	{
		int length = input.length();
		int checkC = 0;
		int checkK = 0;
		// Weights count down so the last character gets 1, wrapping 10 to 1 for C and 9 to 1 for
		// K. K starts one higher because C is included in it. For length 12, C starts at 2 and K
		// at 4.
		int c = length % 10;
		int k = (length + 1) % 9;
		BitArray barcode = new BitArray();
		
		writeCode(barcode, 178); // Start character
		
		for(int i = 0; i < length; i++) {
			char ch = input.charAt(i);
			int idx = "0123456789-".indexOf(ch);
			
			if(idx == -1) {
				// Invalid character
				throw new EncodeException(EncodeException.invalidCharMessage(ch));
			}
			
			if(c == 0) {
				c = 10;
			}
			if(k == 0) {
				k = 9;
			}
			
			checkC += idx * c--;
			checkK += idx * k--;
			writeCode(barcode, code11Patterns[idx]);
		}
		
		// Checksums
		checkC %= 11;
		writeCode(barcode, code11Patterns[checkC]);
		if(length >= 10) {
			// Mandatory if 10 or more
			checkK = (checkK + checkC) % 11;
			writeCode(barcode, code11Patterns[checkK]);
		}
			
		// Termination character
		writeCode(barcode, 178);
		return barcode;
	}
	
	private static void writeCode(BitArray data, int code)
	{
		int bits = 7; // Size of each character
		
		// Codes above 120 need an eighth bit, for example 178.
		if(code > 120) {
			// Requires one more bit
			bits++;
		}
		
		data.appendBits(code, bits);
	}
}
