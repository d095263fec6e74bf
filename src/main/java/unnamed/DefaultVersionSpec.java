/*
 * Supplies QR Code tables and geometry to QrEncoder2: block layout per version and level,
 * function-pattern and version-information placement, count-field widths, segment headers,
 * BCH-checked format words and mask choice by penalty score. Version arguments follow two
 * conventions: getEcBlocks, getTotalCodewords, getRemainderBits and findVersion take a zero-based
 * index 0 to 39, getHeaderBits and writeSegmentHeader add one to it, while getDimension,
 * placeMarkers, getCountBits, readSegmentHeader and writeFormat take the version number 1 to 40.
 */
package unnamed;

/**
 * The QR Code (versions 1 to 40) version specification.
 */
public final class DefaultVersionSpec extends QrEncoder2 {

    // per version and EC level (L, M, Q, H): data bits, EC codewords per block, then block count
    // and codewords per block for each block size
    private static final char[][][] ecBlocks = {
            {{152, 7, 1, 26}, {128, 10, 1, 26}, {104, 13, 1, 26}, {72, 17, 1, 26}},
            {{272, 10, 1, 44}, {224, 16, 1, 44}, {176, 22, 1, 44}, {128, 28, 1, 44}},
            {{440, 15, 1, 70}, {352, 26, 1, 70}, {272, 18, 2, 35}, {208, 22, 2, 35}},
            {{640, 20, 1, 100}, {512, 18, 2, 50}, {384, 26, 2, 50}, {288, 16, 4, 25}},
            {{864, 26, 1, 134}, {688, 24, 2, 67}, {496, 18, 2, 33, 2, 34}, {368, 22, 2, 33, 2, 34}},
            {{1088, 18, 2, 86}, {864, 16, 4, 43}, {608, 24, 4, 43}, {480, 28, 4, 43}},
            {{1248, 20, 2, 98}, {992, 18, 4, 49}, {704, 18, 2, 32, 4, 33}, {528, 26, 4, 39, 1, 40}},
            {{1552, 24, 2, 121}, {1232, 22, 2, 60, 2, 61}, {880, 22, 4, 40, 2, 41}, {688, 26, 4, 40, 2, 41}},
            {{1856, 30, 2, 146}, {1456, 22, 3, 58, 2, 59}, {1056, 20, 4, 36, 4, 37}, {800, 24, 4, 36, 4, 37}},
            {{2192, 18, 2, 86, 2, 87}, {1728, 26, 4, 69, 1, 70}, {1232, 24, 6, 43, 2, 44}, {976, 28, 6, 43, 2, 44}},
            {{2592, 20, 4, 101}, {2032, 30, 1, 80, 4, 81}, {1440, 28, 4, 50, 4, 51}, {1120, 24, 3, 36, 8, 37}},
            {{2960, 24, 2, 116, 2, 117}, {2320, 22, 6, 58, 2, 59}, {1648, 26, 4, 46, 6, 47}, {1264, 28, 7, 42, 4, 43}},
            {{3424, 26, 4, 133}, {2672, 22, 8, 59, 1, 60}, {1952, 24, 8, 44, 4, 45}, {1440, 22, 12, 33, 4, 34}},
            {{3688, 30, 3, 145, 1, 146}, {2920, 24, 4, 64, 5, 65}, {2088, 20, 11, 36, 5, 37}, {1576, 24, 11, 36, 5, 37}},
            {{4184, 22, 5, 109, 1, 110}, {3320, 24, 5, 65, 5, 66}, {2360, 30, 5, 54, 7, 55}, {1784, 24, 11, 36, 7, 37}},
            {{4712, 24, 5, 122, 1, 123}, {3624, 28, 7, 73, 3, 74}, {2600, 24, 15, 43, 2, 44}, {2024, 30, 3, 45, 13, 46}},
            {{5176, 28, 1, 135, 5, 136}, {4056, 28, 10, 74, 1, 75}, {2936, 28, 1, 50, 15, 51}, {2264, 28, 2, 42, 17, 43}},
            {{5768, 30, 5, 150, 1, 151}, {4504, 26, 9, 69, 4, 70}, {3176, 28, 17, 50, 1, 51}, {2504, 28, 2, 42, 19, 43}},
            {{6360, 28, 3, 141, 4, 142}, {5016, 26, 3, 70, 11, 71}, {3560, 26, 17, 47, 4, 48}, {2728, 26, 9, 39, 16, 40}},
            {{6888, 28, 3, 135, 5, 136}, {5352, 26, 3, 67, 13, 68}, {3880, 30, 15, 54, 5, 55}, {3080, 28, 15, 43, 10, 44}},
            {{7456, 28, 4, 144, 4, 145}, {5712, 26, 17, 68}, {4096, 28, 17, 50, 6, 51}, {3248, 30, 19, 46, 6, 47}},
            {{8048, 28, 2, 139, 7, 140}, {6256, 28, 17, 74}, {4544, 30, 7, 54, 16, 55}, {3536, 24, 34, 37}},
            {{8752, 30, 4, 151, 5, 152}, {6880, 28, 4, 75, 14, 76}, {4912, 30, 11, 54, 14, 55}, {3712, 30, 16, 45, 14, 46}},
            {{9392, 30, 6, 147, 4, 148}, {7312, 28, 6, 73, 14, 74}, {5312, 30, 11, 54, 16, 55}, {4112, 30, 30, 46, 2, 47}},
            {{10208, 26, 8, 132, 4, 133}, {8000, 28, 8, 75, 13, 76}, {5744, 30, 7, 54, 22, 55}, {4304, 30, 22, 45, 13, 46}},
            {{10960, 28, 10, 142, 2, 143}, {8496, 28, 19, 74, 4, 75}, {6032, 28, 28, 50, 6, 51}, {4768, 30, 33, 46, 4, 47}},
            {{11744, 30, 8, 152, 4, 153}, {9024, 28, 22, 73, 3, 74}, {6464, 30, 8, 53, 26, 54}, {5024, 30, 12, 45, 28, 46}},
            {{12248, 30, 3, 147, 10, 148}, {9544, 28, 3, 73, 23, 74}, {6968, 30, 4, 54, 31, 55}, {5288, 30, 11, 45, 31, 46}},
            {{13048, 30, 7, 146, 7, 147}, {10136, 28, 21, 73, 7, 74}, {7288, 30, 1, 53, 37, 54}, {5608, 30, 19, 45, 26, 46}},
            {{13880, 30, 5, 145, 10, 146}, {10984, 28, 19, 75, 10, 76}, {7880, 30, 15, 54, 25, 55}, {5960, 30, 23, 45, 25, 46}},
            {{14744, 30, 13, 145, 3, 146}, {11640, 28, 2, 74, 29, 75}, {8264, 30, 42, 54, 1, 55}, {6344, 30, 23, 45, 28, 46}},
            {{15640, 30, 17, 145}, {12328, 28, 10, 74, 23, 75}, {8920, 30, 10, 54, 35, 55}, {6760, 30, 19, 45, 35, 46}},
            {{16568, 30, 17, 145, 1, 146}, {13048, 28, 14, 74, 21, 75}, {9368, 30, 29, 54, 19, 55}, {7208, 30, 11, 45, 46, 46}},
            {{17528, 30, 13, 145, 6, 146}, {13800, 28, 14, 74, 23, 75}, {9848, 30, 44, 54, 7, 55}, {7688, 30, 59, 46, 1, 47}},
            {{18448, 30, 12, 151, 7, 152}, {14496, 28, 12, 75, 26, 76}, {10288, 30, 39, 54, 14, 55}, {7888, 30, 22, 45, 41, 46}},
            {{19472, 30, 6, 151, 14, 152}, {15312, 28, 6, 75, 34, 76}, {10832, 30, 46, 54, 10, 55}, {8432, 30, 2, 45, 64, 46}},
            {{20528, 30, 17, 152, 4, 153}, {15936, 28, 29, 74, 14, 75}, {11408, 30, 49, 54, 10, 55}, {8768, 30, 24, 45, 46, 46}},
            {{21616, 30, 4, 152, 18, 153}, {16816, 28, 13, 74, 32, 75}, {12016, 30, 48, 54, 14, 55}, {9136, 30, 42, 45, 32, 46}},
            {{22496, 30, 20, 147, 4, 148}, {17728, 28, 40, 75, 7, 76}, {12656, 30, 43, 54, 22, 55}, {9776, 30, 10, 45, 67, 46}},
            {{23648, 30, 19, 148, 6, 149}, {18672, 28, 18, 75, 31, 76}, {13328, 30, 34, 54, 34, 55}, {10208, 30, 20, 45, 61, 46}}
    };
    /**
     * Alignment centres per version, in row version - 1; each value serves for both x and y, so
     * {6, 22, 38} gives nine candidate centres, less the three on the finders.
     */
    private static final char[][] alignments = {
            {},
            {6, 18},
            {6, 22},
            {6, 26},
            {6, 30},
            {6, 34},
            {6, 22, 38},
            {6, 24, 42},
            {6, 26, 46},
            {6, 28, 50},
            {6, 30, 54},
            {6, 32, 58},
            {6, 34, 62},
            {6, 26, 46, 66},
            {6, 26, 48, 70},
            {6, 26, 50, 74},
            {6, 30, 54, 78},
            {6, 30, 56, 82},
            {6, 30, 58, 86},
            {6, 34, 62, 90},
            {6, 28, 50, 72, 94},
            {6, 26, 50, 74, 98},
            {6, 30, 54, 78, 102},
            {6, 28, 54, 80, 106},
            {6, 32, 58, 84, 110},
            {6, 30, 58, 86, 114},
            {6, 34, 62, 90, 118},
            {6, 26, 50, 74, 98, 122},
            {6, 30, 54, 78, 102, 126},
            {6, 26, 52, 78, 104, 130},
            {6, 30, 56, 82, 108, 134},
            {6, 34, 60, 86, 112, 138},
            {6, 30, 58, 86, 114, 142},
            {6, 34, 62, 90, 118, 146},
            {6, 30, 54, 78, 102, 126, 150},
            {6, 24, 50, 76, 102, 128, 154},
            {6, 28, 54, 80, 106, 132, 158},
            {6, 32, 58, 84, 110, 136, 162},
            {6, 26, 54, 82, 110, 138, 166},
            {6, 30, 58, 86, 114, 142, 170}
    };

