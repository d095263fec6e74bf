/*
 * Turns raw bytes into the mode-switching bit stream of an Aztec symbol, and later feeds codeword
 * bits back out for drawing. encodeHighLevel walks the data once and asks charCode for each byte's
 * code and mode. Whenever that mode differs from the current one, it writes a latch, shift or
 * binary-shift code first; parseDecimal reads the digits of escape sequences. The instance side is
 * separate: a cursor is built over the finished codeword array, and nextBit is called repeatedly,
 * keeping its place in current, pos and mask.
 */
package unnamed;

/** <p>Converts data into the high-level bit stream of an Aztec symbol, and reads
    codeword bits back one at a time while the symbol is drawn.</p> */

public class BitCursor {

   /**
    * current holds the codeword being read; pos is that word's index, counting down from the array
    * end; highBit is 1 << word size; mask is the single bit to test next.
    */
   int current;
   char[] chars;
   int pos;
   int highBit;
   int mask;
   
   
   
   
   static BitArray encodeHighLevel(byte[] data, int start, int length, boolean escapes) throws EncodeException {
      
      // The stream starts in upper mode with 5-bit codes, and stateBits drops to 4 only while in
      // digit mode, so codes written in the current mode always use the right width.
      int state = BitCursor.MODE_UPPER;
      int stateBits = 5;
      // This is the exclusive end index, so the loop covers data[start] up to
      // data[start + length - 1].
      int end = start + length;
      BitArray result = new BitArray();
      int charCode;
      char ch;
      
      for (int i = start; i < end; i++) {
         
         // Masking makes bytes above 127 come out as chars 128-255 rather than negative values,
         // which charCode then sends to binary shift.
         ch = (char)(data[i] & 0xFF);
         
         if (escapes && ch == '~') {
            
            // A tilde as the final byte has no command letter after it and is rejected.
            if (i + 1 >= end)
               throw new EncodeException("Invalid escape sequence.  Reason: 1");
            ch = (char)(data[++i] & 0xFF);
            
            switch (ch) {
               // ~d takes exactly three decimal digits, e.g. "~d065" gives 65; a short array gives
               // reason 2, a non-digit reason 4, and a value above 255 reason 3.
               case 'd':         try {
                                    ch = (char)BitCursor.parseDecimal(data, i + 1, 3);
                                 } catch (ArrayIndexOutOfBoundsException y) {
                                    throw new EncodeException("Invalid escape sequence.  Reason: 2");
                                 } catch (ArithmeticException y) {
                                    throw new EncodeException("Invalid escape sequence.  Reason: 4");
                                 }
                                 if (ch > '\u00FF')
                                    throw new EncodeException("Invalid escape sequence.  Reason: 3");
                                 // The caller's array is changed in place: i moves to the third
                                 // digit, which now holds the decoded byte, and the code after the
                                 // switch encodes it like any other byte, so 65 becomes upper-case
                                 // 'A'.
                                 data[i += 3] = (byte)ch;              // the decoded byte replaces the last digit
                                 break;
               // ch stays '~', which charCode maps to mixed code 26.
               case '~':         break;                                // literal tilde
               // Every other command first shifts to punctuation (code 0, 4 bits wide in digit
               // mode, 5 otherwise) and writes punctuation code 0; continue then skips the normal
               // path, so the mode is left unchanged.
               default:          switch (state) {
                                    case MODE_PUNCT:  break;
                                    case MODE_DIGIT:  result.appendBits(0, 4);
                                                      break;
                                    default:          result.appendBits(0, 5);
                                                      break;
                                 }
                                 
                                 result.appendBits(0, 5);
                                 
                                 switch (ch) {                // place into binary stream
                                    
                                    case '1': result.appendBits(0, 3);
                                              continue;
                                             
                                    // ~2 is accepted only when i is 1, that is, when its tilde is
                                    // the first byte of the array.
                                    case '2': if (i != 1)
                                                 throw new EncodeException("Invalid escape sequence.  Reason: 8");
                                              result.appendBits(29, 5);
                                              result.appendBits(29, 5);
                                              continue;
                                    
                                    case '7': try {
                                                 // The six digits are turned back into a string, so
                                                 // leading zeros drop: "~7000123" writes length 3,
                                                 // then 1, 2, 3 as digit+2 in 4 bits each (3, 4, 5).
                                                 String s = Integer.toString(BitCursor.parseDecimal(data, i + 1, 6));
                                                 int len = s.length();
                                                 result.appendBits(len, 3);
                                                 
                                                 for (int j = 0; j < len; j++)
                                                    result.appendBits(s.charAt(j) - '0' + 2, 4);
                                              } catch (ArrayIndexOutOfBoundsException y) {
                                                 throw new EncodeException("Invalid escape sequence.  Reason: 5");
                                              } catch (ArithmeticException y) {
                                                 throw new EncodeException("Invalid escape sequence.  Reason: 6");
                                              }
                                              // i lands on the last of the six digits, and the
                                              // loop's own increment moves past it.
                                              i += 6;
                                              continue;
                                    
                                    default:
                                              throw new EncodeException("Invalid escape sequence.  Reason: 7");
                                 }
            }
                        
         }
         
         charCode = charCode(data, i, state);               // convert to the proper character code
         
         // Bytes with no table entry (above 127, zero, and controls 14 to 26) are written one at a
         // time as code 31, a 5-bit length of 1 and the 8-bit byte; in digit mode the 4-bit latch
         // 14 to upper comes first and the state becomes upper.
         if (charCode < 0) {                                // character not in table: binary shift
            switch (state) {
               case MODE_UPPER:
               case MODE_LOWER:
               case MODE_MIXED:  result.appendBits(31, 5);
                                 break;
               case MODE_PUNCT:  result.appendBits(31, 5);
                                 result.appendBits(31, 5);
                                 state = MODE_UPPER;
                                 break;
               case MODE_DIGIT:  result.appendBits(14, 4);
                                 result.appendBits(31, 5);
                                 state = MODE_UPPER;
                                 stateBits = 5;
                                 break;
            }
            
            result.appendBits(1, 5);                        // one byte follows
            result.appendBits(ch, 8);
            continue;
         }
      
         // The high byte of charCode names the code's mode; when it matches the current state,
         // only the code is written at the current width.
         if ((charCode & 0xFF00) != state) {
            
            int newMode = (charCode & 0xFF00);
            boolean isShift = false;
            
            // The first code of each transition is written at the current width, and any second
            // step, such as from digit to lower via upper, at 5 bits. Shifts set isShift so the
            // state is kept after one character.
            switch (newMode) {
               case MODE_UPPER:  switch (state) {
                                    case MODE_LOWER:  result.appendBits(28, stateBits);
                                                      isShift = true;
                                                      break;
                                    case MODE_MIXED:  result.appendBits(29, stateBits);
                                                      break;
                                    case MODE_PUNCT:  result.appendBits(31, stateBits);
                                                      break;
                                    // Bit 16 marks an upper-case letter in digit mode that is not
                                    // followed by two more upper-case letters or spaces, so the
                                    // one-character shift 15 is used instead of the latch 14.
                                    case MODE_DIGIT:  if ((charCode & 0xFF0000) != 0) {
                                                         result.appendBits(15, stateBits);
                                                         isShift = true;
                                                         break;
                                                      }
                                                      result.appendBits(14, stateBits);
                                                      break;
                                 }
                                 break;
                                 
               case MODE_LOWER:  switch (state) {
                                    case MODE_UPPER:  result.appendBits(28, stateBits);
                                                      break;
                                    case MODE_MIXED:  result.appendBits(28, stateBits);
                                                      break;
                                    case MODE_PUNCT:  result.appendBits(31, stateBits);
                                                      result.appendBits(28, 5);
                                                      break;
                                    case MODE_DIGIT:  result.appendBits(14, stateBits);
                                                      result.appendBits(28, 5);
                                                      break;
                                 }
                                 break;
                                 
               case MODE_MIXED:  switch (state) {
                                    case MODE_UPPER:
                                    case MODE_LOWER:  result.appendBits(29, stateBits);
                                                      break;
                                    case MODE_PUNCT:  result.appendBits(31, stateBits);
                                                      result.appendBits(29, 5);
                                                      break;
                                    case MODE_DIGIT:  result.appendBits(14, stateBits);
                                                      result.appendBits(29, 5);
                                                      break;
                                 }
                                 break;
                                    
               // Punctuation is always reached by the shift code 0, so no latch ever makes it the
               // state.
               case MODE_PUNCT:  result.appendBits(0, stateBits);
                                 isShift = true;
                                 break;
                                 
               case MODE_DIGIT:  switch (state) {
                                    case MODE_UPPER:
                                    case MODE_LOWER:  result.appendBits(30, stateBits);
                                                      break;
                                    case MODE_MIXED:  result.appendBits(29, stateBits);
                                                      result.appendBits(30, 5);
                                                      break;
                                    case MODE_PUNCT:  result.appendBits(31, stateBits);
                                                      result.appendBits(30, 5);
                                                      break;
                                 }
                                 break;
                                 
            }
            
            if (newMode == MODE_DIGIT)                      // save digit character codes with 4 bits
               result.appendBits(charCode, 4);
            else
               result.appendBits(charCode, 5);
            
            if (!isShift) {                                 // a latch changes the current mode
               stateBits = (newMode == MODE_DIGIT ? 4 : 5);
               state = newMode;
            }
            
            // Punctuation codes 2 to 5 stand for CR LF, ". ", ", " and ": ", so the second byte of
            // the pair is consumed here.
            if (newMode == MODE_PUNCT &&                    // two-character punctuation code, skip the second one
                  (charCode & 0xFF) >= 2 &&
                  (charCode & 0xFF) <= 5)
               i++;
         } else
            result.appendBits(charCode, stateBits);
         
      }
      
      return (result);
   }
   
   
   
