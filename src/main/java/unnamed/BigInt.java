/*
 * Holds an arbitrary-precision integer as a sign and an array of 32-bit words, most significant
 * word first, built from ASCII decimal digits. The digit constructor folds nine-digit groups into
 * the words with multiplyAdd. toString turns the words back into decimal by dividing by ten again
 * and again. Division goes through the nested Magnitude class, a window (words, offset, length)
 * over a word array: divide reads the receiver and writes into caller-supplied quotient and
 * remainder holders, reusing or replacing their arrays. bitLength and shiftLeftBits support the
 * normalizing shift that the long division needs.
 */
package unnamed;

public final class BigInt {

  /**
   * Zero exactly when the value is zero; the digit constructor sets only 0 or 1, and
   * divideAndRemainder multiplies the operands' signs.
   */
  private int sign;
  /**
   * Unsigned words, most significant first; the digit constructor strips leading zero words, so
   * zero is an empty array.
   */
  private int magnitude[];

  /**
   * Parses the ASCII digits in digits[offset..end) as a non-negative value; a byte outside
   * '0'..'9' makes parseDigits throw NumberFormatException. An empty or all-'0' range gives sign 0
   * and an empty magnitude.
   */
  public BigInt(byte[] digits, int offset, int end) {
    int nonzeroOffset;
    sign = 1;
    // Skip leading '0' bytes so the size estimate and the first group start at the first
    // significant digit.
    for(nonzeroOffset = offset; nonzeroOffset < end && digits[nonzeroOffset] == '0'; nonzeroOffset++);
    if(nonzeroOffset == end) {
      sign = 0;
      magnitude = new int[0];
      return;
    }
    // 3402 / 1024 is a little above log2(10): bits needed per decimal digit
    int len = ((end - nonzeroOffset) * 3402 >>> 10) + 1;
    // Rounds the bit estimate up to whole words; e.g. 20 digits give 20*3402>>>10 = 66, plus 1 is
    // 67 bits, so (67+31)/32 = 3 words.
    magnitude = new int[(len + 31) / 32];
    // The first group takes the leftover count so the remaining digits split evenly into nines;
    // e.g. 20 digits give a first group of 2, then two groups of 9.
    int convLength = (end - nonzeroOffset) % 9;
    if(convLength == 0)
      convLength = 9;
    // The array is still all zeros, so the leading group can go straight into the lowest word.
    magnitude[magnitude.length - 1] = parseDigits(digits, nonzeroOffset, convLength);
    int val = 0;
    // remaining digits are consumed in groups of nine
    for(int start = nonzeroOffset + convLength; start < end; start += 9) {
      val = parseDigits(digits, start, 9);
      // Multiplying by 10^9 and adding the next group treats each nine-digit group as one
      // base-10^9 digit.
      multiplyAdd(magnitude, 0x3b9aca00, val);
    }

    // The estimate can overshoot by a word, so leading zero words are dropped to keep the top word
    // nonzero.
    if(magnitude[0] == 0) {
      int offs;
      for(offs = 1; offs < magnitude.length && magnitude[offs] == 0; offs++);
      int newMag[] = new int[magnitude.length - offs];
      for(int i = 0; i < newMag.length; i++)
        newMag[i] = magnitude[i + offs];

      magnitude = newMag;
    }
  }

  /**
   * Computes result = result * multiplier + val in place, treating every word and both ints as
   * unsigned and working from the last (least significant) word up. Carry out of the top word is
   * discarded, so the caller must size the array to hold the value; result must be non-empty
   * because the add step reads its last word.
   */
  public static void multiplyAdd(int result[], int multiplier, int val) {
    // Masking reads the ints as unsigned; a 32x32-bit product plus a 32-bit carry fits in 64
    // unsigned bits, and >>> 32 takes the carry without sign extension.
    long m = (long) multiplier & 0xffffffffL;
    long value = (long) val & 0xffffffffL;
    int length = result.length;
    long carry = 0L;
    for(int i = length - 1; i >= 0; i--) {
      long digit = m * ((long) result[i] & 0xffffffffL) + carry;
      result[i] = (int) digit;
      carry = digit >>> 32;
    }

    // Second pass adds val to the low word and ripples its carry upward.
    long sum = ((long) result[length - 1] & 0xffffffffL) + value;
    result[length - 1] = (int) sum;
    carry = sum >>> 32;
    for(int i = length - 2; i >= 0; i--) {
      sum = ((long) result[i] & 0xffffffffL) + carry;
      result[i] = (int) sum;
      carry = sum >>> 32;
    }

  }

