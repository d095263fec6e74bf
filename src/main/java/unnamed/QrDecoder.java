/*
 * Turns a sampled QR module matrix into payload bytes: toBytes reads the format through the spec,
 * unmasks the data modules into codewords, de-interleaves and Reed-Solomon-corrects the blocks,
 * then parses mode segments into one byte array. The spec object supplies the block layout,
 * codeword counts, remainder and terminator lengths, segment headers and the module visiting
 * order, so toBytes holds no version tables itself. Version, EC level index and mask index are
 * stored in fields during toBytes and passed to the onFormatInfo hook before segment parsing. The
 * nested MaskPattern table maps a mask index to its per-module flip bit.
 */
package unnamed;

import java.io.EOFException;

/**
 * QR code decoder.
 */
public class QrDecoder extends MatrixDecoder {
    /**
     * One-based symbol version from the last toBytes call; spec tables are indexed with version -
     * 1, while ModuleIterator and readSegmentHeader take it unchanged.
     */
    private int version;

    /**
     * Index into "LMQH" for the last decoded symbol.
     */
    private int ecLevelIndex;

    /**
     * Index into MaskPattern.PATTERNS, taken from the MaskInfo field named penalty.
     */
    private int maskIndex;

    /**
     * Supplies format reading, block tables and module order; set once by the constructor.
     */
    private QrEncoder2 spec;

    QrDecoder(QrEncoder2 spec) {
        this.spec = spec;
    }

    /**
     * Delegates to the inherited two-argument decode with a new GridDetector for each call.
     */
    public byte[] decode(Encoder source) throws EOFException, EncodeException {
        return decode(source, new GridDetector());
    }



