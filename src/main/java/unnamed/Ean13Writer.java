/*
 * Builds the bar pattern for a 13-digit code from 12 given digits and computes the check digit
 * itself. The first digit is not drawn as bars. It selects a row of parity tables that decides the
 * patterns of the third to seventh digits, while the later digits and the check digit use
 * rightPatterns, all framed by guards and ten zero bits on each side.
 */
package unnamed;

/**
 * This object renders a UPC/EAN code as a bit array.
 */
public class Ean13Writer extends SymbolTables {

   public BitArray encode(String contents) throws EncodeException {

      int[][] parities;
      int codeLength;
      if ((codeLength = contents.length()) != 12) {
         throw new EncodeException(EncodeException.exactLengthMessage(12));
      } else {
          BitArray result = new BitArray();
         char firstChar = contents.charAt(0);
         int oddSum = 0, sum = 0, firstDigit = 0;
         if (firstChar >= '0' && firstChar <= '9') {
            firstDigit = firstChar - '0';
         } else {
            throw new EncodeException(EncodeException.invalidCharMessage(firstChar));
         }
         sum = firstDigit;
         // Index 1 keeps oddPatterns, indices 2 to 6 take parities[0] to parities[4], and from
         // index 7 on rightPatterns stays in force.
         parities = parityTables[firstDigit];
         int[] currentRule = oddPatterns;
         // Ten zero bits, then 5 in three bits (101) as the start guard; the end mirrors this, and
         // 10 in five bits (01010) separates the halves before index 7.
         result.appendBits(0, 10);
         result.appendBits(5, 3);
         for (int i = 1; i < codeLength; i++) {
           char currentDigit = contents.charAt(i);
            switch (i) {
            case 7:
               result.appendBits(10, 5);
               currentRule = rightPatterns;
               break;
            case 1:
               break;
            default:
               if(i < 7) currentRule = parities[i - 2];
               break;
            }
            if (currentDigit >= '0' && currentDigit <= '9') {
               int digit = currentDigit - '0';
               result.appendBits(currentRule[digit], 7);
               // Odd indices get weight 3 in the check sum and even ones weight 1, with the first
               // digit already added to sum.
               if ((i & 1) != 0) {
                  oddSum += digit;
               } else {
                  sum += digit;
               }
            } else {
               throw new EncodeException(EncodeException.invalidCharMessage(currentDigit));
            }
         }

         // (oddSum << 1) + oddSum is 3 * oddSum. For 123456789012 the even indices give
         // 1+3+5+7+9+1 = 26 and the odd ones 22, so 26 + 66 = 92 and the check digit is 10 - 2 =
         // 8; a total ending in 0 gives 10, which becomes 0.
         int checkDigit = 10 - (sum + oddSum + (oddSum << 1)) % 10;
         if (checkDigit == 10) {
            checkDigit = 0;
         }
         result.appendBits(currentRule[checkDigit], 7);
         result.appendBits(5, 3);
         result.appendBits(0, 10);
         return result;
      }
   }
}