  /**
   * Prints "-" only for a negative sign; zero prints "0" because toDecimalString emits at least
   * one digit.
   */
  @Override
  public final String toString() {
    String val = toDecimalString(magnitude);
    return sign >= 0 ? val : "-" + val;
  }

  /**
   * Divides by ten repeatedly, inserting each remainder digit at the front, until the quotient is
   * empty. The do-while means an empty magnitude still yields one digit, '0'.
   */
  public static String toDecimalString(int value[]) {
    StringBuilder result = new StringBuilder();
    Magnitude magnitude = new Magnitude(value);
    Magnitude magnitude10 = new Magnitude();
    Magnitude quotient = new Magnitude();
    Magnitude remainder = new Magnitude();
    magnitude10.words[0] = 10;
    magnitude10.length = 1;
    do {
      magnitude.divide(magnitude10, quotient, remainder);
      // The digit is read from words[0] even when the remainder length is 0, because the
      // zero-remainder paths leave that word 0.
      result.insert(0, (char) (remainder.words[0] + '0'));
      magnitude.copyFrom(quotient);
    } while(quotient.length > 0);
    return result.toString();
  }

  /**
   * Returns {quotient, remainder}: the quotient's sign is the product of the operand signs, and
   * the remainder takes this value's sign. For example, magnitudes 7 and 2 with signs -1 and 1
   * give quotient 3 with sign -1 and remainder 1 with sign -1. A zero divisor throws
   * ArithmeticException from Magnitude.divide.
   */
  public final BigInt[] divideAndRemainder(BigInt value) {
    BigInt result[] = new BigInt[2];
    Magnitude quotient = new Magnitude();
    Magnitude remainder = new Magnitude();
    Magnitude magnitude = new Magnitude(this.magnitude);
    Magnitude otherMagnitude = new Magnitude(value.magnitude);
    magnitude.divide(otherMagnitude, quotient, remainder);
    result[0] = new BigInt(quotient, sign * value.sign);
    result[1] = new BigInt(remainder, sign);
    return result;
  }

  /**
   * Shares the Magnitude's array when the window starts at index 0 and covers the whole array,
   * otherwise copies the window out.
   */
  private BigInt(Magnitude mag, int s) {
    if(mag.offset <= 0 && mag.words.length == mag.length) {
      magnitude = mag.words;
    } else {
      magnitude = new int[mag.length];
      int offset = mag.offset;
      for(int i = 0; i < mag.length; i++)
        magnitude[i] = mag.words[offset + i];

    }
    // A zero-length result forces sign 0 whatever s is.
    sign = mag.length != 0 ? s : 0;
  }

  /**
   * Unsigned digits, most significant first, in words[offset .. offset+length). The array may be
   * longer than the window and is reused across operations, so length 0 means zero whatever the
   * words hold.
   */
  static final class Magnitude {

    int[] words;
    int length;
    int offset;

    /**
     * Starts as zero with a one-word array, so words[0] can be read and written before any
     * operation fills it.
     */
    Magnitude() {
      offset = 0;
      words = new int[1];
      length = 0;
    }

    /**
     * Wraps value without copying it, so writes through this Magnitude land in the caller's array.
     */
    Magnitude(int[] value) {
      offset = 0;
      words = value;
      length = words.length;
    }

    /**
     * Moves offset past leading zero words and shortens length to match; if every word is zero,
     * both become 0. For example, offset 1 and length 3 over {x,0,0,5} become offset 3 and length
     * 1.
     */
    private void normalize() {
      int newLength;
      int newOffset;
      if(length == 0) {
        newLength = 0;
        newOffset = 0;
      } else if(words[offset] != 0) {
        return;
      } else {
        int firstNonzeroDigit;
        for(firstNonzeroDigit = offset; ++firstNonzeroDigit < offset + length && words[firstNonzeroDigit] == 0;);
        newLength = length - (firstNonzeroDigit - offset);
        newOffset = newLength != 0 ? offset + (firstNonzeroDigit - offset) : 0;
      }
      length = newLength;
      offset = newOffset;
    }

