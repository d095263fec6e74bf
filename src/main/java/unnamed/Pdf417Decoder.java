/*
 * Turns a boolean module matrix into decoded bytes. MatrixAnalyzer reads 17-cell codewords from
 * the matrix, tallies row-indicator values and passes the erasures to ReedSolomon. decodeCodewords
 * then walks the remaining data codewords and, at each control codeword (900 and above), hands off
 * to the text, byte or numeric decoder or to the ECI and macro field writers. These decode helpers
 * share one ByteArrayOutputStream, and each returns the index of the first codeword it did not
 * consume, where the caller resumes. onSymbolInfo runs after correction and before any byte is
 * written.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;

/**
 * Supplies the toBytes step of MatrixDecoder; optionalFieldPrefix, codewordLookup and the other
 * tables used here come from LookupTables.
 */
public class Pdf417Decoder extends MatrixDecoder implements LookupTables {

    /**
     * Delegates to the inherited decode, with a new FinderSideDetector for each call.
     */
    public byte[] decode(final Encoder encoder) throws EOFException, EncodeException {

        return decode(encoder, new FinderSideDetector());
    }

    /**
     * The analyzer's constructor already reads and corrects every codeword, so notifyDecoder can
     * report the symbol size while out is still empty. Decoding covers all data codewords, which
     * exclude the length descriptor and the error codewords, and allows macro fields at top level.
     */
    @Override
    protected final byte[] toBytes(final boolean[][] rawMatrix) throws EncodeException {

        final MatrixAnalyzer matrix = new MatrixAnalyzer(rawMatrix);
        matrix.notifyDecoder(this);

        final ByteArrayOutputStream out = new ByteArrayOutputStream(100);
        decodeCodewords(out, matrix.codewords, 0, matrix.codewords.length, true);

        return out.toByteArray();
    }
    
    /**
     * Hook called once per toBytes, after error correction. nbCWs counts every codeword, including
     * the length descriptor, and nbErrCCWs counts the error codewords; the base body does nothing.
     */
    public void onSymbolInfo(final int nbCols,
            final int nbRows,
            final int ecLevel,
            final int nbCWs,
            final int nbErrCCWs) {
        // override as you need
    }