    private static final int[] remainderBits = {
            0, 7, 7, 7, 7, 7, 0, 0, 0, 0, 0, 0, 0, 3, 3, 3, 3, 3, 3, 3,
            4, 4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3, 3, 0, 0, 0, 0, 0, 0
    };

    // first versions of the three ranges of character count lengths, and the end
    private static final int[] countRanges = {1, 10, 27, 41};

    @Override
    final int getDimension(int version) {
        // Version 1 gives 21 modules a side, version 40 gives 177.
        return 17 + (version << 2);
    }

    @Override
    final int maxVersion() {
        return 40;
    }

    @Override
    final int timingIndex() {
        return 6;
    }

    @Override
    final int[] getVersionRanges() {
        return countRanges;
    }

    @Override
    final char[] getEcBlocks(int version, int eccLevel) {
        // Entry layout: data bits, error codewords per block, then block count and codewords per
        // block for one or two groups; index 4 at level 2, {496, 18, 2, 33, 2, 34}, is 134
        // codewords in four blocks, 4 x 18 of them for errors, leaving 62 data codewords = 496
        // bits.
        return ecBlocks[version][eccLevel];
    }

    @Override
    public final int getTotalCodewords(int version) {
        char[] blocks = ecBlocks[version][0];
        int total = 0;
        // Sums count x length over the groups of the level-0 entry; {152, 7, 1, 26} gives 26.
        for (int i = 2; i < blocks.length; i += 2) {
            total += blocks[i] * blocks[i + 1];
        }
        return total;
    }

