/*
 * Decodes a one-dimensional barcode made of digit groups by scanning every row of a binarized
 * image. Each row becomes run lengths, and a window of patternLength runs sliding two runs at a
 * time is screened by module width, quiet-zone size and guard-run similarity. Then its four-run
 * groups are matched against SymbolTables.digitWidths. Digits are written forwards or backwards
 * depending on the first group's orientation, an optional leading digit is derived from parity
 * bits, and the weighted check digit must match. Accepted strings are tallied in a linked list,
 * and decode returns the most frequent one only if it was read often enough.
 */
package unnamed;

public abstract class SymbolDecoder extends TimedBinarizer {

    private final DecodeParams config;
    /**
     * Head of a linked list of distinct decoded strings, cleared at the start of every decode.
     */
    private Candidate candidates;
    /**
     * Running sum of the current window's runs, carried from one window to the next within a row.
     */
    private int moduleSum;

    SymbolDecoder(DecodeParams config) {
        this.config = config;
    }

    public final byte[] decode(Encoder source) throws EncodeException {
        // One slot per digit, reused across every window of every row.
        int[] sequence = new int[this.config.digitCount];
        candidates = null;

        ScaledBitMatrix matrix = binarize(source);
        matrix.getWidth();
        int rowCount = matrix.getHeight();

        for (int row = 0; row < rowCount; ++row) {

            // lengths of the alternating light and dark runs in this row
            int[] runs = matrix.getRunLengths(row, false);
            int limit = runs.length - config.patternLength;
            // The first tested window begins at run 2 when pixel 0 is dark and at run 1 otherwise;
            // stepping by two keeps the same parity.
            int p = matrix.isDark(0, row) ? 0 : -1;

            runLoop:
            while ((p += 2) < limit) {


                // sum of the runs in the pattern window, updated incrementally
                if (p <= 2) {
                    // The first window (p is 1 or 2) sums all its runs; later windows drop the two
                    // runs before p and add the two at the end, because the window moved by two.
                    moduleSum = 0;
                    for (int i = config.patternLength, offset = p; --i >= 0; offset += 1) {
                        moduleSum += runs[offset];
                    }
                } else {
                    moduleSum += runs[p + config.patternLength - 2];
                    moduleSum += runs[p + config.patternLength - 1];
                    moduleSum -= runs[p - 2];
                    moduleSum -= runs[p - 1];
                }
                // Accepted run widths lie in [average - average/2, 6*average], for example 5 to 60
                // when the average is 10.
                final int average = moduleSum / config.averageDivisor;
                int minimum = average - (average >> 1);
                int maximum = average * 6;

                boolean finder = true;
                for (int i = config.patternLength, offset = p; --i >= 0; offset += 1) {
                    if (runs[offset] < minimum || runs[offset] > maximum) {
                        finder = false;
                        break;
                    }
                }
                if (finder) {
                    // r0 is the run just before the window and must exceed four averages (40 when
                    // the average is 10). r1 to r3 are the window's first three runs, and each
                    // neighbouring pair may differ by at most half an average.
                    final int q = p - 2;
                    int r0 = runs[q + 1];
                    int r1 = runs[q + 2];
                    int r2 = runs[q + 3];
                    int r3 = runs[q + 4];
                    finder = (r0 > (average << 2))
                            && ((r1 - r2) <= (average >> 1))
                            && ((r2 - r1) <= (average >> 1))
                            && ((r2 - r3) <= (average >> 1))
                            && ((r3 - r2) <= (average >> 1));
                }
                if (finder == false) {
                    // doesn't have the correct average module width
                    continue runLoop;
                }

                int parityBits = 0; // orientation bits of the digits
                int pos = config.fixedStart ? 0 : -1; // sequence pointer
                boolean reversed = false, mixedParity = true; // reversed: digits are read in reverse

                int r0, r1, r2, r3;
                // Digit groups are four runs each, starting three runs into the window and
                // stopping three runs before its end.
                for (int b = p + 3, e = p + config.patternLength - 3; b < e; ) {
                    r0 = runs[b++];
                    r1 = runs[b++];
                    r2 = runs[b++];
                    r3 = runs[b++];
                    final int s = r0 + r1 + r2 + r3;
                    // Scales the four runs so they sum to about 2048 (1 << 11), the scale of
                    // digitWidths; runs 6, 4, 2, 2 (sum 14) become 877, 585, 292, 292, which is
                    // row 0.
                    r0 = (r0 << 11) / s;
                    r1 = (r1 << 11) / s;
                    r2 = (r2 << 11) / s;
                    r3 = (r3 << 11) / s;

                    // Finds the best digit by the sum of absolute differences. A t below 10 means
                    // the widths matched in table order; t of 10 or more means they matched
                    // reversed.
                    int t = 0, err = Integer.MAX_VALUE;
                    for (int l = 0; l < 10; ++l) {
                        int[] widths = SymbolTables.digitWidths[l];
                        int w;

                        // Forward order is skipped only once the read is known to be reversed with
                        // mixed parity off. Reversed order is tried only while reversed or mixed
                        // parity is on.
                        if (!(reversed && !mixedParity)) {
                            if ((w = (r0 > widths[0] ? (r0 - widths[0]) : (widths[0] - r0))
                                    + (r1 > widths[1] ? (r1 - widths[1]) : (widths[1] - r1))
                                    + (r2 > widths[2] ? (r2 - widths[2]) : (widths[2] - r2))
                                    + (r3 > widths[3] ? (r3 - widths[3]) : (widths[3] - r3))) < err) {
                                err = w;
                                t = l;
                            }
                        }
                        if (reversed || (mixedParity)) {
                            if ((w = (r0 > widths[3] ? (r0 - widths[3]) : (widths[3] - r0))
                                    + (r1 > widths[2] ? (r1 - widths[2]) : (widths[2] - r1))
                                    + (r2 > widths[1] ? (r2 - widths[1]) : (widths[1] - r2))
                                    + (r3 > widths[0] ? (r3 - widths[0]) : (widths[0] - r3))) < err) {
                                err = w;
                                t = l + 10;
                            }
                        }
                    }
                    // first group of the symbol
                    if (b == p + 7) {
                        // b equals p+7 right after the first group. A reversed match there fixes
                        // the whole read as reversed, filling sequence from its last slot down,
                        // and turns mixed parity off until the middle guard. A forward first group
                        // keeps mixed parity only in mirrorMode.
                        if (t >= 10) {
                            reversed = true;
                            pos = config.digitCount;
                            mixedParity = false;

                        } else if (!config.mirrorMode) {
                            mixedParity = false;
                        }
                    }
                    // Each group read with mixed parity on shifts in one bit, set when its
                    // orientation differs from the read direction; forward groups matched forward,
                    // reversed, reversed give 011.
                    if (mixedParity) {
                        parityBits <<= 1;
                        if ((t >= 10) ^ reversed) {
                            parityBits |= 1;
                        }
                    }
                    if (t >= 10) {
                        t -= 10;
                    }
                    // Forward reads fill from index 0, or from 1 when fixedStart leaves slot 0 for
                    // the derived digit; reversed reads fill from digitCount-1 downwards.
                    if (reversed) {
                        sequence[--pos] = t;
                    } else {
                        sequence[++pos] = t;
                    }
                    // skip the middle guard
                    if (b == p + 4 + config.gapOffset) {
                        // Skips the five middle-guard runs. In mirrorMode this flips mixed parity,
                        // so exactly one half of the symbol records parity bits.
                        b += 5;
                        if (config.mirrorMode) {
                            mixedParity = !mixedParity;
                        }
                    }
                }
                boolean ok = true;

                if (config.fixedStart) {
                    // The parity pattern is looked up in ruleSetA for forward reads and in
                    // ruleSetB for reversed ones. Its index becomes the leading digit, and no
                    // match rejects the window.
                    int[] rulesets = reversed ? SymbolTables.ruleSetB : SymbolTables.ruleSetA;
                    int index = 0;
                    boolean found = false;
                    for (; index < rulesets.length; ++index) {
                        if (parityBits == rulesets[index]) {
                            found = true;
                            break;
                        }
                    }
                    if (found == false) {
                        sequence[0] = -1;
                        ok = false;
                    } else {
                        sequence[0] = index;
                    }
                }
                if (ok) {
                    // check digit
                    int parity = sequence.length - 1 & 1;
                    // Indices with the last index's parity go to oddSum (weight 1) and the others
                    // to evenSum (weight 3). For 9,6,3,8,5,2,7: 3*(9+3+5+7) + (6+8+2) = 88, and 10
                    // - 8 = 2, so the check digit must be 2.
                    int oddSum = 0, evenSum = 0;
                    int n = 0;
                    verify:
                    for (; ; ++n) {
                        final int digit = sequence[n];
                        // A negative slot is the marker for an unmatched leading digit.
                        if (digit < 0) {
                            ok = false;
                            break verify;
                        } else if (n == sequence.length - 1) {
                            int i = 10 - (oddSum + evenSum + (evenSum << 1)) % 10;
                            // A remainder of 0 gives 10, which stands for check digit 0.
                            if (i == 10) {
                                i = 0;
                            }
                            ok = (digit == i);
                            break verify;
                        }
                        if ((n & 1) == parity) {
                            oddSum += digit;
                        } else {
                            evenSum += digit;
                        }
                    }
                }
                if (ok == false) {
                    continue runLoop;
                }
                int n, length = sequence.length;
                StringBuffer stringBuffer = new StringBuffer(length);
                for (n = 0; n < length; ++n) {
                    stringBuffer.append(sequence[n]);
                }
                // Only windows that pass every check are tallied.
                findOrAddCandidate(stringBuffer.toString());
            }
        }
        Candidate candidate = mostCommon();
        // A new Candidate starts at count 0, so count 8 means at least nine identical reads across
        // rows and windows.
        if (candidate == null || candidate.count < 8) {
            throw new EncodeException("Can't decode");
        }
        return candidate.text.getBytes();
    }