    /**
     * Walks ccws[start, start + len) and returns the index where it stopped. Each case consumes
     * one control codeword and lets its helper consume the data that follows it. With macroFields
     * false, which is how an optional macro field is decoded recursively, a 922, 923 or 928 ends
     * the walk. The returned index then points back at that codeword, so the outer loop dispatches
     * it next.
     */
    private static int decodeCodewords(final ByteArrayOutputStream out, final int[] ccws, final int start, final int len, boolean macroFields) {
        
        int curIndex = start;
        final int end = start + len;

        while (curIndex < end) {

            // The post-increment leaves curIndex past the control codeword inside every case,
            // which is why the early returns and the default case step back by one.
            switch (ccws[curIndex++]) {

                case 900:
                    curIndex = decodeText(ccws, curIndex, end, out);
                    break;

                case 901:
                    curIndex = decodeByteCompaction(false, ccws, curIndex, end, out);
                    break;

                case 902:
                    curIndex = decodeNumeric(ccws, curIndex, end, out);
                    break;

                // These three are skipped without reading any codeword after them.
                case 918:
                case 920:
                case 921:
                    break;

                // Optional macro field: one designator codeword, then its value.
                case 923:
                    if (!macroFields) { return curIndex - 1; }
                        
                    if (curIndex < end) {
                            
                        int designator = ccws[curIndex++];

                        // Designators 0..35 become '0'..'9' and then 'A'..'Z'. For 11, 11 + '0' is
                        // 59, above '9', and adding 7 gives 66, which is 'B'. A designator of 36
                        // or more writes nothing and leaves the following codewords to the main
                        // loop.
                        if (designator < 36) {

                            designator += '0';
                            
                            if (designator > '9') {
                                designator += 7;
                            }
                            
                            out.write(optionalFieldPrefix, 0, 3);
                            out.write(designator);
                            
                            int m = -1;
                            
                            // Field '5' is numeric up to the next control codeword, '2' is exactly
                            // four numeric codewords, and '1' and '6' are two. Any other
                            // designator is decoded recursively with macro fields off, so it runs
                            // to the next 922, 923 or 928, or to the end.
                            switch (designator) {
                                
                                case '5':
                                    
                                    curIndex = decodeNumeric(ccws, curIndex, end, out); break;
                                    
                                case '2':
                                    
                                    m = curIndex + 4; break;
                                    
                                case '1':
                                case '6':
                                    
                                    m = curIndex + 2; break;
                                    
                                default:
                                    curIndex = decodeCodewords(out, ccws, curIndex, end - curIndex, false);
                                    break;
                            }
                            
                            // fixed-length fields end at m
                            if (m != -1) {

                                // A fixed-length field cut short by the end of the codewords is
                                // dropped, and decoding stops.
                                if (m > end) {

                                    curIndex = end;

                                } else {

                                    curIndex = decodeNumeric(ccws, curIndex, m, out);
                                }
                            }
                        }
                    }

                    break;

                // Last-segment marker: writes lastSegmentPrefix and consumes nothing more.
                case 922:
                    
                    if (!macroFields) { return curIndex - 1; }
                        
                    out.write(lastSegmentPrefix, 0, 3);
                    break;

                // Unlike 901, every full group of five codewords here is packed into six bytes,
                // even when it ends the run.
                case 924:

                    curIndex = decodeByteCompaction(true, ccws, curIndex, end, out);
                    break;

                // The three ECI forms cover separate ranges for data codewords a and b. 927 gives
                // a directly, 0 to 899; 926 gives 900 * (1 + a) + b, 900 to 810899; 925 gives
                // 810900 + a, up to 811799. Each therefore fits writeEci's six digits.
                case 925:

                    if (curIndex < end) { writeEci(out, 810900 + ccws[curIndex++]); }
                    
                    break;

                case 926:

                    // Needs two codewords; with fewer left, the rest of the input is consumed with
                    // no output.
                    if ((curIndex + 1) < end) { writeEci(out, 900 * (1 + ccws[curIndex]) + ccws[curIndex + 1]); curIndex += 2;
                    } else { curIndex = end; }

                    break;

                case 927:

                    if (curIndex < end) { writeEci(out, ccws[curIndex++]); }
                    
                    break;

                // Macro control block: a segment index from two numeric codewords, then a file id
                // that runs to the next control codeword.
                case 928:

                    if (!macroFields) { return curIndex - 1; }
                        
                    // With fewer than two codewords left, the block is abandoned and decoding
                    // ends.
                    if (curIndex + 2 > end) { curIndex = end;
                    } else {
                            
                        out.write(segmentIndexPrefix, 0, 3);
                        
                        curIndex = decodeNumeric(ccws, curIndex, curIndex + 2, out);
                        
                        out.write(fileIdPrefix, 0, 3);
                            
                        // Each file id codeword is written as three digits. One with fewer digits
                        // is preceded by 3 - length bytes of zeroPaddingBytes, so 7 gets two bytes
                        // in front and 845 none.
                        for (; curIndex < end && ccws[curIndex] < 900;) {
                                
                            final byte[] digits = Integer.toString(ccws[curIndex++]).getBytes();
                                
                            if (digits.length < 3) {
                                    
                                out.write(zeroPaddingBytes, 0, 3 - digits.length);
                                out.write(digits, 0, digits.length);
                                    
                            } else {
                                    
                                out.write(digits, 0, 3);
                            }
                        }
                    }

                    break;

                // A control codeword not handled above, other than 913, is skipped without output.
                default:

                    // A data codeword with no mode latch in front is read as text, which is the
                    // default mode at symbol start; so is a 913 byte shift from it.
                    if (ccws[curIndex - 1] < 900 || ccws[curIndex - 1] == 913) {
                        
                        curIndex = decodeText(ccws, curIndex - 1, end, out);
                    }
            }
        }

        return curIndex;
    }

