/*
 * Reed-Solomon over the prime field GF(929): arithmetic is modulo 929, with exponent and log
 * tables for 3. errorCodewords builds a generator with roots 3^1..3^k and divides the data by it
 * to produce k check codewords. correctErrors works in place on a codeword array: it computes
 * syndromes, runs Berlekamp-Massey with optional erasures, does a Chien search and applies
 * Forney's formula, then returns the number of error locations. Since the characteristic is not 2,
 * signs matter: negatives are written as 929 − v, and odd locator terms carry a flipped sign.
 */
package unnamed;

public final class ReedSolomon {
    private static int[] expTable = new int[929];
    private static int[] logTable  = new int[929];
    
    // exponent and logarithm tables of GF(929) with generator 3
    static {
        int value = 1;
        // Real exponents run from 0 to 927, so 928 marks the log of zero. expTable[928] = 1
        // matches 3^928 ≡ 1 mod 929.
        logTable[0] = 928;
        expTable[928] = 1;

        for (int i = 0; i < 928; ++i) {
           expTable[i] = value;
           logTable[value] = i;
           value = value * 3 % 929;
        }
    }
    
    public static short[] errorCodewords(short[] data, int dataLength, int eccCount) {
        short[] ecc = new short[eccCount];
        int[] generator = new int[eccCount];
        int root = 1;
        // From here on, eccCount is the index of the last coefficient, not the count.
        eccCount--;

        // builds the generator polynomial from the roots 3^1 .. 3^eccCount
        for (int i = eccCount; i >= 0; --i) {
           // The roots go 3, 9, 27, and so on; each factor enters as (x − root).
           root = root % 929 * 3;
           generator[i] = 1;

           for (int j = i; j < eccCount; ++j) {
              // Java's % keeps the sign of the dividend, so coefficients stay negative within
              // (−929, 929) until the final normalisation. With one check word the generator is
              // [−3], that is x − 3.
              generator[j] = (generator[j + 1] + -root * generator[j]) % 929;
           }

           generator[eccCount] = -root * generator[eccCount] % 929;
        }

        int lastCoefficient = generator[eccCount];

        for (int i = 0; i < dataLength; ++i) {
           // Negated feedback: the data word plus the top register cell.
           int factor = -((data[i] + ecc[0]) % 929);

           for (int j = 0; j < eccCount; ++j) {
        	   ecc[j] = (short)((ecc[j + 1] + factor * generator[j]) % 929);
           }

           ecc[eccCount] = (short)(factor * lastCoefficient % 929);
        }

        // (929 − e) % 929 negates e and also maps negatives into 0..928: −5 becomes 5 and 0 stays
        // 0. For one data word 5 with one check word the result is 914, and 5·3 + 914 = 929 ≡ 0.
        for (int i = 0; i <= eccCount; ++i) {
           ecc[i] = (short)((929 - ecc[i]) % 929);
        }

        return ecc;
     }
    
