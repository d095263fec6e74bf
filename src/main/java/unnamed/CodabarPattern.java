package unnamed;

/**
 * Creates the bit pattern of a Code 128 bar code.
 */
public final class CodabarPattern {
	/**
	 * Module pattern of each symbol value 0 - 105, 11 bits each; a 1 bit is a bar module, a 0 bit a space module.
	 */
	private static int[] patterns = {
		0x6cc, 0x66c, 0x666, 0x498, 0x48c, 0x44c, 0x4c8, 0x4c4, 0x464, 0x648, // 0 - 9
		0x644, 0x624, 0x59c, 0x4dc, 0x4ce, 0x5cc, 0x4ec, 0x4e6, 0x672, 0x65c, // 10 - 19
		0x64e, 0x6e4, 0x674, 0x76e, 0x74c, 0x72c, 0x726, 0x764, 0x734, 0x732, // 20 - 29
		0x6d8, 0x6c6, 0x636, 0x518, 0x458, 0x446, 0x588, 0x468, 0x462, 0x688, // 30 - 39
		0x628, 0x622, 0x5b8, 0x58e, 0x46e, 0x5d8, 0x5c6, 0x476, 0x776, 0x68e, // 40 - 49
		0x62e, 0x6e8, 0x6e2, 0x6ee, 0x758, 0x746, 0x716, 0x768, 0x762, 0x71a, // 50 - 59
		0x77a, 0x642, 0x78a, 0x530, 0x50c, 0x4b0, 0x486, 0x42c, 0x426, 0x590, // 60 - 69
		0x584, 0x4d0, 0x4c2, 0x434, 0x432, 0x612, 0x650, 0x7ba, 0x614, 0x47a, // 70 - 79
		0x53c, 0x4bc, 0x49e, 0x5e4, 0x4f4, 0x4f2, 0x7a4, 0x794, 0x792, 0x6de, // 80 - 89
		0x6f6, 0x7b6, 0x578, 0x51e, 0x45e, 0x5e8, 0x5e2, 0x7a8, 0x7a2, 0x5de, // 90 - 99
		0x5ee, 0x75e, 0x7ae, 0x684, 0x690, 0x69c                              // 100 - 105
	};

	/**
	 * Encodes the data; start 103, 104 or 105 uses code set A, B or C only, 106 chooses the sets
	 * from the data and keeps runs of digits in set C.
	 * @throws EncodeException if the code set in use cannot hold a character.
	 */
	public final BitArray encode(byte[] data, int start) throws EncodeException {
		// Worst case: the start value, then a set switch and a value for every character, then the
		// check.
		int[] values = new int[2 * data.length + 2];
		int n = 0;
		// With 106 the first data's set becomes the start value, and 106 itself is never written.
		// Passing 105 as the current set lets the symbol start in C with only 2 digits.
		int set = (start == 106) ? setAt(data, 0, 105) : start;
		values[n++] = set;
		for(int i = 0; i < data.length; ) {
			if(start == 106) {
				int next = setAt(data, i, set);
				if(next != set) {
					// Code A, Code B and Code C have the same values in every set.
					values[n++] = (next == 103) ? 101 : (next == 104) ? 100 : 99;
					set = next;
				}
			}
			int ch = data[i] & 0xff;
			if(set == 105) {
				// Set C takes digit pairs, so a lone digit or any other character fails here; with
				// start 105 an odd digit count cannot be encoded.
				if(digitRun(data, i) < 2) {
					throw new EncodeException(EncodeException.invalidCharMessage((char) ch));
				}
				// Two digits make one value: "42" gives 42.
				values[n++] = (ch - '0') * 10 + (data[i + 1] - '0');
				i += 2;
			} else {
				// Set A holds ASCII 0 - 95 (controls at 64 - 95), set B ASCII 32 - 127.
				int v = (set == 103 && ch < 32) ? ch + 64 : ch - 32;
				if(v < 0 || ch > ((set == 103) ? 95 : 127)) {
					throw new EncodeException(EncodeException.invalidCharMessage((char) ch));
				}
				values[n++] = v;
				i++;
			}
		}
		// Modulo 103 check: the start value plus each symbol value times its position.
		int sum = values[0];
		for(int j = 1; j < n; j++) {
			sum += j * values[j];
		}
		values[n++] = sum % 103;

		BitArray result = new BitArray();
		for(int j = 0; j < n; j++) {
			result.appendBits(patterns[values[j]], 11);
		}
		// Stop pattern with its final bar, 13 modules.
		result.appendBits(0x18eb, 13);
		return result;
	}

	/**
	 * The code set for the data at i: C for an even run of 4 or more digits (2 once in C), else A for
	 * a control character, B for lower case, otherwise the set in use (B after C).
	 */
	private static int setAt(byte[] data, int i, int set) {
		int run = digitRun(data, i);
		// Outside C an odd run enters C one digit late: a run of 5 sends its first digit in A or B
		// and the other 4 in C.
		if((set == 105) ? run >= 2 : (run >= 4 && (run & 1) == 0)) {
			return 105;
		}
		// Past the end counts as a space. With empty data and start 106, setAt(data, 0, 105)
		// yields 104, so the symbol starts in B.
		int ch = (i < data.length) ? data[i] & 0xff : 32;
		if(ch < 32) {
			return 103;
		}
		if(ch >= 96) {
			return 104;
		}
		return (set == 105) ? 104 : set;
	}

	private static int digitRun(byte[] data, int i) {
		int run = 0;
		while(i + run < data.length && data[i + run] >= '0' && data[i + run] <= '9') {
			run++;
		}
		return run;
	}
}