    /**
     * Computes this / divisor into quotient and remainder. The receiver is not changed, but both
     * outputs may get new arrays.
     */
    final void divide(Magnitude divisor, Magnitude quotient, Magnitude remainder) {
      if(divisor.length == 0)
        throw new ArithmeticException("BigInt divide by zero");
      // A zero dividend leaves both outputs zero without touching their arrays.
      if(length == 0) {
        remainder.offset = remainder.length = 0;
        quotient.offset = quotient.length = 0;
        return;
      }
      // Divisor larger than the dividend: the quotient is 0 and the remainder is a copy of the
      // dividend.
      int cmp = compare(divisor);
      if(cmp < 0) {
        quotient.offset = quotient.length = 0;
        remainder.copyFrom(this);
        return;
      }
      // Equal magnitudes give quotient 1 and remainder 0.
      if(cmp == 0) {
        quotient.length = 1;
        quotient.words[0] = 1;
        remainder.clear();
        quotient.offset = 0;
        return;
      }
      // Clearing zeroes the whole quotient array, so quotient words that the main loop skips (qhat
      // 0) read as 0.
      quotient.clear();
      // A one-word divisor uses short division on a copy of the dividend, which then becomes the
      // remainder.
      if(divisor.length == 1) {
        remainder.copyFrom(this);
        remainder.divideByInt(divisor.words[divisor.offset], quotient);
        return;
      }
      // The divisor is copied because the normalizing shift changes it in place.
      int div[] = new int[divisor.length];
      for(int i = 0; i < divisor.length; i++)
        div[i] = divisor.words[divisor.offset + i];

      int divlen = divisor.length;
      // Grow the remainder to at least length + 1 words; the dividend is copied into indexes
      // 1..length.
      if(remainder.words.length < length + 1)
        remainder.words = new int[length + 1];
      for(int i = 0; i < length; i++)
        remainder.words[i + 1] = words[i + offset];

      // one spare leading word is kept for the normalizing shift
      remainder.offset = 1;
      remainder.length = length;
      boolean correctionNeeded;
      int correctedSum = 0;
      int rem[] = new int[2];
      int rl;
      // dl is the number of quotient words, dividend length minus divisor length plus one; e.g. 5
      // and 2 words give 4.
      int dl = (rl = remainder.length) - divlen + 1;
      if(quotient.words.length < dl) {
        quotient.words = new int[dl];
        quotient.offset = 0;
      }
      quotient.length = dl;
      int[] qdigits = quotient.words;
      int zeros;
      // Shift both operands left until the divisor's top word has its high bit set. This keeps the
      // quotient unchanged, and the remainder is shifted back at the end. For example, a top word
      // of 0x0000ffff has bitLength 16, so zeros is 16.
      if((zeros = 32 - bitLength(div[0])) > 0) {
        shiftLeftBits(div, divlen, zeros);
        remainder.shiftLeftWordsAndBits(zeros);
      }
      // If the shift added no word, the spare word at index 0 becomes a zero top word. In both
      // cases the remainder is then one word longer than the dividend, and step i reads words i
      // and i+1 as its top two.
      if(remainder.length == rl) {
        remainder.offset = 0;
        remainder.words[0] = 0;
        remainder.length++;
      }
      int divisorHigh = div[0];
      long divisorHighLong = (long) divisorHigh & 0xffffffffL;
      int divisorNext = div[1];
      // Each step estimates quotient word i from the remainder's top two words over the divisor's
      // top word. It refines the estimate with the next words, then subtracts qhat times the
      // divisor at position i.
      for(int i = 0; i < dl; i++) {
        int qhat = 0;
        int runningSum = 0;
        correctionNeeded = false;
        int firstSignificantDigit = remainder.words[i + remainder.offset];
        // Adding Integer.MIN_VALUE flips the sign bit, so signed comparison orders the words as
        // unsigned.
        int biasedFirstDigit = firstSignificantDigit + Integer.MIN_VALUE;
        int secondSignificantDigit = remainder.words[(i + 1) + remainder.offset];
        // Equal top words would give a two-word quotient of at least 2^32, so qhat is capped at
        // 0xffffffff (-1). The remainder for that guess is first + second. If that sum wraps past
        // 32 bits, the true remainder exceeds a word and the refinement below is skipped.
        if(firstSignificantDigit == divisorHigh) {
          qhat = -1;
          runningSum = firstSignificantDigit + secondSignificantDigit;
          correctionNeeded = runningSum + Integer.MIN_VALUE < biasedFirstDigit;
        } else {
          long firstTwoDigits = (long) firstSignificantDigit << 32 | (long) secondSignificantDigit
              & 0xffffffffL;
          // A non-negative long can use signed division; otherwise divideLongByInt divides it as
          // unsigned.
          if(firstTwoDigits >= 0L) {
            qhat = (int) (firstTwoDigits / divisorHighLong);
            runningSum = (int) (firstTwoDigits - (long) qhat * divisorHighLong);
          } else {
            divideLongByInt(rem, firstTwoDigits, divisorHigh);
            qhat = rem[0];
            runningSum = rem[1];
          }
        }
        // A zero estimate leaves the quotient word at its cleared 0 and the remainder untouched.
        if(qhat != 0) {
          if(!correctionNeeded) {
            // If qhat times the second divisor word exceeds the running remainder joined with the
            // third remainder word, qhat is too big. It is lowered at most twice here, the second
            // test only while the corrected remainder still fits in 32 bits.
            long term1 = ((long) divisorNext & 0xffffffffL) * ((long) qhat & 0xffffffffL);
            long term2 = ((long) runningSum & 0xffffffffL) << 32;
            long thirdDigit = remainder.words[(i + 2) + remainder.offset];
            long term3 = term2 | thirdDigit & 0xffffffffL;
            if(unsignedGreater(term1, term3)) {
              qhat--;
              correctedSum = (int) ((long) runningSum + divisorHighLong);
              if((correctedSum & 0xffffffffL) >= divisorHighLong) {
                term1 = ((long) divisorNext & 0xffffffffL) * ((long) qhat & 0xffffffffL);
                term2 = ((long) correctedSum & 0xffffffffL) << 32;
                if(unsignedGreater(term1, term2 | thirdDigit & 0xffffffffL))
                  qhat--;
              }
            }
          }
          // The subtraction covers only the divlen words below position i, so the top word is
          // zeroed and its old value is compared with the returned borrow instead.
          remainder.words[i + remainder.offset] = 0;
          int borrow = subtractMultiple(remainder.words, div, qhat, divlen, i + remainder.offset);
          // A borrow above the old top word means qhat was still one too large, so the divisor is
          // added back once at the same position and qhat drops by one; the carry from that add is
          // discarded.
          if(borrow + Integer.MIN_VALUE > biasedFirstDigit) {
            addWithOffset(div, remainder.words, i + 1 + remainder.offset);
            qhat--;
          }
          qdigits[i] = qhat;
        }
      }
      // undo the normalizing shift on the remainder
      if(zeros > 0) {
        if(remainder.length != 0) {
          int wordShift = zeros >>> 5;
          int bitShift = zeros & 0x1f;
          remainder.length -= wordShift;
          if(bitShift != 0) {
            // When the top word has no more bits than bitShift, shifting right would empty it.
            // Instead, shifting left by 32 - bitShift and dropping the last word gives the same
            // value as shifting right by bitShift.
            if(bitShift >= BigInt.bitLength(remainder.words[remainder.offset])) {
              remainder.shiftLeftWithin(32 - bitShift);
              remainder.length--;
            } else {
              remainder.shiftRightBits(bitShift);
            }
          }
        }
      }
      // Strip leading zero words so both outputs meet the length convention compare depends on.
      remainder.normalize();
      quotient.normalize();
    }