    @Override
    public final int getRemainderBits(int version) {
        return remainderBits[version];
    }

    @Override
    final void placeMarkers(int version, boolean reserved, BitArray bits) {
        int dim = getDimension(version);
        bits.setLength(dim * dim);
        // Here version is the 1-based number; version 1 has an empty row and so no alignment
        // patterns.
        char[] centers = alignments[version - 1];
        // withCheck appends 12 check bits, the index of the top bit of 0x1f25, making an 18-bit
        // word for versions 7 and up.
        int versionInfo = version < 7 ? 0 : withCheck(version, 0x1f25);
        int last = centers.length - 1;
        for (int y = 0; y < dim; y++) {
            for (int x = 0; x < dim; x++) {
                boolean on = false;
                // Matches the three finder corners, 9 x 9 at top left and 8 x 9 or 9 x 8 at the
                // other two; the bottom-right corner fails both the x and the y test.
                if ((x < 9 || y < 9) && (x < 9 || x >= dim - 8) && (y < 9 || y >= dim - 8)) {
                    // finder, separator and format area; the two timing modules there and the dark module
                    int d = Math.max(Math.abs(x - (x < 9 ? 3 : dim - 4)), Math.abs(y - (y < 9 ? 3 : dim - 4)));
                    // d is the Chebyshev distance from the finder centre: 0, 1 and 3 are dark, 2
                    // and 4 light; only the top-left corner meets d 5 on row or column 6, at (8,
                    // 6) and (6, 8). With reserved set, the whole corner is filled, format area
                    // included.
                    on = reserved || d < 4 && d != 2 || d == 5 && (x == 6 || y == 6) || x == 8 && y == dim - 8;
                } else if (version >= 7 && (x < 6 && y >= dim - 11 && y < dim - 8 || y < 6 && x >= dim - 11 && x < dim - 8)) {
                    // Bit k of the version word: bottom-left k = 3x + y - (dim - 11), top-right
                    // transposed, so (5, dim - 9) takes bit 17.
                    int k = x < 6 ? x * 3 + y - (dim - 11) : y * 3 + x - (dim - 11);
                    on = reserved || (versionInfo >> k & 1) != 0;
                } else {
                    for (int i = 0; i <= last; i++) {
                        for (int j = 0; j <= last; j++) {
                            int d = Math.max(Math.abs(x - centers[i]), Math.abs(y - centers[j]));
                            // d 0 and 2 are dark, 1 is light; setting i and j to last then ends
                            // both loops.
                            if (d <= 2 && !(i == 0 && j == 0 || i == 0 && j == last || i == last && j == 0)) {
                                on = reserved || d != 1;
                                i = j = last;
                            }
                        }
                    }
                    if (!on && (x == 6 || y == 6)) {
                        // Timing modules on row and column 6 are dark where x + y is even, and
                        // they only fill modules the checks above left off.
                        on = reserved || ((x + y) & 1) == 0;
                    }
                }
                if (on) {
                    bits.setBit(y * dim + x);
                }
            }
        }
    }