    /**
     * Linear search of the list: a repeat increments its entry, and a new string is appended at
     * the tail with count 0.
     */
    private Candidate findOrAddCandidate(final String decoded) {

        if (candidates == null) {
            candidates = new Candidate(decoded);
            return candidates;
        }

        for (Candidate candidate = candidates; ; ) {
            if (decoded.equals(candidate.text)) {
                candidate.count++;
                return candidate;
            } else if (candidate.next == null) {
                candidate.next = new Candidate(decoded);
                return candidate.next;
            } else {
                candidate = candidate.next;
            }
        }
    }

    /**
     * The strict comparison keeps the earliest-added candidate on ties; returns null when nothing
     * was tallied.
     */
    private Candidate mostCommon() {
        Candidate best = null;
        Candidate candidate = candidates;
        for (; candidate != null; candidate = candidate.next) {
            if (best == null || candidate.count > best.count) {
                best = candidate;
            }
        }
        return best;
    }


    public final class Candidate {
        int count;
        Candidate next;
        String text;

        Candidate(final String decoded) {
            this.text = decoded;
        }
    }

    /**
     * digitCount sizes sequence, patternLength is the window width in runs, averageDivisor turns
     * the window sum into the average width, gapOffset places the middle guard, fixedStart
     * reserves slot 0 for the parity-derived digit, and mirrorMode turns on parity tracking.
     */
    static class DecodeParams {
        int digitCount;
        int patternLength;
        int averageDivisor;
        int gapOffset;
        boolean fixedStart;
        boolean mirrorMode;
    }
}