    /**
     * Orders by word count first, which is only correct when neither window has leading zero
     * words, then word by word as unsigned.
     */
    private int compare(Magnitude val) {
      int alen = length;
      int blen = val.length;
      if(alen < blen)
        return -1;
      if(alen > blen)
        return 1;
      int aoffset = offset;
      int boffset = val.offset;
      for(int i = 0; i < alen; i++) {
        int ai = words[aoffset + i];
        int bi = val.words[boffset + i];
        ai += Integer.MIN_VALUE;
        bi += Integer.MIN_VALUE;
        if(ai < bi)
          return -1;
        if(ai > bi)
          return 1;
      }

      return 0;
    }

    /**
     * Adding Long.MIN_VALUE flips the sign bit so signed > gives the unsigned order; e.g. -1 (all
     * ones) becomes Long.MAX_VALUE and ranks above 1.
     */
    private static boolean unsignedGreater(long left, long right) {
      left += Long.MIN_VALUE;
      right += Long.MIN_VALUE;
      return left > right;
    }

    /**
     * Multiplies the window by 2^numBits in place, growing length by the words that spill out the
     * top. The array is reused if it has room after offset, compacted to offset 0 if it has room
     * overall, and replaced otherwise.
     */
    private void shiftLeftWordsAndBits(int numBits) {
      if(length == 0) {
        return;
      }
      int numWords = numBits >>> 5;
      int bitShift = numBits & 0x1f;
      // The top word has 32 - bitLen free bits; e.g. top word 0x000000ff (bitLen 8) takes a shift
      // of up to 24 without a new word.
      int bitLen = BigInt.bitLength(words[offset]);
      if(numBits <= 32 - bitLen) {
        shiftLeftWithin(bitShift);
        return;
      }
      // One extra word holds bits pushed past the top word; it is not needed when bitShift fits in
      // the free bits.
      int newLength = length + numWords + 1;
      if(bitShift <= 32 - bitLen)
        newLength--;
      int[] newWords = words;
      if(newWords.length < newLength) {
        newWords = new int[newLength];
        for(int i = 0; i < length; i++)
          newWords[i] = words[offset + i];

        words = newWords;
        length = newLength;
        offset = 0;
      } else if(newWords.length - offset < newLength) {
        for(int i = 0; i < length; i++)
          newWords[i] = newWords[offset + i];

        for(int i = length; i < newLength; i++)
          newWords[i] = 0;

        offset = 0;
      } else {
        for(int i = 0; i < newLength - length; i++)
          newWords[offset + length + i] = 0;

      }
      length = newLength;
      if(bitShift == 0)
        return;
      // When bits spill into the new top word, shifting the longer window right by the complement
      // gives the same result as shifting left by bitShift.
      if(bitShift <= 32 - bitLen)
        shiftLeftWithin(bitShift);
      else
        shiftRightBits(32 - bitShift);
    }

