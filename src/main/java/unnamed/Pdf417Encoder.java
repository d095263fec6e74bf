/*
 * Builds a symbol's codeword sequence from bytes. encode compacts the data in byte, numeric or
 * text mode, and in text mode classifyChar decides per character whether to stay in a text submode
 * or switch to a numeric or byte run. encode then sizes the symbol, pads with 900 and takes the
 * error codewords from ReedSolomon. classifyChar packs a character's submode, shift flag and code
 * or run length into one int, which encode turns into latch and shift codes paired two per
 * codeword. byteCompaction and numericCompaction write a mode codeword and their data into the
 * shared short array and return the next free index.
 */
package unnamed;

public class Pdf417Encoder implements LookupTables {

    /**
     * Output of encode. codewords starts with the length descriptor and runs through the padding;
     * only its first codewordCount entries, which equals the descriptor, are filled.
     * errorCodewords comes from ReedSolomon.
     */
    public static final class Result {

        short[] codewords,
                errorCodewords;

        int codewordCount,
                paddingCount,
                rowCount;

        Result(final short[] codewords, final int codewordCount, final int paddingCount, final int rowCount, final short[] errorCodewords) {

            this.codewords = codewords;
            this.codewordCount = codewordCount;
            this.paddingCount = paddingCount;
            this.rowCount = rowCount;
            this.errorCodewords = errorCodewords;
        }
    }