    @Override
    final int getCountBits(int version, int mode) {
        // range is 0 for versions 1 to 9, 1 for 10 to 26 and 2 from 27: mode 1 takes 10, 12 or 14
        // bits, mode 2 takes 9, 11 or 13, mode 4 takes 8 or 16, and any other mode 8, 10 or 12.
        int range = version < 10 ? 0 : version < 27 ? 1 : 2;
        switch (mode) {
            case 1:
                return 10 + 2 * range;
            case 2:
                return 9 + 2 * range;
            case 4:
                return range == 0 ? 8 : 16;
            default:
                return 8 + 2 * range;
        }
    }

    @Override
    final void writeCodewords(int version, BitArray bits) {
    }

    @Override
    final int findVersion(int dataBits, int eccLevel, int mode) throws EncodeException {
        for (int v = 0; v < 40; v++) {
            // The first zero-based version that fits wins; 100 bits in mode 4 at level 0 need 100
            // + 8 + 4 = 112 <= 152, giving 0.
            if (dataBits + getHeaderBits(v, mode) <= ecBlocks[v][eccLevel][0]) {
                return v;
            }
        }
        throw new EncodeException("Version number too small for that many data");
    }

    @Override
    final int getHeaderBits(int version, int mode) {
        return getCountBits(version + 1, mode) + 4;
    }