    /**
     * Copies the other window to the start of this array, reallocating only when it is too small.
     * The result has offset 0, and words past the new length keep their old values.
     */
    final void copyFrom(Magnitude numberToCopy) {
      int size = numberToCopy.length;
      int[] oldWords = words;
      if(oldWords.length < size)
        oldWords = words = new int[size];
      for(int i = 0; i < size; i++)
        oldWords[i] = numberToCopy.words[numberToCopy.offset + i];

      length = size;
      offset = 0;
    }

    /**
     * Zeroes the entire array, not just the window.
     */
    private void clear() {
      length = 0;
      offset = 0;
      int size = words.length;
      for(int i = 0; i < size; i++)
        words[i] = 0;

    }

    /**
     * Shifts the window right by numToShift bits in place, moving each higher word's low bits into
     * the word below; the lowest bits fall off. numToShift must be 1..31, because a Java int shift
     * by 32 acts as a shift by 0.
     */
    private final void shiftRightBits(int numToShift) {
      int upWords[] = words;
      int reverseShift = 32 - numToShift;
      int depth = offset + length - 1;
      int last = upWords[depth];
      for(int i = depth; i > offset; i--) {
        int curr = last;
        int nxt = last = upWords[i - 1];
        upWords[i] = nxt << reverseShift | curr >>> numToShift;
      }

      upWords[offset] = upWords[offset] >>> numToShift;
    }