    /**
     * Runs the whole pipeline on a matrix indexed [row][col]; an ArrayIndexOutOfBoundsException
     * from malformed counts or tables is rethrown as EncodeException. Returns null if the first
     * segment read has mode 0.
     */
    @Override
    protected final byte[] toBytes(boolean[][] matrix) throws EncodeException {
        try {
            int totalData, y, i, n;
            byte[] data;
            char[] ecInfo;

            // Determine version, EC level and mask
            QrEncoder2.MaskInfo info;
            version = (info = spec.readFormat(matrix)).version;
            ecLevelIndex = info.ecLevel;
            maskIndex = info.penalty;

            // Iterate through symbol and unmask data
            ecInfo = spec.getEcBlocks(version - 1, ecLevelIndex);
            QrEncoder2.ModuleIterator it = spec.new ModuleIterator(version);
            data = new byte[spec.getTotalCodewords(version - 1)];


            MaskPattern mask = MaskPattern.PATTERNS[maskIndex];
            // Each codeword takes 8 modules in iterator order, most significant bit first, each
            // unmasked for its position; running out of modules means the matrix has fewer data
            // modules than the spec's codeword count.
            for (i = 0, n = data.length; i < n; i++) {
                byte b = 0;
                for (y = 0; y < 8; y++) {
                    if (!it.next()) {
                        throw new EncodeException("Data is unreadable.");
                    }
                    // XOR binds tighter than |, so the unmasked bit is ORed into the shifted byte.
                    b = (byte) ((byte) (b << 1) | mask.maskBit(it.row, it.col) ^ (matrix[it.row]
                            [it.col] ? 1 : 0));
                }
                data[i] = b;
            }
            // Remainder modules carry no data but must exist; after them the iterator must be
            // exhausted, otherwise the module count does not fit the version.
            n = spec.getRemainderBits(version - 1);
            while (n > 0) {
                if (!it.next()) {
                    throw new EncodeException("Data is unreadable.");
                }
                n--;
            }
            if (it.next()) {
                // If there are extra bits!
                throw new EncodeException("Data is unreadable.");
            }

            // De-interleave all blocks
            for (totalData = 0, y = 2; y < ecInfo.length; y += 2) {
                totalData += ecInfo[y];
            }
            byte[] target;
            // A single block needs no reordering.
            if (totalData == 1) {
                target = data;
            } else {
                // sTop[k] is the end offset of data block k in target and srcOff[k] its next write
                // position, so blocks sit back to back in ecInfo order.
                int[] sTop = new int[totalData];
                int[] srcOff = new int[totalData];

                int ecSize = ecInfo[1];
                target = new byte[data.length];

                for (n = 0, y = 2, i = 0; y < ecInfo.length; y += 2) {
                    char tcc = ecInfo[y];
                    for (int x = 0; x < tcc; x++) {
                        i += ecInfo[y + 1] - ecSize;
                        sTop[n++] = i;
                    }
                }
                for (n = 1; n < srcOff.length; n++) {
                    srcOff[n] = sTop[n - 1];
                }
                int offset = 0;
                boolean ecPhase = false;
                y = 0;
                // Each pass deposits one stream byte into every unfilled block from y on; a full
                // block moves y past it, which assumes blocks fill in listed order. Example: data
                // blocks of 2 and 3 bytes, ecSize 2: sTop {2,5}, srcOff {0,2}; d0..d4 land at
                // 0,2,1,3,4; then EC windows become 5..7 and 7..9, and e0..e3 land at 5,7,6,8.
                deinterleave:
                while (true) {
                    for (i = y; i < srcOff.length; i++) {
                        if (srcOff[i] >= sTop[i]) {
                            // Once every data block is full, the same scheme switches to EC
                            // blocks, each ecSize long, placed after all data.
                            if ((y = i + 1) == srcOff.length) {
                                // The second time every block is full, both data and EC bytes have
                                // been placed.
                                if (ecPhase) {
                                    break deinterleave;
                                }
                                // Continue with the EC blocks
                                n = offset;
                                // EC blocks start where the data ended (offset equals the total
                                // data bytes) and lie back to back, each ecSize long.
                                for (int x = 0; x < srcOff.length; x++) {
                                    srcOff[x] = n;
                                    n += ecSize;
                                    sTop[x] = n;
                                }
                                ecPhase = true;
                                y = 0;
                            }
                        } else {
                            target[srcOff[i]++] = data[offset++];
                        }
                    }
                }
            }

            data = target;

            // Correct data using Reed-Solomon
            GaloisField rs = new GaloisField(8, 0x011d, 0, 1);
            // No erasure positions are supplied.
            int[] erasures = null;
            int sourceOffset = 0;
            // EC codewords follow all data codewords in the de-interleaved array, so the first EC
            // block starts at the data byte count.
            int ecOffset = ecInfo[0] >> 3;
            int ecSize = ecInfo[1];
            for (y = 2; y < ecInfo.length; y += 2) {
                char tcc = ecInfo[y];
                int ppb = ecInfo[y + 1] - ecSize;
                for (int x = 0; x < tcc; x++) {
                    // Each block is corrected in place, its data at sourceOffset and its ecSize EC
                    // bytes at ecOffset; both cursors advance block by block in ecInfo order.
                    rs.decodeBytes(data, sourceOffset,
                            ppb, data, ecOffset, ecSize, erasures, 0);
                    sourceOffset += ppb;
                    ecOffset += ecSize;
                }
            }
            // Called after correction and before segment parsing, with the level character picked
            // from "LMQH" by ecLevelIndex.
            onFormatInfo(version,
                    "LMQH".charAt(ecLevelIndex), maskIndex);

            // Iterate through segments
            BitArray bits = new BitArray(ecInfo[0]);
            bits.appendBytes(data, 0, ecInfo[0] >> 3);
            byte[] out = null;
            byte[] temp;
            int header, mode;
            // totalData is reused as the spec's terminator length; when no more than that many
            // bits remain, parsing stops.
            totalData = spec.getTerminatorBits(version - 1);
            segments:
            while (bits.getSize() > totalData) {
                // Counts application indicators seen before the current data segment; reset for
                // each segment.
                int fnc1Count = 0;
                while (true) {
                    // The header packs the mode in the upper 16 bits and the character count in
                    // the lower 16.
                    switch (mode = (header = spec.readSegmentHeader(bits, version)) >> 16) {
                        case 3:
                            // Skip the 20 bits following this mode
                            bits.readBits(20);
                            // Reads another header without resetting fnc1Count.
                            continue;
                        case 0:
                        case 1:
                        case 2:
                        case 4:
                        case 8: {
                            // Only the low 16 bits of header contain the
                            // count. The mode is in the upper 16 bits.
                            i = header & 0xffff;
                            if (mode != 0) {
                                if (mode == 8) {
                                    // Kanji counts characters, and each becomes two bytes.
                                    i <<= 1;
                                }
                                temp = new byte[i];

                                // Decode each of the symbols according to mode
                                switch (mode) {
                                    case 1: { // numeric
                                        // Digits come in groups of three per 10 bits, and the
                                        // count modulo 3 picks the tail: one digit in 4 bits, two
                                        // in 7. Example: count 7 reads two 10-bit groups, then 4
                                        // bits; a group value 123 gives '1','2','3'.
                                        for (n = temp.length, y = 0, sourceOffset = n % 3,
                                             n -= sourceOffset; y < n; ) {
                                            i = bits.readBits(10);
                                            temp[y++] = (byte) ('0' + (i / 100));
                                            i %= 100;
                                            temp[y++] = (byte) ('0' + (i / 10));
                                            temp[y++] = (byte) ('0' + (i % 10));
                                        }
                                        switch (sourceOffset) {
                                            case 1:
                                                temp[y] = (byte) ('0' + bits.readBits(4));
                                                break;
                                            case 2:
                                                i = bits.readBits(7);
                                                temp[y++] = (byte) ('0' + (i / 10));
                                                temp[y] = (byte) ('0' + (i % 10));
                                                break;
                                        }
                                        break;
                                    }

                                    case 2: // alphanumeric
                                        // Fills temp in place; the returned reference is the same
                                        // array and is ignored.
                                        decodeAlphanumeric(bits, temp);
                                        break;

                                    case 4: { // 8-bit bytes
                                        for (y = 0, n = temp.length; y < n; y++) {
                                            temp[y] = (byte) bits.readBits(8);
                                        }
                                        break;
                                    }

                                    case 8: { // kanji
                                        for (y = 0, n = temp.length; y < n; y++) {
                                            // A 13-bit value v maps to v / 0xc0 as the high byte
                                            // and v % 0xc0 as the low byte, plus 0x8140; results
                                            // above 0x9ffc move up by 0x4000. Example: v = 193
                                            // gives 0x100 + 1 + 0x8140 = 0x8241.
                                            i = bits.readBits(13);
                                            i = (i / 0xc0 << 8) +
                                                    (i % 0xc0) + 0x8140;
                                            if (i > 0x9ffc) {
                                                i += 0x4000;
                                            }
                                            // y also advances inside the body, so each pass writes
                                            // two bytes.
                                            temp[y++] = (byte) (i >> 8);
                                            temp[y] = (byte) i;
                                        }
                                        break;
                                    }

                                    default:
                                        break;
                                }
                                // Segments are concatenated by copying into a new array each time.
                                if (out == null) {
                                    out = temp;
                                } else {
                                    n = out.length;
                                    target = new byte[n + temp.length];
                                    System.arraycopy(out, 0, target, 0, n);
                                    System.arraycopy(temp, 0, target, n, temp.length);
                                    out = target;
                                }
                                // Moves on to the next segment, which resets fnc1Count.
                                continue segments;
                            }
                            // End of data
                            return out;
                        }

                        case 7: {
                            // Extended channel interpretation
                            if (fnc1Count != 0) {
                                throw new EncodeException("Unrecognized mode or ECI.");
                            }
                            // Skip the ECI number
                            if (((n = bits.readBits(8)) & 0x80) == 0) {
                                continue;
                            } else if ((n & 0xc0) == 0x80) {
                                bits.readBits(8);
                                continue;
                            } else if ((n & 0xe0) == 0xc0) {
                                bits.readBits(16);
                                continue;
                            } else {
                                throw new EncodeException("Invalid ECI number.");
                            }
                        }

                        case 5:
                        case 9: {
                            // Skip FNC application indicators
                            if (fnc1Count++ != 0) {
                                throw new EncodeException("Unrecognized mode or ECI.");
                            }
                            continue;
                        }

                        // Modes not listed above, such as 6, are rejected.
                        default:
                            throw new EncodeException("Unrecognized mode or ECI.");
                    }
                }
            }
            // Reached when too few bits remain for another header; out holds what was decoded, or
            // null if nothing was.
            return out;
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new EncodeException("Error decoding data");
        }
    }