    @Override
    final int getTerminatorBits(int version) {
        return 4;
    }

    @Override
    final int getModeBits(int version) {
        return 4;
    }

    @Override
    final int readSegmentHeader(BitArray bits, int version) {
        // Returns mode << 16 | count; a mode without a count field consumes only its four bits.
        int mode = bits.readBits(4);
        switch (mode) {
            case 1:
            case 2:
            case 4:
            case 8:
                // version goes straight to getCountBits here, so it is the 1-based number.
                return mode << 16 | bits.readBits(getCountBits(version, mode));
            default:
                return mode << 16;
        }
    }

    @Override
    final int chooseBestMask(byte[][] matrix, ModuleIterator grid) {
        int n = matrix.length;
        BitArray marks = new BitArray();
        // (n - 17) >> 2 recovers the version, 25 giving 2; with reserved false only the dark
        // function and version modules are set, and these are ORed into every candidate.
        placeMarkers((n - 17) >> 2, false, marks);
        int best = 0, bestPenalty = Integer.MAX_VALUE;
        boolean[][] m = new boolean[n][n];
        for (int k = 0; k < 8; k++) {
            for (int x = 0; x < n; x++) {
                for (int y = 0; y < n; y++) {
                    // Bit 128 >> k holds the module under mask k; m and matrix are indexed [x][y],
                    // while marks is row-major.
                    m[x][y] = (matrix[x][y] & (128 >> k)) != 0 || marks.getBit(y * n + x);
                }
            }
            int p = penalty(m);
            // Strict < keeps the lower mask when penalties are equal.
            if (p < bestPenalty) {
                bestPenalty = p;
                best = k;
            }
        }
        return best;
    }

    // the four penalty rules; each is the same along rows and along columns
    private static int penalty(boolean[][] m) {
        int n = m.length, p = 0, dark = 0;
        // Pass t 0 runs along the second index and t 1 along the first; dark modules and 2 x 2
        // blocks are counted on pass 0 only.
        for (int t = 0; t < 2; t++) {
            for (int a = 0; a < n; a++) {
                int run = 1;
                for (int b = 0; b < n; b++) {
                    boolean v = t == 0 ? m[a][b] : m[b][a];
                    if (t == 0 && v) {
                        dark++;
                    }
                    if (b > 0 && v == (t == 0 ? m[a][b - 1] : m[b - 1][a])) {
                        // A run of 5 scores 3 and each further module adds 1, so a run of 7 scores
                        // 5.
                        if (++run == 5) {
                            p += 3;
                        } else if (run > 5) {
                            p++;
                        }
                    } else {
                        run = 1;
                    }
                    // 1:1:3:1:1 starting at b, with four light modules before or after it
                    if (b + 7 <= n) {
                        boolean match = true;
                        for (int i = 0; i < 7 && match; i++) {
                            // Modules 1 and 5 light, the rest dark: the 1:1:3:1:1 shape.
                            match = (t == 0 ? m[a][b + i] : m[b + i][a]) == (i != 1 && i != 5);
                        }
                        if (match && (light(m, t, a, b - 4, b) || light(m, t, a, b + 7, b + 11))) {
                            p += 40;
                        }
                    }
                    // Overlapping 2 x 2 blocks count separately, so a solid 3 x 3 area scores 12.
                    if (t == 0 && a > 0 && b > 0 && v == m[a - 1][b] && v == m[a][b - 1] && v == m[a - 1][b - 1]) {
                        p += 3;
                    }
                }
            }
        }
        // 10 points per whole 5 % that the dark share strays from half: 265 dark of 441 gives 890
        // / 441 = 2, so 20.
        return p + Math.abs(dark * 20 - n * n * 10) / (n * n) * 10;
    }

    // whether the modules from..to-1 of a row (t 0) or column (t 1) are light; outside counts as light
    private static boolean light(boolean[][] m, int t, int a, int from, int to) {
        // The range is clamped to the edges, so modules outside the symbol count as light.
        for (int b = Math.max(from, 0); b < Math.min(to, m.length); b++) {
            if (t == 0 ? m[a][b] : m[b][a]) {
                return false;
            }
        }
        return true;
    }

