/*
 * Supplies the size, capacity and header rules for four small matrix-symbol versions to the
 * QrEncoder2 base class. A version's side is 9 + 2*version modules, and ecBlocks holds a block row
 * per version and error level, whose first entry findVersion treats as the data capacity in bits.
 * getCountBits gives the count-field width, or -1 when a mode is unavailable, and getHeaderBits
 * counts the same widths that writeSegmentHeader writes. writeFormat and readFormat place and read
 * the 15 format bits along row 8 and column 8 in matching order.
 */
package unnamed;

public final class SymbolVersion extends QrEncoder2 {

    private static final int[] totalCodewords = {
            5, 10, 17, 24
    };

    private static final int[] maskNumbers = {
            -1, 0, -1, -1, 1, -1, 2, 3
    };

    private static final int[] maskPatterns = {1, 4, 6, 7};
    private static final int[] versionRanges = {1, 2, 3, 4, 5};
    private static final char[][][] ecBlocks = {
            {{20, 2, 1, 5}},
            {{40, 5, 1, 10}, {32, 6, 1, 10}},
            {{84, 6, 1, 17}, {68, 8, 1, 17}},
            {{128, 8, 1, 24}, {112, 10, 1, 24}, {80, 14, 1, 24}}
    };

    private static final int[] symbolVersionLevels = {
            0x100, 0x200, 0x201, 0x300, 0x301, 0x400, 0x401, 0x402
    };

    @Override
    final int getDimension(int version) {
        // Version 1 gives 11 modules and version 4 gives 17.
        return 9 + (version << 1);
    }

    @Override
    final int maxVersion() {
        return 4;
    }

    @Override
    final int timingIndex() {
        return 0;
    }

    @Override
    final int[] getVersionRanges() {
        return versionRanges;
    }

    @Override
    final char[] getEcBlocks(int version, int eccLevel) {
        // Each version lists one entry per error level it offers: one at the first version, up to
        // three at the fourth.
        return ecBlocks[version][eccLevel];
    }

    @Override
    public final int getTotalCodewords(int version) {
        return totalCodewords[version];
    }

    @Override
    public final int getRemainderBits(int version) {
        return 0;
    }

    @Override
    final void placeMarkers(int version, boolean reserved, BitArray bits)
    {
        int dim = (version << 1) + 9;
        // Bits are row-major, index = row * dim + column, so pointer advances one row per
        // iteration.
        bits.setLength(dim * dim);
        int pointer = 0;

        // Draws a 7x7 ring with a 3x3 centre in the top-left corner: columns 0 and 6 on every row,
        // columns 1 and 5 on rows 0 and 6, columns 2 to 4 on all rows but 1 and 5. With reserved,
        // every cell in columns 0 to 8 of these rows is set.
        for (int _y = 0; _y < 7; ++_y)
        {
            bits.setBit(pointer);
            bits.setBit(pointer + 6);

            if (reserved)
            {
                bits.setBit(pointer + 7);
                bits.setBit(pointer + 8);
            }
            if (_y == 0 || _y == 6 || reserved)
            {
                // top and bottom
                bits.setBit(pointer + 1);
                bits.setBit(pointer + 5);
            }
            if (_y != 1 && _y != 5 || reserved)
            {
                // centre
                bits.setBit(pointer + 2);
                bits.setBit(pointer + 3);
                bits.setBit(pointer + 4);
            }

            pointer += dim;
        }
        // reserved also covers rows 7 and 8, columns 0 to 8, so the whole 9x9 corner is marked.
        if (reserved)
        {
            // separator
            for (int _x = 0; _x < 9; ++_x)
            {
                bits.setBit(pointer + _x);
                bits.setBit(pointer + dim + _x);
            }
        }
        // Timing cells run along row 0 and column 0 from index 8, with 8 * dim being row 8.
        // Without reserved only every second cell is set (columns 8, 10, ... and rows 8, 10, ...);
        // with reserved all of them are.
        int y = (dim << 3);
        for (int x = 8; x < dim; )
        {
            bits.setBit(x++);
            bits.setBit(y);
            y += dim;
            if (reserved)
            {
                bits.setBit(x);
                bits.setBit(y);
            }
            ++x;
            y += dim;
        }
    }

    @Override
    final int getCountBits(final int version, final int mode) {
        // Every case overwrites the 16; -1 means the mode has no count field at that version, for
        // example mode 4 below version 3.
        int i = 16;
        switch (mode) {
            case 1: {
                i = version + 2;
                break;
            }
            case 2: {
                i = version + 1;
                if (version < 2) {
                    i = -1;
                }
                break;
            }
            case 4: {
                i = version + 1;
                if (version < 3) {
                    i = -1;
                }
                break;
            }
            default: {
                i = version;
                if (version < 3) {
                    i = -1;
                }
                break;
            }
        }

        return i;
    }

