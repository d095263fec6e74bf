package unnamed;

/** <p>Generates barcodes in the EAN-8 format.</p>

    <p>Only strings of exactly 7 digits are accepted; the check digit is
       computed and appended.  Otherwise an exception is thrown.</p>
*/
   
	
public final class EAN8Writer extends SymbolTables {
	
    

  /** <p>Encodes 7 digits and the computed check digit as an EAN-8 barcode.</p>

      @param digits  A <code>String</code> of exactly 7 digits.
      
      @return  The bars of the barcode.
                         
      @throws EncodeException  An exception is thrown if the length is not 7 or
                               a character is not a digit. */
               
   public final BitArray encode(String digits) throws EncodeException {
      
      int dataLength = digits.length();
      int[] rules = EAN8Writer.oddPatterns;
      int even = 0;
      int odd = 0;
      
      if (dataLength != 7)
         throw new EncodeException(EncodeException.exactLengthMessage(7));
      
      BitArray result = new BitArray();            
      
      // Ten zero bits of quiet zone come before the start guard 101.
      result.appendBits(0, 10);                               // start of guard sequence
      result.appendBits(0x05, 3);
      
      for (int i = 0; i < 7; i++) {
         
         char digit = digits.charAt(i);
         
         // Four digits go on the left, using the left-hand patterns, and then the centre guard
         // 01010 comes first.
         if (i == 4) {  // center?
            rules = EAN8Writer.rightPatterns;
            result.appendBits(0x0A, 5);                       // centre guard sequence
         }
         
         if (digit < '0' || digit > '9')
            throw new EncodeException(EncodeException.invalidCharMessage(digit));
            
         digit -= '0';
         result.appendBits(rules[digit], 7);
         
         // Odd indices here are the 2nd, 4th and 6th digits; the weights are 3 at even indices and
         // 1 at odd ones, as even * 3 + odd.
         if ((i & 1) != 0)                                    // odds
            odd += digit;
         else                                                 // evens
            even += digit;
        
      }
      
         // check digit is here
      
      checkDigit = 10 - (odd + even + even * 2) % 10;
      if (checkDigit == 10) checkDigit = 0;
      result.appendBits(rules[checkDigit], 7);
      
      result.appendBits(0x05, 3);                             // end guard sequence
      result.appendBits(0, 10);
      
      return (result);
      
   }
   
}