    /**
     * Decodes text compaction from cur. Each codeword below 900 holds two codes in 0..29, codeword
     * / 30 first and codeword % 30 second, read through a submode state machine that starts in
     * upper case on every call. Returns the index of the first control codeword it does not
     * handle, or last. Example: codeword 31 gives codes 1 and 1, written as "BB".
     */
    private static int decodeText(final int[] ccws, final int cur, final int last, final ByteArrayOutputStream out) {
        
        int code,
        codeword = 0,
        index = cur;
        // The high byte of state is the submode: 0x01 upper, 0x02 lower, 0x03 mixed, 0x04
        // punctuation. The 0x00010000 bit marks a one-code shift, after which savedState comes
        // back.
        int state = 0x01000000,
                savedState = 0;
        boolean upperHalf = false;
        
        while (true) {
            
            // upperHalf set means the second code of the current codeword is still pending.
            if (upperHalf) {

                code = codeword % 30;
                upperHalf = false;
                
            } else {

                if (index >= last) {
                    
                    return index;
                }
                
                codeword = ccws[index++];

                if (codeword >= 900) {
                    
                    // A 913 writes the next codeword's low byte as one raw byte and stays in text.
                    // A shift pending at that point is cancelled by restoring savedState.
                    if (codeword == 913 && index < last) {

                        out.write(ccws[index++]);
                        
                        if ((state & 0x00010000) != 0) {
                            
                            state = savedState;
                        }

                        continue;
                    }

                    // Points back at the control codeword so decodeCodewords dispatches it next.
                    return index -= 1;
                }

                code = codeword / 30;
                upperHalf = true;
            }

            switch (state) {

                // Upper shift reached from lower: restore the saved submode, then fall through to
                // decode this one code as upper case.
                case 0x01010000:
                    
                    state = savedState;
                    
                case 0x01000000:

                    // Upper: 0..25 are letters, 26 is space, 27 latches lower, 28 latches mixed,
                    // and 29 shifts to punctuation for one code.
                    if (code < 26) {
                        
                        out.write(code + 'A');
                        
                    } else {

                        if (code == 26) {
                            
                            out.write(' ');
                            
                        } else {

                            if (code == 27) {
                                
                                state = 0x02000000;
                                
                            } else if (code == 28) {
                                
                                state = 0x03000000;
                                
                            } else if (code == 29) {
                                
                                savedState = state;
                                state = 0x04010000;
                            }
                        }
                    }

                    break;

                case 0x02000000:

                    // Lower mirrors upper, except that 27 is a one-code shift to upper rather than
                    // a latch.
                    if (code < 26) {

                        out.write(code + 'a');
                        
                    } else {

                        if (code == 26) {
                            
                            out.write(' ');
                            
                        } else {

                            if (code == 27) {
                                
                                savedState = state;
                                state = 0x01010000;
                                
                            } else if (code == 28) {
                                
                                state = 0x03000000;
                                
                            } else if (code == 29) {
                                
                                savedState = state;
                                state = 0x04010000;
                            }
                        }
                    }

                    break;

                case 0x03000000:

                    // Mixed: 0..9 are digits, and 10..24 index the string below from its start. 25
                    // latches punctuation, 26 is space, 27 latches lower, 28 latches upper and 29
                    // shifts to punctuation. Example: code 13 is index 3, ','.
                    if (code < 25) {

                        if (code < 10) {
                            
                            out.write(code + '0');
                            
                        } else {
                            
                            out.write("&\r\t,:#-.$/+%*=^".charAt(code - 10));
                        }

                    } else {
                        
                        if (code == 25) {
                            
                            state = 0x04000000;
                            
                        } else if (code == 26) {
                            
                            out.write(' ');
                            
                        } else if (code == 27) {
                            
                            state = 0x02000000;
                            
                        } else if (code == 28) {
                            
                            state = 0x01000000;
                            
                        } else if (code == 29) {
                            
                            savedState = state;
                            state = 0x04010000;
                        }
                    }

                    break;

                // Punctuation shift: restore the saved submode, then decode this one code as
                // punctuation.
                case 0x04010000:
                    
                    state = savedState;
                    
                case 0x04000000:

                    // Punctuation has no space. Codes 0..28 index this string, and 29 sets upper
                    // case in both the latched and the shifted case.
                    if (code < 29) {
                        
                        out.write(";<>@[\\]_`~!\r\t,:\n-.$/\"|*()?{}\'".charAt(code));
                        
                    } else {

                        if (code == 29) {
                            
                            state = 0x01000000;
                        }
                    }

                    break;

                default:
                    
                    break;
            }
        }
    }