    @Override
    final void writeCodewords(int version, BitArray bits)
    {
    }

    @Override
    final int findVersion(int dataBits, int eccLevel, int mode) throws EncodeException {
        int version = -1;
        int countBits = 0;
        long capacity = 0;
        for (int v = 0; v < 4; ++v) {
            char[][] blocks = ecBlocks[v];
            // Skips error levels a version lacks and modes unavailable there; the first version
            // that fits wins, so the smallest is chosen.
            if (eccLevel < blocks.length && (countBits = getCountBits(v + 1, mode)) >= 0) {
                capacity = blocks[eccLevel][0];
                // Needs room for the data, v mode-indicator bits and the count field. At v=1,
                // level 0 (capacity 40), mode 1 has 4 count bits, so up to 35 data bits fit.
                if (dataBits + (v + countBits) <= capacity) {
                    version = v;
                    break;
                }
            }
        }
        if (version == -1) {
            throw new EncodeException(
                    "Version number too small for that many data");
        }

        return version;
    }

    @Override
    final int getHeaderBits(int version, int mask) {
        // Matches writeSegmentHeader: version indicator bits plus the count field for version + 1.
        return getCountBits(version + 1, mask) + version;
    }

    @Override
    final int getTerminatorBits(int version) {
        // 3, 5, 7 and 9 bits for versions 0 to 3.
        return (version << 1) + 3;
    }

    @Override
    final int getModeBits(int version) {
        return version;
    }

    @Override
    final int readSegmentHeader(BitArray bits, int version) {
        // No indicator bits are read at version 1, so the indicator stays 0.
        int indicator = 0;
        if (version > 1) {
            indicator = bits.readBits(version - 1);
        }
        int base;
        // Packs the indicator as bit 16 + indicator of the result, with the count added below it;
        // an indicator above 3 returns -1.
        switch (indicator) {
            case 0: {
                base = 1 << 16;
                break;
            }
            case 1: {
                base = 1 << 17;
                break;
            }
            case 2: {
                base = 1 << 18;
                break;
            }
            case 3: {
                base = 1 << 19;
                break;
            }
            default:
                return -1;
        }
        if ((base += bits.readBits(getCountBits(version, indicator))) == 0) {
            return 0;
        }
        return base;
    }

    @Override
    final int chooseBestMask(byte[][] matrix, ModuleIterator grid) {
        int n = matrix.length;
        int j = -1;
        int k = 1;

        int m;
        int[] lastColumnSums = {0, 0, 0, 0};
        int[] lastRowSums = {0, 0, 0, 0};

        // Scans the last column and the last row from index 1, counting cells with bits 64, 8, 2
        // and 1 set into slots 0 to 3.
        for (; k < n; k++) {
            m = matrix[k][n - 1] & 255;
            j = matrix[n - 1][k] & 255;

            if ((m & 64) != 0) {
                lastColumnSums[0] += 1;
            }
            if ((m & 8) != 0)
                lastColumnSums[1] += 1;
            if ((m & 2) != 0)
                lastColumnSums[2] += 1;
            if ((m & 1) != 0)
                lastColumnSums[3] += 1;
            if ((j & 64) != 0)
                lastRowSums[0] += 1;
            if ((j & 8) != 0)
                lastRowSums[1] += 1;
            if ((j & 2) != 0)
                lastRowSums[2] += 1;
            if ((j & 1) != 0)
                lastRowSums[3] += 1;
        }
        k = 0;
        m = 0;
        for (int l = 0; l < 4; l++)
        {
            j = lastColumnSums[l];
            int i1 = lastRowSums[l];
            // Score is 16 times the smaller count plus the larger, so balance between the two
            // edges outweighs the total: column 3 with row 5 scores 53, and 4 with 4 scores 68.
            // Strict > keeps the lower slot on ties, and all-zero scores pick slot 0.
            int s = j <= i1 ? (j << 4) + i1 : (i1 << 4) + j;
            if (s > m) {
                m = s;
                k = l;
            }
        }
        return maskPatterns[k];
    }

