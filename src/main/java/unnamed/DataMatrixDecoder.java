package unnamed;

import java.io.EOFException;
import java.nio.charset.StandardCharsets;

public class DataMatrixDecoder extends MatrixDecoder {
    public byte[] decode(Encoder enc) throws EOFException, EncodeException {
        return decode(enc, new QuadDetector());
    }

    @Override
    protected final byte[] toBytes(boolean[][] grid)
            throws EncodeException {
        int rows = grid.length;
        int cols = grid[0].length;
        int version = BitCursor2.findVersion(rows, cols);
        if (version == -1)
            throw new EncodeException("Unknown configuration (" + rows + "x" + cols + ")");
        int layoutID;
        if (rows == cols) //square layout
            layoutID = 0;
        else layoutID = 1;
        BitCursor2 curs = new BitCursor2(layoutID, version);
        BitCursor2.Placement nav = curs.new Placement();
        final int userLen = BitCursor2.dataCapacity(layoutID, version);
        int dataWidth = curs.blockDataSymbols, eccWidth = curs.blockErrorSymbols;
        int wordLen = curs.blockDataSymbols + curs.blockErrorSymbols,
                wordCount = curs.blockCount;
        // Eight grid modules make one codeword; nav.advance yields them least significant bit
        // first.
        byte[] data = new byte[(curs.rowCount * curs.colCount) / 8];//data stream
        for (int b = 0, bLen = data.length; b < bLen; b++) {
            int bits = 0;
            for (int m = 1; m < 256; m = m << 1) {
                nav.advance();
                if (grid[nav.row][nav.col] == true)
                    bits |= m;
            }
            data[b] = (byte) bits;
        }
        int navOffset = 1;
        // With a single block the codewords are contiguous; otherwise codewords of one block sit
        // wordLen apart in the stream.
        if (wordCount == 1)
            navOffset = 1;
        else navOffset = wordLen;
        int dataOffset = 0,
                eccOffset = 0,
                mismatches = 0;
        GaloisField gf = new GaloisField(8);
        for (int word = 0; word < wordCount; word++) { //correct each interleaved block
            // For this size the blocks after the eighth are one data codeword shorter, so both the
            // stride and the data width shrink by one.
            if (word == 8 && version == 23) { //size-specific block length adjustment
                navOffset--;
                dataWidth--;
            }
            eccOffset = dataOffset + dataWidth;
            mismatches += gf.decodeBytes(data, dataOffset,
                    dataWidth, data, eccOffset,
                    eccWidth, null, 0);
            // After correction of the tenth block the data bytes are shifted one place right and
            // the stride and width are restored, so the later de-interleaving reads the shorter
            // blocks with the common stride.
            if (word == 9) {
                System.arraycopy(data, dataOffset,
                        data, dataOffset + 1, dataWidth);
                navOffset++;
                dataWidth++;
            }
            dataOffset += navOffset;
        }
        //navigate data
        byte[] bytes = new byte[userLen];
        int dataIndex = 0; //data stream index
        int wordIndex = 0; //current interleaved block
        for (int b = 0, bLen = bytes.length; b < bLen; b++) {
            // Past the end of the stream the reader moves to the start of the next interleaved
            // block, which begins at its block number.
            if (dataIndex >= data.length) { //next word
                wordIndex++;
                dataIndex = wordIndex;
            }
            bytes[b] = (byte) (data[dataIndex] & 0xFF);
            dataIndex += navOffset;
        }
        //decode encodation segments
        byte[] output = decodeSegments(bytes, userLen);
        // Rectangular sizes are reported after the 24 square sizes.
        int symbolIndex = layoutID == 1 ? version + 24 : version;
        onDecodeInfo(layoutID, symbolIndex, output.length, mismatches);
        return output;
    }

    /**
     * Invoked when decoding is finished. Does nothing by default.
     * @param type layout type (0 square, 1 rectangular)
     * @param version symbol size index, offset by 24 for rectangular symbols
     * @param length decoded output length
     * @param mismatches sum reported by error correction
     */
    public void onDecodeInfo(int type, int version, int length, int mismatches) {

    }