    /**
     * mode 0 is byte, 1 text and 2 numeric compaction. ecLevel gives 2 << ecLevel error codewords,
     * and nbCols is the number of data columns per row, 1 to 30. Throws when the symbol would need
     * more than 90 rows or 928 codewords.
     */
    public final Result encode(final byte[] data, final int mode, final int ecLevel, int nbCols) throws EncodeException {

        if (nbCols <= 0 || nbCols > 30) {

            throw new EncodeException("NB_COLS is invalid");
        }

        // Slot 0 is kept for the length descriptor. The worst case is byte compaction at one
        // codeword per byte, and the extra 3 * nbCols entries leave room for padding up to the
        // three rows every symbol has at least.
        final short[] codewords = new short[2 + 3 * nbCols + 2 * data.length];
        int codewordCount;

        switch (mode) {

            case 0:

                codewordCount = byteCompaction(data, 0, data.length, codewords, 1);
                break;

            case 1:

                // Index 0 stays free for the descriptor. prevValue holds a code waiting for its
                // partner, as code * 30, or -1 when none waits. Each codeword packs two codes as
                // first * 30 + second, so 'A' then 'B' give 0 * 30 + 1 = 1.
                codewordCount = 1;
                int curByteCnt = 0, prevValue = -1;
                // curMode uses the same high byte as classifyChar, with 0x05000000 and 0x06000000
                // standing for a numeric or byte run.
                int curMode = 0x01000000;

                for (int curChar; curByteCnt < data.length;) {
                    
                    // The high byte is the submode, 0x00010000 is the shift flag, and the low 16
                    // bits hold the code or, for a run, its length.
                    curChar = classifyChar(data, curByteCnt, curMode);
                    final int curValue = curChar & 0xFF0000;
                    
                    // Numeric and byte runs leave text, so a pending half is first completed with
                    // code 29 and the run starts on a codeword boundary.
                    if (curChar >= 0x05000000) {

                        if (prevValue != -1) {

                            codewords[codewordCount++] = (short) (prevValue + 29);
                            prevValue = -1;
                        }

                        // A 913 shift is read only in text compaction, so a numeric run before it
                        // is closed with latch 900 first.
                        if (curValue != 0 && curMode == 0x05000000) {

                            codewords[codewordCount++] = 900;
                            curMode = 0x01000000;
                        }

                        final int textMode = curMode;

                        if ((curMode = curChar & 0xFF000000) == 0x05000000) {

                            codewordCount = numericCompaction(data, curByteCnt, curChar & 65535, codewords, codewordCount);

                        } else {

                            codewordCount = byteCompaction(data, curByteCnt, curChar & 65535, codewords, codewordCount);
                        }

                        // The whole run is consumed at once.
                        curByteCnt += (curChar & 65535);

                        // A flagged single-byte run came from a 913 shift, so text resumes in the
                        // submode it left.
                        if (curValue != 0) {
                            
                            curMode = textMode;
                        }

                    } else {

                        curByteCnt++;

                        // Coming back to text after a run takes latch 900, and the decoder
                        // restarts in upper case there.
                        if (curMode >= 0x05000000) {

                            curMode = 0x01000000;
                            codewords[codewordCount++] = 900;
                        }
                        
                        // A submode change emits subMode, plus superMode when two codes are
                        // needed, as punctuation to mixed via 29 to upper and then 28. For a
                        // shift, newMode stays at the old submode so that only one character
                        // changes.
                        if ((curChar & 0xFF000000) != curMode) {
                            
                            int subMode = 0, superMode = -1;
                            int newMode = curChar & 0xFF000000;
                            
                            switch (newMode) {

                                // Lower to upper has no latch: a flagged upper letter is shifted
                                // with 27, otherwise 28 goes to mixed and another 28 to upper.
                                case 0x01000000:
                                    
                                    switch (curMode) {

                                        case 0x03000000:
                                            
                                            subMode = 28;
                                            break;

                                        case 0x04000000:
                                            
                                            subMode = 29;
                                            break;

                                        case 0x02000000:

                                            if (curValue != 0) {
                                                
                                                subMode = 27;
                                                newMode = 0x02000000;
                                                
                                            } else {
                                                
                                                subMode = superMode = 28;
                                            }

                                            break;
                                    }

                                    break;
                                    
                                case 0x03000000:
                                            
                                    switch (curMode) {

                                        case 0x01000000:
                                            
                                        case 0x02000000:

                                            subMode = 28;
                                            break;

                                        case 0x04000000:
                                            
                                            subMode = 29;
                                            superMode = 28;
                                            break;
                                    }

                                    break;
                                    
                                // Punctuation from upper or lower is always a one-code shift with
                                // 29. From mixed, a flagged character is shifted with 29 and an
                                // unflagged one latched with 25.
                                case 0x04000000:
                                            
                                    switch (curMode) {

                                        case 0x01000000:
                                            
                                        case 0x02000000:
                                            
                                            subMode = 29;
                                            newMode = curMode;
                                            break;

                                        case 0x03000000:
                                            
                                            if (curValue != 0) {
                                                
                                                subMode = 29;
                                                newMode = 0x03000000;
                                                
                                            } else {
                                                
                                                subMode = 25;
                                            }

                                            break;
                                    }

                                    break;
                                    
                                // Lower is latched with 27 from upper or mixed; from punctuation,
                                // 29 returns to upper first.
                                case 0x02000000:

                                    subMode = 27;
                                    
                                    switch (curMode) {

                                        case 0x04000000:
                                            
                                            subMode = 29;
                                            superMode = 27;
                                            break;
                                    }

                                    break;
                            }
                            
                            curMode = newMode;
                            
                            // Pairs the codes. With no pending half, subMode becomes the pending
                            // high code, or subMode and superMode fill a whole codeword. With a
                            // pending half, subMode completes it and superMode, if any, becomes
                            // the new pending half.
                            if (prevValue == -1) {
                                
                                if (superMode != -1) {
                                    
                                    codewords[codewordCount++] = (short) (superMode + subMode * 30);
                                    
                                } else {
                                    
                                    prevValue = subMode * 30;
                                }
                            } else {
                                
                                codewords[codewordCount++] = (short) (prevValue + subMode);
                                
                                if (superMode != -1) {
                                    
                                    prevValue = superMode * 30;
                                    
                                } else {
                                    
                                    prevValue = -1;
                                }
                            }
                        }

                        // The character's own code is then paired the same way.
                        if (prevValue == -1) {
                            
                            prevValue = (curChar & 65535) * 30;
                            
                        } else {
                            
                            codewords[codewordCount++] = (short) (prevValue + (curChar & 65535));
                            prevValue = -1;
                        }
                    }
                }

                // An odd number of codes leaves a half, padded with 29.
                if (prevValue != -1) {
                    
                    codewords[codewordCount++] = (short) (prevValue + 29);
                }

                break;

            case 2:

                codewordCount = numericCompaction(data, 0, data.length, codewords, 1);
                break;

            default:

                throw new RuntimeException("Invalid mode");
        }

        // Example: 20 codewords including the descriptor, ecLevel 2 (8 error codewords) and 5
        // columns give (20 + 8 + 4) / 5 = 6 rows.
        int nbErrCCWs = 2 << ecLevel;
        int nbRows = (codewordCount + nbErrCCWs + nbCols - 1) / nbCols;
        
        if (nbRows > 90) {

            throw new EncodeException("Too many rows");
        }

        // A symbol has at least 3 rows; the extra room is filled with padding below.
        if (nbRows < 3) {
            
            nbRows = 3;
        }
        
        // nbCols now holds the data capacity including the descriptor. In the example that is 6 *
        // 5 - 8 = 22, so two padding codewords of 900 follow the 20.
        nbCols = nbRows * nbCols - nbErrCCWs;
        
        if (nbCols + nbErrCCWs > 928) {

            throw new EncodeException("Data exceeds the maximum allowed for this configuration.");
        }

        codewords[0] = (short) nbCols;
        final int paddingCount = nbCols - codewordCount;

        while (codewordCount < nbCols) {
            
            codewords[codewordCount++] = 900;
        }

        return new Result(codewords, nbCols, paddingCount, nbRows, ReedSolomon.errorCodewords(codewords, nbCols, nbErrCCWs));
    }