    /**
     * Decodes byte compaction from cur and returns the index of the first control codeword, or
     * last. Five base-900 codewords make one value written as six big-endian bytes, and leftover
     * codewords are written as one byte each. With multipleOf6 false (901), a group of five is
     * packed only when another data codeword follows it, so a final run of exactly five comes out
     * as five single bytes.
     */
    private static int decodeByteCompaction(final boolean multipleOf6,
            final int[] ccws, 
            final int cur,
            final int last,
            final ByteArrayOutputStream out) {
        
        int count = 0,
        index = cur;
        
        while (index < last && ccws[index] < 900) {
            
            count++;

            // Example for 901 with seven data codewords: the first five are packed, since a sixth
            // follows, giving six bytes. The last two only reach count 2 and are written as two
            // bytes, eight in all.
            if (count == 5 && (multipleOf6 || (index + 1 < last && ccws[index + 1] < 900))) {

                // index sits on the fifth codeword; step back to the first and fold all five as
                // base 900, most significant first.
                index -= (count - 1);
                
                long value = ccws[index];
                
                while (--count > 0) {
                    
                    value = 900 * value + ccws[++index];
                }

                count = 5;

                // Shifts of 40, 32, ..., 0 bits; write keeps only the low eight bits of each.
                while (count >= 0) {

                    out.write((int) (value >> (count * 8)));
                    
                    count -= 1;
                }

                count = 0;
            }
            
            index++;
        }

        // The count leftover codewords end at index - 1, so they are written oldest first, each as
        // its low byte.
        while (count-- > 0) { out.write(ccws[index - 1 - count]); }

        return index;
    }

    /**
     * Decodes numeric compaction from cur up to a control codeword or last. Up to 15 codewords at
     * a time are folded into accumulator as base 900. Each group's decimal form begins with the 1
     * that numericCompaction prepends, which substring(1) removes. Example: codewords 1 and 223
     * give 1 * 900 + 223 = 1123, written as "123".
     */
    private static int decodeNumeric(final int[] ccws, final int cur, final int last, final ByteArrayOutputStream out) {
        
        int count = 0;
        int index = cur;
        final int[] zeros = new int[6], accumulator = new int[6];

        while (index < last && ccws[index] < 900) {
            
            BigInt.multiplyAdd(accumulator, 900, ccws[index++]);
            
            count++;

            // 15 codewords is what one encoder group of 44 digits produces (1 + 44 / 3).
            if (count == 15) {
                
                try { out.write(BigInt.toDecimalString(accumulator).substring(1).getBytes()); } 
                catch (Exception ex) {
                }
                
                // zeros is never written to, so this copy clears the accumulator.
                System.arraycopy(zeros, 0, accumulator, 0, accumulator.length);
                
                count = 0;
            }
        }

        // A shorter final group is flushed the same way.
        if (count > 0) { 
            
            try { 
                out.write(BigInt.toDecimalString(accumulator).substring(1).getBytes()); 
                
            } catch (final Exception ex) {
            }
            
        }

        return index;
    }

    /**
     * Writes a backslash and then the ECI number as exactly six digits, with zeroPaddingBytes in
     * front of shorter numbers.
     */
    private static void writeEci(final ByteArrayOutputStream out, final int eci) {

        final byte[] digits = Integer.toString(eci).getBytes();

        out.write('\\');

        if (digits.length < 6) {
            
            out.write(zeroPaddingBytes, 0, 6 - digits.length);
            out.write(digits, 0, digits.length);
            
        } else {
            
            out.write(digits, 0, 6);
        }

    }
    
    /**
     * Does all its work in the constructor: it samples the matrix, looks up codewords, tallies
     * indicator values and finishes in correctErrors. A constructed instance therefore already
     * holds the corrected data codewords. Groups of 17 entries along the first matrix index form
     * one codeword, and each group of similar matrix columns is read as one symbol row.
     */
    static final class MatrixAnalyzer {

        private int[] codewords;
        private int eccCount,
                checkResult,
                rowCount,
                ecLevel,
                columnCount;