   /**
    * Returns the code in the low byte, its mode in bits 8 to 15 and a shift hint in bit 16, or -1
    * when no mode holds the byte. Lookahead is bounded by the whole array's length.
    */
   private static int charCode(byte[] data, int pos, int state) {
      
      char ch = (char)(data[pos] & 0xFF);
      int next;
      
      // A space is code 1 in the current mode, e.g. 0x201 in lower. With punctuation state, the
      // next character's mode is used instead, or upper if there is none, it has no code, or it is
      // punctuation.
      if (ch == ' ') {                                      // use SPACE
         
         if (state == MODE_PUNCT && (pos + 1 >= data.length ||
               (next = charCode(data, pos + 1, MODE_PUNCT)) < 0 ||
               (state = (next & 0xFF00)) == MODE_PUNCT))
            state = MODE_UPPER;
         
         return (1 | state);                                // SPACE
      }
      
      if (ch > 127)
         return (-1);                                       // not in table
         
      // Only ASCII reaches here: 'a' gives 97 - 95 = 2 in lower, 'A' gives 65 - 63 = 2 in upper,
      // and '0' gives 48 - 46 = 2 in digit.
      if (Character.isLowerCase(ch))
         return (ch - 95 | MODE_LOWER);
      
      if (Character.isUpperCase(ch))                        // flagged as a shift when not followed by two more upper case letters or spaces
         if (state == MODE_DIGIT && pos + 2 < data.length && (!isUpperOrSpace(data[pos + 1]) || !isUpperOrSpace(data[pos + 2])))
            return (ch - 63 | 0x10000 | MODE_UPPER);
         else
            return (ch - 63 | MODE_UPPER);
         
      if (Character.isDigit(ch))                            // digit
         return (ch - 46 | MODE_DIGIT);
      
      // Period, comma and colon before a space become punctuation pairs 3, 4 and 5; otherwise
      // period and comma take digit codes 13 and 12, and colon punctuation code 21.
      if (ch == '.')                                        // period and comma
         if (pos + 1 < data.length && data[pos + 1] == ' ') return (0x403);
         else return (0x50D);
      else if (ch == ',')
         if (pos + 1 < data.length && data[pos + 1] == ' ') return (0x404);
         else return (0x50C);
      else if (ch == ':')                                   // colon
         if (pos + 1 < data.length && data[pos + 1] == ' ') return (0x405);
         else return (0x415);
               
      // CR is mixed code 14 when already in mixed mode, otherwise punctuation code 2 with a
      // following LF, or 1 without.
      if (ch == 13)                                         // carriage return and line feed
         if (state == MODE_MIXED) return (0x30E);
         else if (pos + 1 < data.length && data[pos + 1] == 10) return (0x402);
         else return (0x401);
      
      int index;
      
      // Punctuation codes start at 6, so '!' is 6 and '}' is 30.
      index = "!\"#$%&\'()*+,-./:;<=>?[]{}".indexOf(ch);    // use PUNCT
      if (index >= 0)
         return (index + 6 | MODE_PUNCT);
      
      // These start at mixed code 20: '@' is 20 and DEL is 27.
      index = "@\\^_`|~\u007F".indexOf(ch);                 // use MIXED
      if (index >= 0)
         return (index + 20 | MODE_MIXED);
      
      // Bytes 0x1B to 0x1F become mixed codes 15 to 19.
      if (ch >= '\u001B' && ch <= '\u001F')                 // escape sequences
         return (ch - 12 | MODE_MIXED);
      
      // Byte 0 is excluded and 13 was handled above, so bytes 1 to 12 become mixed codes 2 to 13.
      if (ch <= 13 && ch > 0)                               // Control-A thru Control-M
         return (ch + 1 | MODE_MIXED);
      
      return (-1);                                          // not in table
   }
   
   
   
   
   /**
    * A non-digit throws ArithmeticException and reading past the array throws
    * ArrayIndexOutOfBoundsException; the callers turn both into escape errors. "255" accumulates
    * -2, -25, -255 and returns 255.
    */
   private static int parseDecimal(byte[] data, int start, int length) {
            
      int end = start + length;
      int result = 0;
      int c;
      
      while (start < end) {
         c = data[start++] - '0';
         if (c < 0 || c > 9)
            throw new ArithmeticException();
         result = result * 10 - c;
      }
      
      return (-result);
   }

   
   
   
   /**
    * The byte is masked to 0-255 first, so bytes above 127 are tested as chars 128-255.
    */
   private static boolean isUpperOrSpace(byte ch) {
      return (Character.isUpperCase((char)(ch & 0xFF)) || ch == ' ');
   }
   
   
   
   
   /**
    * pos starts past the last word and mask at highBit, so the first nextBit call loads the last
    * codeword.
    */
   BitCursor(char[] chars, int bitsPerChar) {
      this.chars = chars;
      pos = chars.length;
      highBit = 1 << bitsPerChar;
      mask = highBit;
   }

   
   /* Reads the codewords from the last to the first, each from its lowest bit up. */
   boolean nextBit() {
      // With word size 6, highBit is 64: the first call shifts mask to 128, loads a word and tests
      // bit 1; the next five test 2 to 32, and the seventh reaches 64 and loads the previous word.
      // Once word 0 is used up, the next load reads index -1 and throws
      // ArrayIndexOutOfBoundsException.
      if ((mask <<= 1) >= highBit) {
         mask = 1;
         current = chars[--pos];
      }
      return (((current & mask) != 0));
   }
   
   
   
   
   /**
    * Each mode is its own high byte, so charCode packs a code and its mode in one int, split with
    * & 0xFF and & 0xFF00, leaving bit 16 for the shift hint.
    */
   private static final int MODE_DIGIT = 0x0500;
   private static final int MODE_PUNCT = 0x0400;
   private static final int MODE_MIXED = 0x0300;
   private static final int MODE_UPPER = 0x0100;
   private static final int MODE_LOWER = 0x0200;
   
}
