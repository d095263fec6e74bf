/*
 * Turns 5, 9 or 11 digits into a bar bit stream with a start pair, ten bits per digit, a check
 * digit and an end bit, then alternating filler and a final set bit.
 */
package unnamed;

public final class PostnetEncoder {
  private static int[] digitPatterns = {
    0x18, 0x3, 0x5, 0x6, 0x9, 0xa, 0xc, 0x11, 0x12, 0x14 };

  /**
   * @param data digits, which may be separated by hyphens
   */
  public final BitArray encode(final String data) throws EncodeException {
    final int length = data.length();
    BitArray outputBits = new BitArray();
    outputBits.appendBit(true); // start bit
    outputBits.appendBit(false);
    int check = 0;

    for (int digitIndex = 0; digitIndex < length; ++digitIndex) {
      char digit = data.charAt(digitIndex);
      if (digit >= '0' && digit <= '9') {
        int val = digit - '0';
        check += val;
        appendDigit(outputBits, val);
        continue;
      }

      // Hyphens fall through and are skipped without being counted.
      if (digit != '-') {
        throw new EncodeException(EncodeException.invalidCharMessage(digit));
      }
    }

    // The check digit tops the sum up to a multiple of ten, e.g. a sum of 23 gives 7 and a sum of
    // 20 gives 0.
    check = 10 - (check % 10);
    if (check == 10) {
      check = 0;
    }

    appendDigit(outputBits, check);
    outputBits.appendBit(true); // end bit
    final int bitCount = outputBits.getSize();
    // Two start bits, ten bits per digit and check digit, and one end bit give 63, 103 or 123
    // bits.
    if (bitCount != 0x3f/*5*/ && bitCount != 0x67/*9*/ && bitCount != 0x7b/*11*/) {
      throw new EncodeException("Data must contain exactly 5, 9, or 11 digits.");
    }

    for (int i = bitCount >> 1; --i >= 0;) {
      outputBits.appendBit(true);
      outputBits.appendBit(false);
    }

    outputBits.appendBit(true); // end bit

    return outputBits;
  }

  private static void appendDigit(final BitArray code, final int digit) {
    int mask = 32;
    int pattern = digitPatterns[digit];
    // The shift runs before the test, so the loop reads the five mask bits 16 down to 1, each
    // followed by a zero.
    while ((mask = mask >> 1) != 0) {
      code.appendBit((pattern & mask) != 0);
      code.appendBit(false);
    }
  }
}