    /**
     * Empty by default; a subclass can override it to observe the format of each decoded symbol.
     */
    public void onFormatInfo(int version, char ecLevel, int maskPattern) {
    }

    /**
     * Pairs come from 11-bit values v = 45 * first + second; e.g. v = 779 gives 779 / 45 = 17
     * ('H') and 779 % 45 = 14 ('E'). An odd count ends with one 6-bit value. n is the count
     * rounded down to even.
     */
    private static byte[] decodeAlphanumeric(BitArray bits, byte[] temp) {
        int i, value, n = temp.length & ~1;
        // Decode alphanumeric characters in pairs
        for (i = 0; i < n; i++) {
            value = bits.readBits(11);
            try {
                // A quotient past the table's end (v of 2025 or more) yields a space instead of an
                // exception.
                temp[i] = (byte) "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:".charAt(value / 45);
            } catch (StringIndexOutOfBoundsException e) {
                temp[i] = (byte) ' ';
            }
            i++;
            temp[i] = (byte) "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:".charAt(value % 45);
        }
        // One last orphan
        if ((temp.length & 1) != 0) {
            // i equals the even count here, the last slot.
            temp[i] = (byte) "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:".charAt(bits.readBits(6) % 45);
        }

        return temp;
    }



    /**
     * Each pattern returns 1 where a module's bit must be flipped; toBytes calls maskBit(row,
     * col), so x is the row and y the column.
     */
    interface MaskPattern {
        MaskPattern[] PATTERNS = {
                new MaskPattern() {
                    @Override
                    public final int maskBit(int x, int y) {
                        // Example: row 2, column 4 sums to 6, which is even, so this pattern flips
                        // that module.
                        return ((x + y) & 1) == 0 ? 1 : 0;
                    }
                },
                new MaskPattern() {
                    @Override
                    public final int maskBit(int x, int y) {
                        return (y & 1) == 0 ? 1 : 0;
                    }
                },
                new MaskPattern() {
                    @Override
                    public final int maskBit(int x, int y) {
                        return x % 3 == 0 ? 1 : 0;
                    }
                },
                new MaskPattern() {
                    @Override
                    public final int maskBit(int x, int y) {
                        return (x + y) % 3 == 0 ? 1 : 0;
                    }
                },
                new MaskPattern() {
                    @Override
                    public final int maskBit(int x, int y) {
                        return (((y >> 1) + x / 3) & 1) == 0 ? 1 : 0;
                    }
                },
                new MaskPattern() {
                    @Override
                    public final int maskBit(int x, int y) {
                        // x is reused to hold the product of row and column.
                        x *= y;
                        return (x & 1) + x % 3 == 0 ? 1 : 0;
                    }
                },
                new MaskPattern() {
                    @Override
                    public final int maskBit(int x, int y) {
                        x *= y;
                        return ((x & 1) + x % 3 & 1) == 0 ? 1 : 0;
                    }
                },
                new MaskPattern() {
                    @Override
                    public final int maskBit(int x, int y) {
                        return (x * y % 3 + ((x + y) & 1) & 1) == 0 ? 1 : 0;
                    }
                }
        };

        int maskBit(int x, int y);
    }
}