    private byte[] decodeSegments(byte[] bytes, int len) { //decodes byte segments
        // Sized on the assumption that no segment emits more than two output bytes per input byte,
        // as the two-digit ASCII codes do, plus slack.
        byte[] output = new byte[len * 2 + 4]; //return value
        //iteration values
        int possibleMax = 1000,
                i = 0, //bytes[]  index
                o = 0; //output[] index
        // Both indices are packed into one int, so the bytes index must stay below 65536 and the
        // output index is read back with an unsigned shift; e.g. o=3, i=7 gives 0x30007.
        int next; //output index (high 16 bits) and bytes index (low 16 bits)
        int macro = 0; //5 or 6 after a macro codeword
        // Every branch advances i or leaves it unchanged, so the counter caps the passes at 999
        // segments even if a branch stalls.
        while (i < len && --possibleMax > 0) { //prevent infinite loops
            switch (bytes[i++]) { //text decoding
                case -26: //C40
                    next = decodeTextMode(bytes, i, len, output, o, false);
                    break;
                case -17: //Text
                    next = decodeTextMode(bytes, i, len, output, o, true);
                    break;
                case -18: { //X12
                    main:
                    while (i < len - 1) { //parse triplets; a lone last codeword is ASCII
                        int b = bytes[i++] & 0xFF;
                        if (b == 254) { //unlatch to ASCII
                            int ascii = decodeAscii(bytes, i, len, output, o);
                            i = ascii & 0xFFFF;
                            o = ascii >>> 16;
                            break main;
                        }
                        // Two codewords carry three base-40 values: 1600*v0 + 40*v1 + v2 + 1; e.g.
                        // (1, 2, 3) is 1684, split into bytes 6 and 148.
                        int value = (((b << 0x8) | (bytes[i++] & 0xFF)) - 1);
                        int[] upperTriplet = new int[3];
                        upperTriplet[0] = ((value / 1600) & 63);
                        upperTriplet[1] = ((value % 1600 / 40) & 63);
                        upperTriplet[2] = ((value % 40) & 63);
                        for (int c = 0; c < 3; c++) { //process triplet values
                            switch (upperTriplet[c]) {
                                case 0: //CR
                                    output[o++] = 13;
                                    break;
                                case 1: //*
                                    output[o++] = 42;
                                    break;
                                case 2: //>
                                    output[o++] = 62;
                                    break;
                                default: //table lookup
                                    output[o++] = (byte) CharacterDecoder.upperAlphabet
                                            [upperTriplet[c]];
                                    break;
                            }
                        }
                    }
                    next = o << 16 | i;
                    break;
                }
                case -16: { //EDIFACT
                    int values[] = new int[4]; //decoded values
                    int count = 4; //number of values to output
                    final int unlatch = 0x1F; //unlatch value
                    // The loop goes on only while a full group of four was read and more than two
                    // codewords are left; an unlatch ends it, and two or fewer are read as ASCII.
                    while (i < len - 2 && count == 4) {
                        int b1 = bytes[i++] & 0xFF;
                        // Three codewords hold four 6-bit values; the value 0x1F ends the segment,
                        // and only the values before it are emitted.
                        values[0] = b1 >>> 2;
                        if (values[0] == unlatch) {
                            count = 0;
                        } else {
                            int b2 = bytes[i++] & 0xFF;
                            values[1] = ((b1 & 3) << 4) | (b2 >>> 4);
                            if (values[1] == unlatch) {
                                count = 1;
                            } else {
                                int b3 = bytes[i++] & 0xFF;
                                values[2] = ((b2 & 0xF) << 2) | (b3 >>> 6);
                                if (values[2] == unlatch) {
                                    count = 2;
                                } else {
                                    values[3] = (b3 & 0x3F);
                                    if (values[3] == unlatch) {
                                        count = 3;
                                    }
                                }
                            }
                        }
                        for (int v = 0; v < count; v++) { //process values
                            // Values 0 to 30 map to 64 to 94, and values 32 to 63 stay as they
                            // are.
                            if (values[v] < 31)
                                values[v] += 64;
                            output[o++] = (byte) values[v];
                        }
                    }
                    next = o << 16 | i;
                    break;
                }
                case -25: { //Base 256
                    // Base 256 bytes are masked by a pseudo-random value from their 1-based
                    // position: at position 1, 149*1%255 = 149; each following byte adds 149 mod
                    // 255, done here as subtract 106 or add 149.
                    int xShift = 149 * (i + 1) % 255;
                    int eCount = 0;
                    if (i < len)
                        eCount = ((bytes[i++] & 0xFF) - 1 - xShift) & 0xFF;
                    // A first length value of 250 or more means a second length byte follows; e.g.
                    // 251 gives (251-249)*250 = 500 plus the second value.
                    if (eCount >= 250) { //two-byte length
                        int high = (eCount - 249) * 250;
                        xShift = (xShift >= 106) ? xShift - 106 : xShift + 149;
                        eCount = high;
                        if (i < len)
                            eCount += ((bytes[i++] & 0xFF) - 1 - xShift) & 0xFF;
                    }
                    // A length of zero means the data run to the end of the symbol; any other count
                    // is clamped to what remains, so a corrupt length cannot read past the codewords.
                    eCount = eCount == 0 ? len - i : Math.min(eCount, len - i);
                    while (--eCount >= 0) {
                        xShift = (xShift >= 106) ? xShift - 106 : xShift + 149;
                        output[o++] = (byte) ((bytes[i++] & 0xFF) - 1 - xShift);
                    }
                    next = o << 16 | i;
                    break;
                }
                case -23: //structured append: its sequence and file identification codewords are skipped
                    next = o << 16 | Math.min(i + 3, len);
                    break;
                case -22: //reader programming
                    next = o << 16 | i;
                    break;
                case -20: //macro 05
                case -19: //macro 06: its header and trailer are put around the output
                    macro = bytes[i - 1] == -20 ? 5 : 6;
                    next = o << 16 | i;
                    break;
                default:
                    // The byte read by the switch was not a latch, so it is handed back for
                    // decodeAscii to read as ordinary ASCII.
                    --i;
                    next = decodeAscii(bytes, i, len, output, o);
                    break;
            }
            i = next & 0xFFFF;
            o = next >>> 16;
        }
        byte[] result = new byte[o];
        System.arraycopy(output, 0, result, 0, o);
        if (macro != 0) //[)>RS05GS or [)>RS06GS before the data, RS EOT after it
            result = ("[)>\u001E0" + macro + "\u001D" + new String(result, StandardCharsets.ISO_8859_1) + "\u001E\u0004").getBytes(StandardCharsets.ISO_8859_1);
        return result; //returned data stream
    }