    @Override
    final void writeSegmentHeader(int version, int mode, int count, BitArray bits) {
        int countBits = getCountBits(version + 1, mode);

        // Modes 1, 2 and 4 get indicators 0, 1 and 2, and any other mode gets 3. It is written in
        // version bits, so no bits at version 0.
        int indicator = 3;
        switch (mode) {
            case 1:
                indicator = 0;
                break;
            case 2:
                indicator = 1;
                break;
            case 4:
                indicator = 2;
                break;
            default:
                ;
        }
        bits.appendBits(indicator, version);
        if (mode == 8) {
            // Mode 8 counts are halved before writing, so 6 becomes 3.
            count >>= 1;
        }

        bits.appendBits(count, countBits);
    }

    @Override
    final void writeFormat(int version, int ecc, int pattern, BitArray bits)
    {
        int[] table = {
                0x4445, 0x4172, 0x4E2B, 0x4B1C, 0x55AE, 0x5099, 0x5FC0, 0x5AF7,
                0x6793, 0x62A4, 0x6DFD, 0x68CA, 0x7678, 0x734F, 0x7C16, 0x7921,
                0x06DE, 0x03E9, 0x0CB0, 0x0987, 0x1735, 0x1202, 0x1D5B, 0x186C,
                0x2508, 0x203F, 0x2F66, 0x2A51, 0x34E3, 0x31D4, 0x3E8D, 0x3BBA
        };
        // maskNumbers maps mask patterns 1, 4, 6 and 7 to 0 to 3, the inverse of maskPatterns.
        int number = maskNumber(pattern);

        int symbol = 0;
        // symbol numbers version and level pairs: version 1 is 0, version 2 uses 1 and 2, version
        // 3 uses 3 and 4, and later versions start at 5. Each pair owns four table entries, one
        // per mask number.
        switch (version)
        {
            case 1:
                symbol = 0;
                break;
            case 2:
                symbol = ecc + 1;
                break;
            case 3:
                symbol = ecc + 3;
                break;
            default:
                symbol = ecc + 5;
                break;
        }
        int word = table[(symbol << 2) + (number & 3)];
        // Starts at row 8, column 1. The top seven bits go right along row 8 to column 7, which
        // leaves the offset at column 8, and the low eight bits go up column 8 from row 8 to row
        // 1.
        int offset = (getDimension(version) << 3) + 1;
        for (int mask = 1 << 14; mask != 0; mask >>= 1)
        {
            if ((word & mask) != 0)
            {
                bits.setBit(offset);
            }
            if (mask < 256)
            {
                offset -= getDimension(version);
            }
            else
            {
                ++offset;
            }
        }
    }

    @Override
    final MaskInfo readFormat(boolean[][] bits) throws EncodeException {
        int format = 0;
        // Reads in writeFormat's order: bits 14 to 8 from row 8, columns 1 to 7, then bits 7 to 0
        // from column 8, rows 8 up to 1.
        for (int x = 1, mask = 1 << 14; mask != 0; ++x, mask >>= 1)
        {
            if (x < 8)
            {
                int horizontal = bits[8][x] ? 1 : 0;
                if (horizontal != 0)
                {
                    format |= mask;
                }
            }
            else
            {
                int vertical = bits[16 - x][8] ? 1 : 0;
                if (vertical != 0)
                {
                    format |= mask;
                }
            }
        }
        MaskInfo maskInfo = new MaskInfo();
        try
        {
            int formatMask = 0x5111;
            // '\016' is the octal char escape for 14, so there are 15 slots, and formatBits[0]
            // ends up holding the most significant bit.
            int[] formatBits = new int[1 + '\016'];
            // The fixed XOR mask is removed before the value is split into bits.
            format ^= formatMask;
            for (int k = '\016'; k >= 0; --k)
            {
                formatBits[k] = format & 1;
                format >>= 1;
            }
            maskInfo.version = BitUtil.fromBits(formatBits);
            // The lowest three bits, with bit 0 as the high index bit, select an entry whose high
            // byte becomes penalty and whose low three bits become ecLevel; bits 101 give 0x400,
            // so penalty 4 and ecLevel 0.
            int symbol = symbolVersionLevels[formatBits[14] << 2 | formatBits[13] << 1 | formatBits[12]];
            maskInfo.ecLevel = symbol & 7;
            maskInfo.penalty = symbol >> 8;
            // Bits 3 and 4 pick from maskPatterns, with bit 3 as the high index bit.
            maskInfo.dataLength = maskPatterns[formatBits[11] << 1 | formatBits[10]];
        }
        catch (Exception xe)
        {
            // Any exception while decoding, including one from BitUtil.fromBits, is reported as a
            // single EncodeException.
            throw new EncodeException("Type is unreadable.");
        }
        return maskInfo;
    }

    @Override
    final int maskNumber(int mask)
    {
        return maskNumbers[mask];
    }
}