    public static int correctErrors(int[] codewords, int length, int[] erasures, int erasureCount, int eccCount) {
        int[] syndromes = new int[eccCount + 1];

        // Syndrome j sums each nonzero codeword times 3^(i·j), with i = 1 at the last codeword;
        // that is 3^j times the word evaluated at 3^j. Zero codewords have no log and are skipped.
        for (int i = 1; i <= length; ++i) {
           int value;
           if ((value = codewords[length - i]) != 0) {
              int j = 1;

              for (int power = logTable[value] + i; j <= eccCount; power += i) {
                 syndromes[j] = (syndromes[j] + antilog(power)) % 929;
                 ++j;
              }
           }
        }

        boolean hasErrors = false;

        // Converts syndromes to logs, with 928 for zero; any nonzero syndrome means errors.
        for (int i = 1; i <= eccCount; ++i) {
           if (syndromes[i] == 0) {
              syndromes[i] = 928;
           } else {
              syndromes[i] = logTable[syndromes[i]];
              hasErrors = true;
           }
        }

        if (!hasErrors) {
           return 0;
        }

        int degree = erasureCount;
        int[] locator = new int[eccCount + 1];
        locator[0] = 1;
        if (erasureCount > 0) {
           // Each erasure uses one check word, so more erasures than check words throws.
           if (erasureCount > eccCount) {
              throw new IllegalArgumentException("Too many erasures");
           }

           // Codeword index e gets X = 3^(length − e), so erasures are plain indexes into
           // codewords.
           locator[1] = antilog(length - erasures[0]);

           for (int i = 1; i < erasureCount; ++i) {
              // Multiplies in (1 + X·x) from the highest term down, so locator[j − 1] is still the
              // old value when read.
              for (int j = i + 1; j > 0; --j) {
                 int log;
                 if ((log = logTable[locator[j - 1]]) != 928) {
                    locator[j] = (locator[j] + antilog(length - erasures[i] + log)) % 929;
                 }
              }
           }
        }

        int step = erasureCount;
        int[] previous = new int[eccCount + 1];
        int[] next = new int[eccCount + 1];

        for (int i = 0; i <= eccCount; ++i) {
           previous[i] = logTable[locator[i]];
        }

        // Berlekamp-Massey iteration for the error locator polynomial
        while (++step <= eccCount) {
           int discrepancy = 0;

           for (int j = 0; j < step; ++j) {
              // Syndromes are indexed from 1 here, so step − j runs from step down to 1.
              if (locator[j] != 0 && syndromes[step - j] != 928) {
                 int term = antilog(logTable[locator[j]] + syndromes[step - j]);
                 if ((j & 1) == 0) {
                    term = 929 - term;
                 }
                 discrepancy = (discrepancy + term) % 929;
              }
           }

           if (discrepancy == 0) {
              // With zero discrepancy the correction polynomial is only shifted one place, that
              // is, multiplied by x; the locator keeps odd terms negated, so the shift negates.
              System.arraycopy(previous, 0, previous, 1, eccCount);
              previous[0] = 928;
              negate(previous, eccCount);
              continue;
           }

           int discrepancyLog = logTable[discrepancy];
           next[0] = locator[0];

           for (int j = 0; j < eccCount; ++j) {
              if (previous[j] != 928) {
                 next[j + 1] = (locator[j + 1] + antilog(discrepancyLog + previous[j])) % 929;
              } else {
                 next[j + 1] = locator[j + 1];
              }
           }

           // degree holds the Berlekamp-Massey locator length until the loop ends.
           if (degree << 1 < step + erasureCount) {
              // Without erasures, step 1 starts with degree 0, and 0 < 1 raises degree to 1.
              degree = step + erasureCount - degree;
              for (int j = 0; j <= eccCount; ++j) {
                 if (locator[j] == 0) {
                    previous[j] = 928;
                 } else {
                    // Divides by the discrepancy in log form: subtracting discrepancyLog mod 928
                    // is written as + 928 − discrepancyLog. For example, log 5 over log 7 gives
                    // 926.
                    previous[j] = (logTable[locator[j]] + 929 - 1 - discrepancyLog) % 928;
                 }
              }
           } else {
              System.arraycopy(previous, 0, previous, 1, eccCount);
              previous[0] = 928;
              negate(previous, eccCount);
           }

           System.arraycopy(next, 0, locator, 0, eccCount + 1);
        }

        // Recomputes degree as the highest nonzero locator index and turns the locator into logs.
        for (int i = 0; i <= eccCount; ++i) {
           if (locator[i] != 0) {
              degree = i;
           }

           locator[i] = logTable[locator[i]];
        }

        int rootCount = 0;
        int[] roots = new int[eccCount + 1];
        int[] locations = new int[eccCount + 1];
        int[] terms = new int[eccCount + 1];
        System.arraycopy(locator, 1, terms, 1, eccCount);

        // Chien search for the roots of the locator polynomial
        for (int candidate = 1; candidate <= 929 && rootCount != degree; ++candidate) {
           int sum = 1;

           for (int j = degree; j > 0; --j) {
              if (terms[j] != 928) {
                 terms[j] = (terms[j] + j) % 928;
                 int term = expTable[terms[j]];
                 // For degree 1 the test 1 − term = 0 is done directly: a term equal to 1 marks a
                 // root.
                 if (degree != 1) {
                    if ((j & 1) == 1) {
                       term = 929 - term;
                    }
                    sum = (sum + term) % 929;
                 } else if ((sum = term % 929) == 1) {
                    sum = 0;
                 }
              }
           }

           if (sum == 0) {
              roots[rootCount] = candidate;
              // Root 3^candidate gives X = 3^(928 − candidate), which is the exponent of codeword
              // index length − location.
              locations[rootCount] = 928 - candidate;
              // The post-increment compares the old count, so the loop breaks before rootCount
              // could pass eccCount + 1, the array size.
              if (rootCount++ >= eccCount) {
                 break;
              }
           }
        }

        // A locator without degree distinct roots does not describe a correctable error pattern.
        if (degree != rootCount) {
           throw new IllegalArgumentException("Uncorrectable errors found");
        }

        int evaluatorDegree = 0;
        int[] evaluator = new int[eccCount + 1];

        // The evaluator is built term by term from syndromes and locator logs. evaluatorDegree
        // records the highest nonzero term.
        for (int i = 0; i < eccCount; ++i) {
           int sum = 0;

           for (int j = degree < i ? degree : i; j >= 0; --j) {
              if (syndromes[i + 1 - j] != 928 && locator[j] != 928) {
                 int term = antilog(locator[j] + syndromes[i + 1 - j]);
                 if ((j & 1) == 1) {
                    term = 929 - term;
                 }
                 sum = (sum + term) % 929;
              }
           }

           if (sum != 0) {
              evaluatorDegree = i;
           }

           evaluator[i] = logTable[sum];
        }

        // The top evaluator entry is marked as zero.
        evaluator[eccCount] = 928;

        // Forney algorithm for the error values
        for (int i = rootCount - 1; i >= 0; --i) {
           int numerator = 0;
           int denominator = 1;

           for (int j = evaluatorDegree; j >= 0; --j) {
              if (evaluator[j] != 928) {
                 numerator = (numerator + antilog(evaluator[j] + roots[i] * (j + 1))) % 929;
              }
           }

           for (int j = 0; j < rootCount; ++j) {
              if (j != i) {
                 // Multiplies in (1 − 3^(roots[i] − roots[j])): (930 − a) % 929 equals 1 − a mod
                 // 929.
                 denominator = antilog(logTable[denominator] + logTable[(930 - antilog(928 - roots[j] + roots[i])) % 929]);
              }
           }

           // Only locations from 1 to length are inside the array. The correction subtracts
           // numerator/denominator, and + 929 keeps the result nonnegative.
           if (numerator != 0 && locations[i] > 0 && locations[i] <= length) {
              int position = length - locations[i];
              codewords[position] = (codewords[position] + 929 - antilog(logTable[numerator] + 929 - 1 - logTable[denominator]) % 929) % 929;
           }
        }

        return rootCount;
     }
    
    /**
     * Reduces the exponent mod 928 so any sum of logs indexes the table. The zero marker 928 would
     * map to 3^0 = 1, so it must be filtered out before calling.
     */
    private static int antilog(int value) {
        return expTable[value % 928];
     }

    /**
     * Negates the polynomial given as logs from index 1 on (928 marks a zero term): 3^464 = -1.
     */
    private static void negate(int[] logs, int last) {
        for (int j = 1; j <= last; ++j) {
            if (logs[j] != 928) {
                logs[j] = (logs[j] + 464) % 928;
            }
        }
    }
}