    /**
     * Classifies the byte at curIndex given the current submode, treating a numeric or byte run as
     * upper. Returns submode | flag | code, or for a run 0x05000000 or 0x06000000 with the run
     * length.
     */
    private int classifyChar(final byte[] source, final int curIndex, final int curMode) {

        final char curChar = (char) source[curIndex];
        final int textMode = (curMode >= 0x05000000) ? 0x01000000 : curMode;

        // Punctuation has no space code. In punctuation mode a space is classed as upper when
        // nothing follows it or a punctuation character does, and otherwise takes the next
        // character's submode. In other submodes it stays put, and 26 is space in all three.
        if (curChar == ' ') {

            int mode = 0;

            if (textMode == 0x04000000 && (curIndex + 1 >= source.length
                    || (mode = classifyChar(source, curIndex + 1, 0x04000000)) < 0
                    || (mode & 0xFF000000) == 0x04000000)) {
                
                mode = 0x01000000;

            } else if (textMode == 0x04000000) {

                // the space takes the mode of the following character
                mode &= 0xFF000000;

            } else {
                
                mode = textMode;
            }
            
            return mode | 26;

        } else if (Character.isLowerCase(curChar)) {

            return 0x02000000 | ((int) curChar - 'a');

        } else if (Character.isUpperCase(curChar)) {

            // From lower, an upper letter is flagged so that encode shifts with 27 instead of
            // latching.
            return ((textMode == 0x02000000) ? 0x01010000 : 0x01000000) | ((int) curChar - 'A');

        } else if (Character.isDigit(curChar)) {

            // Counts the digit run from here. A run ended by another byte goes numeric when it has
            // 28 or more digits, or 14 to 27 not followed by a mixed-mode character; otherwise
            // this digit goes to mixed. Example: 14 digits then 'A' give a numeric run of 14.
            int result;
            final int l = source.length;
            int nbNums = 1;

            for (int i = curIndex + 1; i < l; i++) {

                if (Character.isDigit((char) source[i])) {

                    nbNums++;

                } else {

                    result = 0;
                    if (nbNums < 28 && (nbNums < 14 || "&\r\t,:#-.$/+%*=^".indexOf((char) source[i]) >= 0)) {

                        result |= (0x03000000 | ((int) curChar - '0'));

                    } else {
                        
                        result |= (0x05000000 | (nbNums));
                    }

                    return result;
                }
            }

            // A digit run that reaches the end of the data is always sent in mixed mode.
            result = 0x03000000 | ((int) curChar - '0');

            return result;
        }

        int idx;

        // In mixed mode the punctuation index is used as the mixed code. The characters the two
        // strings share have the same code in both, as ',' at 13 and '*' at 22. Otherwise the
        // character is flagged as a punctuation shift.
        if ((idx = ";<>@[\\]_`~!\r\t,:\n-.$/\"|*()?{}'".indexOf(curChar)) >= 0) {
            
            // mixedPunctuation marks the punctuation characters that mixed mode can also encode.
            if (textMode == 0x03000000 && mixedPunctuation[idx]) {
            
                return 0x03000000 | idx;

            } else {
                
                return (0x04000000) | 0x00010000 | (idx);
            }

        } else if ((idx = "&\r\t,:#-.$/+%*=^".indexOf(curChar)) >= 0) {

            return 0x03000000 | (idx + 10);
            
        } else {
            
            // A byte above 127 is cast to a char at or above 0xFF80, so it fails c < 127 and
            // counts as non-text.
            int result = curIndex + 1;
            final int l = source.length;
            
            // length of the run of non-text bytes
            for (; result < l; result++) {
                
                final char c = (char) source[result];
                
                if ((c < 127) && (c >= 32 || c == '\n' || c == '\r' || c == '\t')) {

                    break;
                }
            }

            result -= curIndex;

            // A single non-text byte is flagged, so encode emits a 913 shift and stays in text; a
            // longer run latches byte compaction.
            if (result > 1) {

                return 0x06000000 | result;
                
            } else {
                
                return 0x06010000 | result;
            }
        }
    }