    /**
     * Shifts the window left by numBits (1..31, for the same reason) without changing its length.
     * Bits shifted out of the top word are lost, so callers check the top word has room first.
     */
    private final void shiftLeftWithin(int numBits) {
      int upWords[] = words;
      int reverseShift = 32 - numBits;
      int prev = upWords[offset];
      int end = -1 + (offset + length);
      for(int i = offset; i < end; i++) {
        int curr = prev;
        int nxt = prev = upWords[i + 1];
        upWords[i] = curr << numBits | nxt >>> reverseShift;
      }

      upWords[offset + length - 1] = upWords[offset + length - 1] << numBits;
    }

    /**
     * Short division by an unsigned one-word divisor, high word first: the quotient goes into
     * quotient, and this object becomes the remainder in at most one word at index 0.
     */
    private void divideByInt(int divisor, Magnitude quotient) {
      int qwords[] = quotient.words;
      long m = (long) divisor & 0xffffffffL;
      // A single word needs one unsigned 64-bit division for both results.
      if(length == 1) {
        long val = (long) words[offset] & 0xffffffffL;
        qwords[0] = (int) (val / m);
        quotient.length = qwords[0] != 0 ? 1 : 0;
        quotient.offset = 0;
        words[0] = (int) (val - (long) qwords[0] * m);
        offset = 0;
        length = words[0] != 0 ? 1 : 0;
        return;
      }
      if(quotient.words.length < length)
        qwords = quotient.words = new int[length];
      quotient.offset = 0;
      quotient.length = length;
      int shift = 32 - BigInt.bitLength(divisor);
      int rem = words[offset];
      long rem2 = (long) rem & 0xffffffffL;
      // When the top word is below the divisor, the first quotient word is 0 and the top word
      // carries on as the running remainder.
      if(rem2 < m) {
        qwords[0] = 0;
      } else {
        qwords[0] = (int) (rem2 / m);
        rem = (int) (rem2 - (long) qwords[0] * m);
        rem2 = (long) rem & 0xffffffffL;
      }
      int i = length;
      int divWord[] = new int[2];
      // i counts down so that length - i walks words 1..length-1; each quotient word is stored at
      // the same index as the dividend word.
      while(--i > 0) {
        long num = rem2 << 32 | (long) words[offset + (length - i)] & 0xffffffffL;
        if(num >= 0L) {
          divWord[0] = (int) (num / m);
          divWord[1] = (int) (num - (long) divWord[0] * m);
        } else {
          divideLongByInt(divWord, num, divisor);
        }
        qwords[length - i] = divWord[0];
        rem = divWord[1];
        rem2 = (long) rem & 0xffffffffL;
      }
      if(shift > 0)
        rem %= divisor;
      words[0] = rem;
      length = words[0] != 0 ? 1 : 0;
      quotient.normalize();
    }

    // unsigned division of a 64-bit value by an unsigned 32-bit divisor
    private static void divideLongByInt(int[] quotient, long number, int divisor) {
      // m == 1 is handled first because halving it below would give a zero divisor.
      long m = (long) divisor & 0xffffffffL;
      if(m == 1L) {
        quotient[0] = (int) number;
        quotient[1] = 0;
        return;
      }
      // Halving both operands keeps the dividend non-negative for signed division. The estimate
      // (number/2)/(m/2) is near the true quotient, and the loops below adjust it until 0 <= rem <
      // m.
      long quot = number >>> 1;
      long mod = m >>> 1;
      quot /= mod;
      long rem = number;
      for(rem = rem - quot * m; rem < 0L;) {
        rem += m;
        quot--;
      }

      for(; rem >= m;) {
        rem -= m;
        quot++;
      }

      quotient[0] = (int) quot;
      quotient[1] = (int) rem;
    }

    /**
     * Adds left into right at positions offset..offset+left.length-1 as unsigned words, lowest
     * first, and returns the final carry.
     */
    private static int addWithOffset(int left[], int right[], int offset) {
      long carry = 0L;
      for(int i = left.length - 1; i >= 0; i--) {
        long sum = ((long) left[i] & 0xffffffffL) + ((long) right[i + offset] & 0xffffffffL) + carry;
        right[i + offset] = (int) sum;
        carry = sum >>> 32;
      }

      return (int) carry;
    }