    @Override
    final void writeSegmentHeader(int version, int mode, int count, BitArray bits) {
        bits.appendBits(mode, 4);
        if (mode == 8) {
            // Mode 8 writes half the count, 10 becoming 5; version is zero-based and gets 1 added.
            count >>= 1;
        }
        bits.appendBits(count, getCountBits(version + 1, mode));
    }

    @Override
    final void writeFormat(int version, int eccLevel, int mask, BitArray bits) {
        int dim = getDimension(version);
        // The argument is eccLevel << 3 | mask, so level 1 with mask 5 gives 13.
        int word = formatWord(eccLevel << 3 | mask);
        for (int k = 0; k < 15; k++) {
            // Set bits go into both copies; clear bits leave those positions as they were.
            if ((word >> k & 1) != 0) {
                bits.setBit(formatY(k, dim, true) * dim + formatX(k, dim, true));
                bits.setBit(formatY(k, dim, false) * dim + formatX(k, dim, false));
            }
        }
    }

    // position of format bit k in the copy around the top-left finder (first) or the other one
    private static int formatX(int k, int dim, boolean first) {
        // First copy: bits 0 to 7 run down column 8, and bits 8 to 14 run leftward on row 8 from
        // column 7, stepping over row and column 6. Second copy: bits 0 to 7 run leftward from dim
        // - 1 on row 8, and bits 8 to 14 run down column 8 from dim - 7.
        return first ? (k < 8 ? 8 : k == 8 ? 7 : 14 - k) : (k < 8 ? dim - 1 - k : 8);
    }

    private static int formatY(int k, int dim, boolean first) {
        return first ? (k < 6 ? k : k < 8 ? k + 1 : 8) : (k < 8 ? 8 : dim - 15 + k);
    }

    // level index (L, M, Q, H) and mask to the masked 15-bit format word
    private static int formatWord(int levelAndMask) {
        // XOR with 8 flips the low bit of the level field; withCheck then turns the 5 bits into
        // 15, since 0x537 has its top bit at 10, before the XOR with 0x5412.
        return withCheck(levelAndMask ^ 8, 0x537) ^ 0x5412;
    }

    // the value followed by its BCH check bits for the generator poly
    private static int withCheck(int value, int poly) {
        int degree = 31 - Integer.numberOfLeadingZeros(poly);
        int rem = value << degree;
        // Division over GF(2): each set bit from the top down to degree is cleared by the shifted
        // polynomial, leaving rem below 2^degree; value 1 with 0x537 leaves 0x400 ^ 0x537 = 0x137
        // and returns 0x537.
        for (int i = 31 - Integer.numberOfLeadingZeros(rem); i >= degree; i--) {
            if ((rem >> i & 1) != 0) {
                rem ^= poly << (i - degree);
            }
        }
        return value << degree | rem;
    }

    @Override
    final MaskInfo readFormat(boolean[][] matrix) throws EncodeException {
        int dim = matrix.length;
        // Starting at 4 means at most 3 wrong bits are accepted; ties keep the earlier code.
        int best = -1, bestDistance = 4;
        for (int c = 0; c < 32; c++) {
            int word = formatWord(c);
            for (int copy = 0; copy < 2; copy++) {
                int distance = 0;
                for (int k = 0; k < 15; k++) {
                    // matrix is read as [x][y] at the same positions writeFormat draws.
                    if (matrix[formatX(k, dim, copy == 0)][formatY(k, dim, copy == 0)] != ((word >> k & 1) != 0)) {
                        distance++;
                    }
                }
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = c;
                }
            }
        }
        if (best < 0) {
            throw new EncodeException("Type is unreadable.");
        }
        MaskInfo maskInfo = new MaskInfo();
        // The version comes from the side length, 25 giving 2; the code's top two bits give
        // ecLevel and its low three give penalty.
        maskInfo.version = (dim - 17) >> 2;
        maskInfo.ecLevel = best >> 3;
        maskInfo.penalty = best & 7;
        return maskInfo;
    }

    @Override
    final int maskNumber(int mask) {
        return mask;
    }
}