    /**
     * Writes the mode codeword and the data from resultIndex and returns the next free index. 913
     * is used for one byte, 924 when the length is a multiple of 6, and 901 otherwise, which tells
     * the decoder how to treat a final group of five.
     */
    private static int byteCompaction(final byte[] source, final int start, final int len, final short[] result, int resultIndex) {

        final int end = start + len;
        int curIndex = start;

        if (len == 1) {

            result[resultIndex++] = 913;
            
        } else if (len % 6 == 0) {
            
            result[resultIndex++] = 924;
            
        } else {
            
            result[resultIndex++] = 901;
        }

        // Six bytes make a 48-bit value, written as five base-900 digits, most significant first.
        // 900^5 exceeds 2^48, so five digits always suffice.
        while ((curIndex + 6) <= end) {
            
            long i = 0;
            
            for (int j = 0; j < 6; j++) {
                
                i <<= 8;
                
                i += (source[curIndex++] & 0xFF);
            }

            for (int j = 4; j >= 0;) {
            
                result[resultIndex + j] = (short) (i % 900);
                
                i = i / 900;
                
                j--;
            }

            resultIndex += 5;
        }

        // The remaining bytes, fewer than six, take one codeword each: seven bytes give 901, five
        // codewords and one byte codeword.
        while (curIndex < end) {
            
            result[resultIndex++] = (short) (source[curIndex++] & 0xFF);
        }

        return resultIndex;
    }

    /**
     * Writes 902, then the digits in groups of up to 44. Each group gets a leading 1 so that
     * leading zeros survive. It is then converted to base 900 by repeated division by the BigInt
     * built from "900", filling its codewords from the last one back.
     */
    private static int numericCompaction(final byte[] source, final int start, final int len, final short[] result, int resultIndex) {

        result[resultIndex++] = 902;

        // 45 bytes hold the leading 1 and up to 44 digits.
        final byte[] digits = new byte[45];
        digits[0] = '9';
        digits[1] = digits[2] = '0';

        final BigInt divisor = new BigInt(digits, 0, 3);
        final int end = start + len;
        int curIndex = start;

        while (curIndex < end) {
            
            final int subLen = Math.min(end - curIndex, 44);
            // A group takes 1 + subLen / 3 codewords, so 44 digits take 15. "123" becomes 1123 = 1
            // * 900 + 223, which gives the codewords 1 and 223.
            final int m = 1 + subLen / 3;

            digits[0] = '1';
            System.arraycopy(source, curIndex, digits, 1, subLen);

            BigInt value = new BigInt(digits, 0, subLen + 1);

            for (int j = 0; j < m; j++) {
                
                final BigInt[] quotientAndRemainder = value.divideAndRemainder(divisor);
                
                result[resultIndex + m - 1 - j] = (short) quotientAndRemainder[1].intValue();
                
                value = quotientAndRemainder[0];
            }

            resultIndex += m;
            curIndex += subLen;
        }

        return resultIndex;
    }
}