    /**
     * Subtracts multiplier times right (length words) from left at positions
     * offset+1..offset+length, lowest first, and returns the unsigned borrow out of the top.
     */
    private static int subtractMultiple(int left[], int right[], int multiplier, int length,
        int offset) {
      long mInt = (long) multiplier & 0xffffffffL;
      long carry = 0L;
      int tempIndex = offset + length;
      for(int i = length - 1; i >= 0; i--) {
        long product = ((long) right[i] & 0xffffffffL) * mInt + carry;
        long difference = (long) left[tempIndex] - product;
        left[tempIndex--] = (int) difference;
        carry = product >>> 32;
        // The difference's low 32 bits exceed ~product exactly when the subtraction wrapped below
        // zero, which adds one more to the borrow.
        if((difference & 0xffffffffL) > ((long) ~(int) product & 0xffffffffL))
          carry++;
      }

      return (int) carry;
    }

  }

  /**
   * Counts the significant bits of value by a binary search over powers of two. For example, 1000
   * is at least 512 and below 1024, so the result is 10. Zero gives 0, and negative values (high
   * bit set) give 32.
   */
  static int bitLength(int value) {
    if(value < 32768) {
      if(value < 128) {
        if(value < 8) {
          if(value < 2) {
            if(value > 0)
              return 1;
            return value >= 0 ? 0 : 32;
          }
          return value >= 4 ? 3 : 2;
        }
        if(value < 32)
          return value >= 16 ? 5 : 4;
        if(value < 64)
          return 6;
        return 7;
      }
      if(value < 2048) {
        if(value < 512)
          return value >= 256 ? 9 : 8;
        if(value < 1024)
          return 10;
        return 11;
      }
      if(value < 8192)
        return value >= 4096 ? 13 : 12;
      if(value < 16384)
        return 14;
      return 15;
    }
    if(value < 8388608) {
      if(value < 524288) {
        if(value < 131072)
          return value >= 65536 ? 17 : 16;
        if(value < 262144)
          return 18;
        return 19;
      }
      if(value < 2097152)
        return value >= 1048576 ? 21 : 20;
      if(value < 4194304)
        return 22;
      return 23;
    }
    if(value < 134217728) {
      if(value < 33554432)
        return value >= 16777216 ? 25 : 24;
      if(value < 67108864)
        return 26;
      return 27;
    }
    if(value < 536870912)
      return value >= 268435456 ? 29 : 28;
    if(value < 1073741824)
      return 30;
    return 31;
  }

  /**
   * Shifts the first srcLen words of src left by numBits (below 32) as one number, losing bits
   * pushed out of src[0]. divide passes the shift that just fills the top word, so nothing is lost
   * there.
   */
  static void shiftLeftBits(int[] src, int srcLen, int numBits) {
    if(srcLen == 0 || numBits == 0)
      return;
    int reverseShift = 32 - numBits;
    int prev = src[0];
    int end = srcLen - 1;
    for(int i = 0; i < end; i++) {
      int curr = prev;
      int nxt = prev = src[i + 1];
      src[i] = curr << numBits | nxt >>> reverseShift;
    }

    src[srcLen - 1] = src[srcLen - 1] << numBits;
  }

  /**
   * The value returned is the signed least significant word.
   */
  public final int intValue() {
    if(magnitude.length <= 0)
      return sign < 0 ? -1 : 0;
    int lowWord = magnitude[magnitude.length - 1];
    // Negating the low word gives the low 32 bits of the two's-complement value; e.g. magnitude
    // {1, 5} with sign -1 gives -5.
    return sign >= 0 ? lowWord : -lowWord;
  }

  /**
   * Accumulates the negative of the value (result*10 - digit) and negates it at the end; nine
   * digits, at most 999999999, fit in an int.
   */
  private static int parseDigits(byte[] digits, int offset, int count) {
    int end = offset + count;
    int result = 0;
    for(int i = offset; i < end;) {
      int digit = digits[i++] - '0';
      if(digit < 0 || digit > 9)
        throw new NumberFormatException("Illegal digit");
      result = result * 10 - digit;
    }
    return -result;
  }

}
