/*
 * Constant lookup tables for the digit decoder. digitWidths gives four relative run widths for
 * each of the ten digits, on the same scale SymbolDecoder normalizes groups to, and the decoder
 * also compares each group against each row read backwards. ruleSetA and ruleSetB map a recorded
 * parity-bit pattern to a leading digit through the position where it is found. parityTables
 * arranges the two pattern arrays into ten fixed five-entry sequences.
 */
package unnamed;

public abstract class SymbolTables {

    /**
     * Every row sums to 2046 or 2047, close to 2048, and its values are near multiples of 292
     * (about 2048 / 7), so a group's scaled runs can be compared to it directly.
     */
    public static final int[][] digitWidths = {
            {877, 585, 292, 292},
            {585, 585, 585, 292},
            {585, 292, 585, 585},
            {292, 1170, 292, 292},
            {292, 292, 877, 585},
            {292, 585, 877, 292},
            {292, 292, 292, 1170},
            {292, 877, 292, 585},
            {292, 585, 292, 877},
            {877, 292, 292, 585}
    };

    public static final int[] oddPatterns = {
            0x0D, 0x19, 0x13, 0x3D, 0x23, 0x31, 0x2F, 0x3B, 0x37, 0x0B
    };

    public static final int[] evenPatterns = {
            0x27, 0x33, 0x1B, 0x21, 0x1D, 0x39, 0x05, 0x11, 0x09, 0x17
    };

    /**
     * Ten rows of five references each to oddPatterns or evenPatterns; rows share those two arrays
     * rather than holding copies.
     */
    public static final int[][][] parityTables = {
            {
                oddPatterns,
                oddPatterns,
                oddPatterns,
                oddPatterns,
                oddPatterns
            },
            {
                oddPatterns,
                evenPatterns,
                oddPatterns,
                evenPatterns,
                evenPatterns
            },
            {
                oddPatterns,
                evenPatterns,
                evenPatterns,
                oddPatterns,
                evenPatterns
            },
            {
                oddPatterns,
                evenPatterns,
                evenPatterns,
                evenPatterns,
                oddPatterns
            },
            {
                evenPatterns,
                oddPatterns,
                oddPatterns,
                evenPatterns,
                evenPatterns
            },
            {
                evenPatterns,
                evenPatterns,
                oddPatterns,
                oddPatterns,
                evenPatterns
            },
            {
                evenPatterns,
                evenPatterns,
                evenPatterns,
                oddPatterns,
                oddPatterns
            },
            {
                evenPatterns,
                oddPatterns,
                evenPatterns,
                oddPatterns,
                evenPatterns
            },
            {
                evenPatterns,
                oddPatterns,
                evenPatterns,
                evenPatterns,
                oddPatterns
            },
            {
                evenPatterns,
                evenPatterns,
                oddPatterns,
                evenPatterns,
                oddPatterns
            }
    };

    /**
     * Searched by value, and the matching index is the leading digit: a read with no parity bits
     * set matches entry 0 and yields digit 0.
     */
    public static final int[] ruleSetA = {
            0x00, 0x0B, 0x0D, 0x0E, 0x13, 0x19, 0x1C, 0x15, 0x16, 0x1A
    };

    /**
     * Used instead of ruleSetA when the symbol was read reversed.
     */
    public static final int[] ruleSetB = {
            0x00, 0x34, 0x2C, 0x1C, 0x32, 0x26, 0x0E, 0x2A, 0x1A, 0x16
    };

    public static final int[] rightPatterns = {
            0x72, 0x66, 0x6C, 0x42, 0x5C, 0x4E, 0x50, 0x44, 0x48, 0x74
    };
    int checkDigit;
}