    private int decodeAscii(byte[] bytes, int i, int len, byte[] output, int o) {
        int n;
        while (i < len) { //iterate through data
            // Codewords 1 to 128 are ASCII values plus one; 130 to 229 are digit pairs, e.g. 142
            // gives "12".
            n = ((int) (bytes[i++]) & 0xFF);
            if (n < 129) {
                output[o++] = (byte) (n - 1);
            } else if (n == 129) { //end of characters
                i = len;
                break;
            } else if (n < 230) { //two digits
                n -= 130;
                output[o++] = (byte) ('0' + (n / 10));
                output[o++] = (byte) ('0' + (n % 10));
            } else if (n == 235) { //upper shift
                if (i < len)
                    output[o++] = (byte) (127 + ((int) (bytes[i++]) & 0xFF));
            }
            //sub-encodings
            else if (n == 232) { //FNC1, ignored
            } else if (n == 241) { //skip the designator bytes that follow
                if (i < len) {
                    int bb = bytes[i++] & 0xFF;
                    if ((bb & 0x80) != 0) { //multi-byte
                        // A first byte of the form 10xxxxxx takes one more byte, other high-bit
                        // forms take two.
                        if (i < len && (bb & 0xC0) == 0x80)
                            i += 1;
                        else if (i + 1 < len)
                            i += 2;
                    }
                }
            } else { //latch or unlatch: stop here
                // 254 is consumed, since it unlatches to ASCII itself; any other latch is left
                // unread for the caller's switch.
                if (n != 254)
                    --i;
                break;
            }
        }

        return o << 16 | i;
    }

    private int decodeTextMode(byte[] bytes, int i, int len,
                               byte[] output, int o, boolean isLowerCase) {
        CharacterDecoder charDec =
                new CharacterDecoder(output, o, isLowerCase);
        while (i < len) { //main loop
            int s1 = bytes[i++] & 0xFF;
            if (s1 == 254) { //unlatch
                // An unlatch followed by codeword 129 ends the text, so ASCII is not resumed.
                if (i != len && bytes[i] != -127) { //continue in ASCII
                    return decodeAscii(bytes, i, len, output, charDec.finish());
                }
                break;
            } else if (i == len) { //cut off at last char, decode it as ASCII
                return decodeAscii(bytes, i - 1, len, output, charDec.finish());
            } else {
                int s2 = bytes[i++] & 0xFF;
                charDec.decodeValue(s1, s2);
            }
        }
        return charDec.finish() << 16 | i;
    }
}