        MatrixAnalyzer(final boolean[][] source) throws EncodeException {

            final ValueTally rowsIndicator = new ValueTally(),
                    ecLevelIndicator = new ValueTally(),
                    rowsIndicator3 = new ValueTally(),
                    nbColsIndicator = new ValueTally();
            int nbErrs = 0;

            final int nbRows = source.length,
                    nbCols = source[0].length;

            // read holds codewords in scan order, with -1 for any pattern not found in the lookup;
            // cur is its fill count.
            final int[] read = new int[929];
            int cur = 0;

            // bits[r] counts the columns of the current group that are set in row r, and
            // compareBits counts the columns in the group.
            final int[] bits = new int[nbRows];
            int compareBits = 0;

            int targetBit;
            int curIndicator = 0;

            for (int curCol = 0; curCol < nbCols; curCol++) {

                // Adjacent columns that differ in at most 6 rows are taken as one module column,
                // and their set cells are added to the tally. A column that differs more, or the
                // last column, closes the group.
                if (curCol < nbCols - 1) {
                    
                    int nbDifferentBits = 0;
                    
                    for (int curRow = 0; curRow < nbRows;) {
                        
                        if (source[curRow][curCol] != source[curRow][curCol + 1]) {
                            
                            nbDifferentBits++;
                        }
                        
                        curRow++;
                    }

                    if (nbDifferentBits <= 6) {

                        for (int curRow = 0; curRow < nbRows; curRow++) {
                            
                            if (compareBits == 0) {
                                
                                bits[curRow] = 0;
                            }
                            
                            if (source[curRow][curCol]) {
                                
                                bits[curRow]++;
                            }
                        }

                        compareBits++;
                        
                        continue;
                    }
                }

                // A closed group is read only if it spans at least two columns. A cell counts as
                // set when at least compareBits >> 1 of them were set: 3 columns give a threshold
                // of 1, 4 give 2.
                if (compareBits >= 2) {

                    targetBit = compareBits >> 1;

                    int curRow = 0;

                    while (curRow < nbRows) {

                        int value = 0;
                        // curIndicator counts the rows read so far, and its value mod 3 picks one
                        // of three lookup clusters.
                        final int resultIndex = curIndicator % 3;

                        // Reads 17 entries as bits 16 down to 0.
                        for (int mask = 65536; mask != 0; mask >>= 1) {
                            
                            if (bits[curRow++] >= targetBit) {
                                
                                value |= mask;
                            }
                        }

                        int tmpCodeword = -1;

                        // A 6-bit hash of the pattern picks a bucket. Each entry holds the pattern
                        // from bit 12 up and the codeword in the low 12 bits, and a binary search
                        // matches the pattern. A miss leaves tmpCodeword at -1.
                        final int[] u = codewordLookup[resultIndex][((value >> 8) + value) & 0x3F];
                        final int target = value << 12;
                        
                        int l = 0, r = u.length;

                        while (l < r) {
                            
                            final int mid = (l + r) >> 1, t = u[mid] & 0xFFFFF000;
                            
                            if (target == t) {

                                tmpCodeword = (u[mid] & 4095);
                                break;
                                
                            } else if (target < t) {
                                
                                r = mid;
                            } else {
                                
                                l = mid + 1;
                            }
                        }

                        // the first and last codewords of a column are row indicators
                        if (curRow != 17 && curRow != nbRows) {

                            read[cur++] = tmpCodeword;
                            
                            if (tmpCodeword == -1) {
                                nbErrs += 1;
                            }

                            continue;
                        }

                        // An indicator counts only if it decoded and its row number, cluster + 3 *
                        // (codeword / 30), equals the current row. The left indicator's field is
                        // picked by the cluster, the right one's by (row + 2) % 3.
                        if (tmpCodeword != -1 && resultIndex + (tmpCodeword / 30) * 3 == curIndicator) {
                            
                            switch ((curRow == 17) ? resultIndex : (curIndicator + 2) % 3) {
                                
                                case 0:
                                        rowsIndicator.add(1 + (tmpCodeword % 30) * 3);
                                        break;
                                    
                                case 1:
                                    
                                        // (codeword % 30) / 3 is tallied as the error-correction
                                        // level, but only when it lies in 0..8.
                                        final int j = (tmpCodeword % 30) / 3;
                                    
                                        if (j <= 8) {
                                            
                                            ecLevelIndicator.add(j);
                                        }
                                    
                                        rowsIndicator3.add(tmpCodeword % 3);
                                    
                                        break;
                                    
                                default:
                                        nbColsIndicator.add(1 + tmpCodeword % 30);
                                        break;
                            }
                        }
                    }

                    curIndicator++;
                }

                compareBits = 0;
            }

            // Assumes 17 cells per codeword and subtracts the two indicator columns. The number of
            // rows is derived from the codewords read.
            columnCount = source.length / 17 - 2;
            // Integer division drops any partly read last row from the count.
            rowCount = cur / columnCount;
            // The most frequent level is used, or -1 when none was read; correctErrors treats -1
            // as unknown.
            correctErrors(read, cur, nbErrs, ecLevelIndicator.mostFrequent());
        }

