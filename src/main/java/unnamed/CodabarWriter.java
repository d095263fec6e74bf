package unnamed;

/**
 *
 *  Encodes CODABAR as a bitstream
 */
public final class CodabarWriter {
  private static int [] codabarPatterns = {678, 690, 662, 810, 722, 850, 598, 602, 618, 842, 666, 714, 1718, 1750, 1754, 1462, 713, 587, 659, 665};

  /**
   * Encodes a CODABAR message, adding start and stop characters when missing.
   *
   * @param input the text to encode
   * @return the encoded bits
   * @throws EncodeException if the input contains an invalid character
   */
  public final BitArray encode(String input) throws EncodeException {
	  BitArray barcode = new BitArray();
	  int startOffset = 0;
	  int length = input.length();
	  // An empty input throws from charAt. Guards at either end are used as given; start defaults
	  // to A and stop to C.
	  char start = normalizeGuard(input.charAt(0));
	  char end = normalizeGuard(input.charAt(length - 1));

	  if(start == (char)0) {
		  start = 'A';
	  } else {
		  startOffset++;
	  }

	  if(end == (char)0) {
		  end = 'C';
	  } else {
		  length--;
	  }

	  char [] token = new char[3 + (length - startOffset)];
	  int tokenOffset = 0;
	  writeSymbol(barcode, start);
	  // A single zero bit follows the start symbol only; the other symbols are appended with no
	  // separator.
	  barcode.appendBits(0, 1);
	  token[tokenOffset] = start;

	  for (int i = startOffset; i < length; i++) {
		  char ch = input.charAt(i);
			
		  if(ch == ' ' || ch == '\t') {
			  // Skip
			  continue;
		  }

		  // Guard characters are not allowed inside the message
		  if(normalizeGuard(ch) != (char)0) {
			  throw new EncodeException(EncodeException.invalidCharMessage(ch));
		  }

		  writeSymbol(barcode, ch);
		  token[++tokenOffset] = ch;
	  }

	  writeSymbol(barcode, end);
	  token[++tokenOffset] = end;
	  String processedCode = new String(token, 0, tokenOffset + 1);

	  return barcode;
  }

  private static char normalizeGuard(char symb) {
	// Normalize
	switch(symb) {
		case 'A':
		case 'a':
		case 't':
			return 'A';

		case 'B':
		case 'b':
		case 'n':
			return 'B';

		case 'C':
		case 'c':
		case '*':
			return 'C';

		case 'D':
		case 'd':
		case 'e':
			return 'D';
	}

	return '\0';
  }
  
	/**
	 *
	 * Appends the encoded pattern of a character to the bit array.
	 *
	 * @param barcode the bit array to receive the encoded character
	 * @param c the input character
	 * @throws EncodeException if the character can't be encoded
	 */
	private static void writeSymbol(BitArray barcode, char c) throws EncodeException {
		int idx = "0123456789-$:/.+ABCD".indexOf(c);

		if(idx == -1) {
			throw new EncodeException(EncodeException.invalidCharMessage(c));
		}

		int v = codabarPatterns[idx];

		// Pattern lengths differ; the value's size picks the width, 10 or 11 bits, so each
		// pattern keeps its leading bit.
		if(v > 1000) {
			if(v > 4000) {
				barcode.appendBits(v, 13);
			} else {
				barcode.appendBits(v, 11);
			}
		} else {
			barcode.appendBits(v, 10);
		}
	}
}