        /**
         * Works out the error codeword count k and checks the length descriptor in source[0]
         * against it. It then turns the -1 erasures into zeros at known positions for ReedSolomon
         * and keeps the data codewords between the descriptor and the k error codewords.
         */
        private void correctErrors(final int[] source, final int n, int nbErrs, int ecLevel) throws EncodeException {
            
            // Level 0 gives 2 and level 8 gives 512. An unknown level of -1 becomes a shift by 31
            // in Java, which yields 0 and is caught below.
            int k = 2 << ecLevel;
            
            if (k == 0) {

                // Without a usable descriptor, 16 error codewords are assumed.
                k = 16;

                if (source[0] != -1) {

                    int impliedEcc = n - source[0];

                    // The descriptor counts itself and the data, so the rest of n is error
                    // correction. A power of two from 2 to 512 is accepted and its level
                    // recovered: n 100 with descriptor 84 gives k 16, and the loop counts level 3.
                    if (impliedEcc <= 512 && impliedEcc >= 2 && (impliedEcc & (impliedEcc - 1)) == 0) {

                        k = impliedEcc;
                        ecLevel = -1;

                        while ((impliedEcc >>= 1) != 0) {

                            ecLevel++;
                        }
                    }
                }
            }

            this.ecLevel = ecLevel;

            // A descriptor that disagrees with k is overwritten with n - k. If it was an erasure
            // it is now known, so the erasure count drops by one.
            if (source[0] + k != n) {

                if (source[0] == -1) {
                    
                    nbErrs -= 1;
                }

                source[0] = n - k;
            }

            // More erasures than error codewords is rejected.
            if (nbErrs > k) {

                throw new EncodeException("Too many erasures (" + nbErrs + " > " + k + ")");
            }

            // After that adjustment, nbErrs equals the number of -1 entries in source[0, n), so
            // each one gets a slot.
            final int[] errorIndexes = new int[nbErrs];

            int curIndex = -1;

            for (int i = 0; i < n; i++) {

                if (source[i] == -1) {

                    source[i] = 0;

                    curIndex += 1;

                    errorIndexes[curIndex] = i;
                }
            }

            eccCount = k;
            checkResult = ReedSolomon.correctErrors(source, n, errorIndexes, errorIndexes.length, k);

            // The descriptor and the k trailing error codewords are left out: n 100 and k 16 keep
            // 83.
            codewords = new int[n - k - 1];
            System.arraycopy(source, 1, codewords, 0, n - k - 1);
        }

        final void notifyDecoder(final Pdf417Decoder decoder) {

            // The total passed on is data + error codewords + descriptor, which equals n.
            decoder.onSymbolInfo(columnCount, rowCount, ecLevel, codewords.length + eccCount + 1, eccCount);
        }
    }

    /**
     * Counts occurrences of int values in a singly linked list of distinct values, kept in
     * first-seen order.
     */
    static final class ValueTally {

        private Node head;

        /**
         * Returns the value with the highest count, or -1 if nothing was added. On ties the
         * earliest added wins, since only a strictly greater count replaces it.
         */
        public final int mostFrequent() {

            int max = 0,
                    key = -1;
            Node temp = head;

            while (temp != null) {

                if (temp.count > max) {

                    max = temp.count;
                    key = temp.value;
                }

                temp = temp.next;
            }

            return key;
        }

        /**
         * Increments the node holding n, or appends a node with count 1 at the end.
         */
        public final void add(final int n) {

            if (head == null) {

                head = new Node(n);

            } else {

                Node temp = head;

                while (true) {

                    if (temp.value == n) {

                        temp.count += 1;
                        break;

                    } else if (temp.next == null) {

                        temp.next = new Node(n);
                        break;

                    } else {

                        temp = temp.next;
                    }
                }
            }
        }

        final class Node {

            private Node next;

            private int value,
                    count;

            Node(final int v) {

                value = v;
                count = 1;
            }
        }
    }
}
