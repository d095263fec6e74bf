package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Reads characters between two guard patterns along several parallel scan lines and returns the
 * result seen most often.
 */
public final class Rss14Reader extends TimedBinarizer {

	/**
	 * Width ratios of the left guard pattern.
	 */
	private static short[] leftGuard = { 1, 3, 1, 1, 3, 1, 3, 1, 1 };

	/**
	 * Width ratios of the right guard pattern.
	 */
	private static short[] rightGuard = { 1, 3, 1, 1, 3, 1, 3, 1, 1 };

	/**
	 * Sorted width patterns of the characters, as built in {@link #decodeRow(LineWalker, OutputStream)}.
	 */
	private static int[] codeKeys = { 4682, 4690, 4754, 4790, 4822, 4950, 4954, 4970, 5266, 5302, 5334, 5338, 5430, 5478, 5526,
			5530, 5542, 5554, 5718, 5722, 5738, 5782, 5786, 5798, 5810, 5834, 5842, 6486, 6490, 6506, 6570, 6742, 6746,
			6762, 6806, 6810, 6822, 6834, 6858, 6866, 6954, 6986, 6994 };

	/**
	 * Characters belonging to the entries of {@link #codeKeys}.
	 */
	private static byte[] codeValues = { 0x24, 0x2f, 0x2b, 0x2d, 0x58, 0x56, 0x20, 0x5a, 0x25, 0x37, 0x34, 0x30, 0x47, 0x51, 0x44, 0x4a, 0x4e,
			0x54, 0x32, 0x39, 0x36, 0x42, 0x49, 0x4c, 0x53, 0x46, 0x50, 0x55, 0x2e, 0x59, 0x57, 0x31, 0x38, 0x35, 0x41, 0x48, 0x4b, 0x52, 0x45,
			0x4f, 0x33, 0x43, 0x4d };

	/**
	 * Step between the angles of the scan lines, in entries of {@link #angleTable}.
	 */
	private static int scanStep = 2;

	/**
	 * About 2048 times the tangent of i/2 degrees at index i; the last entry stands for infinity.
	 */
	private static int[] angleTable = { 0, 17, 35, 53, 71, 89, 107, 125, 143, 161, 179, 197, 215, 233, 251, 269, 287, 306, 324,
			342, 361, 379, 398, 416, 435, 454, 472, 491, 510, 529, 548, 567, 587, 606, 626, 645, 665, 685, 705, 725,
			745, 765, 786, 806, 827, 848, 869, 890, 911, 933, 954, 976, 998, 1021, 1043, 1066, 1088, 1111, 1135, 1158,
			1182, 1206, 1230, 1255, 1279, 1304, 1329, 1355, 1381, 1407, 1434, 1460, 1487, 1515, 1543, 1571, 1600, 1629,
			1658, 1688, 1718, 1749, 1780, 1811, 1844, 1876, 1909, 1943, 1977, 2012, 2047, 2084, 2120, 2158, 2196, 2234,
			2274, 2314, 2355, 2397, 2440, 2484, 2529, 2574, 2621, 2669, 2717, 2767, 2818, 2871, 2924, 2979, 3036, 3094,
			3153, 3214, 3277, 3342, 3408, 3476, 3547, 3619, 3694, 3771, 3851, 3934, 4019, 4107, 4199, 4293, 4391, 4493,
			4599, 4710, 4824, 4944, 5068, 5199, 5335, 5477, 5626, 5783, 5947, 6120, 6303, 6495, 6698, 6913, 7142, 7384,
			7643, 7919, 8214, 8530, 8870, 9237, 9635, 10066, 10536, 11050, 11614, 12238, 12930, 13703, 14572, 15556,
			16679, 17975, 19485, 21269, 23408, 26022, 29287, 33484, 39078, 46906, 58647, 78209, 117329, 234677, -1 };

	/** 
	 * Creates a new instance.
	 */
	public Rss14Reader() {
	}

	/**
	 * Tries to obtain a bytes from {@code source} and returns the result.
	 * 
	 * @param source
	 *            a bitmap to scan.
	 * @return a bytes found in {@code source}.
	 */
	public final byte[] decode(Encoder source) throws IOException, EncodeException {
		ScaledBitMatrix matrix;
		matrix = binarize(source);
		FinderCandidate region = null;
		byte[] decoded;
		ByteArrayOutputStream stream;
		CandidateCache cache;

		stream = new ByteArrayOutputStream();
		cache = new CandidateCache();
		try {
			// Loops until findRegion or another call throws; the catch below then returns the most
			// frequent candidate.
			do {
				// Find the next rows holding the left and right guards.
				region = findRegion(matrix, region);

				// Find the direction of the bars below the left guard.
				Point left, right;
				Point topmost;

				left = new Point(region.leftX, region.leftY);
				right = new Point(region.rightX, region.rightY);
				topmost = new Point();
				traceEdges(matrix, left, topmost);

				try {
					LineWalker walk;
					Point point, shifted;
					int i;

					walk = new LineWalker(left, topmost);
					point = new Point();
					shifted = new Point();
					// Step along the bars and scan parallel lines.
					for(i = 0; i < 10; ++i) {
						walk.step();
						walk.fillPoint(point);

						// Shift the right point by the same offset.
						shifted.x = right.x + (point.x - left.x);
						shifted.y = right.y + (point.y - left.y);

						// Decode along this line.
						if(decodeRow(new LineWalker(matrix, point, shifted), stream) && stream.size() > 0) {
							decoded = stream.toByteArray();

							// A result is accepted only after it has been read five times; each
							// success resets i, so up to ten more steps are taken.
							if(cache.getOrAdd(decoded).count >= 5) {
								return stream.toByteArray();
							}
							// Start over.
							i = 0;
						}

						// Clears any partial output from a failed row so it does not prefix the
						// next attempt.
						stream.reset();
					}
				} catch(EOFException ex) {
				}
			} while(true);
		} catch(Exception ex) {
			CandidateCache.Candidate candidate;

			// With no candidate at all, the original failure is rethrown.
			if((candidate = cache.mostFrequent()) == null) {
				throw ex;
			}

			return candidate.data;
		}
	}

	/**
	 * Decodes the characters along one line into {@code out}.
	 */
	private static boolean decodeRow(LineWalker w, OutputStream out) throws IOException {
		int index = 0;
		try {
			int[] runs;
			int key;
			int total, max, min, thin;
			boolean raised, lowered;
			int i;

			runs = new int[9];

			// Skip the first runs of the line.
			w.countRun(1);
			w.countRun(1);
			w.countRun(1);
			w.countRun(1);

			index = 0;
			total = 0;
			min = Integer.MAX_VALUE;
			max = 0;
			while(true) {
				// Read the nine runs of a character; the run read after them is the gap and is dropped.
				while(true) {
					int r;

					r = w.countRun(1);
					// The tenth run read here ends the character and is not stored; index keeps
					// its value, so the check fires again on the next pass.
					if(index >= 9) {
						break;
					}
					total += r;

					// Maintain max,min values.
					if(r < min) {
						min = r;
					}
					if(r > max) {
						max = r;
					}

					runs[index++] = r;
				}

				// We can quit here if the separation ratio is
				// greater than nine.
				if((max / min) > 9) {
					return false;
				}

				// The starting threshold lies just below the mean width; with three of nine
				// elements wide, this falls between the narrow and the wide widths.
				thin = total / 9 - 1;
				raised = false;
				lowered = false;

				// Move the threshold until exactly three elements are wide.
				while(true) {
					int fat;

					fat = 0;
					for(i = 0; i < 9; ++i) {
						if(runs[i] > thin) {
							++fat;
						}
					}

					// Too many wide elements: raise the threshold. Raising after having lowered
					// would cycle, so the row is rejected instead.
					if(fat > 3) {
						raised = true;
						if(lowered) {
							return false;
						}

						++thin;
						continue;
					}

					if((fat >= 3)) {
						key = 0;
						// Narrow elements add one bit and wide ones two; even indexes add 1 bits
						// and odd indexes add 0 bits, so the key spells out the modules.
						for(i = 0; i < 9; ++i) {
							if((runs[i] <= thin)) {
								key <<= 1;
								if((i & 1) == 0) {
									key |= 1;
								}
							} else {
								key <<= 2;
								if((i & 1) == 0) {
									key |= 3;
								}
							}
						}

						// Look it up in the table.
						if((index = Arrays.binarySearch(codeKeys, key << 1)) >= 0) {
							out.write(codeValues[index]);

							// Restart the sample.
							index = 0;
							total = 0;
							break;
						}

						// Exactly three wide elements that match no key make the row invalid.
						return false;
					}

					// Too few wide elements: lower the threshold, unless it has already been
					// raised.
					lowered = true;
					if(raised) {
						return false;
					}

					--thin;
				}
			}

		} catch(EOFException ex) {
		}

		// Reaching the end of the line between two characters counts as success.
		return index == 0;
	}

	/**
	 * Finds the positions of the left and right guard patterns, starting below the previous candidate.
	 */
	private static FinderCandidate findRegion(ScaledBitMatrix matrix, FinderCandidate previous) throws EncodeException {
		int r;
		int leftLength, rightLength;
		int startRow;
		int[] runs;
		int i, v, height;
		boolean left = false, right = false;
		int h, tolerance, scale;
		int end;

		height = matrix.getHeight();

		// Start from the beginning.
		if(previous == null) {
			previous = new FinderCandidate();
			startRow = 0;
		} else {
			// The next search starts 10 rows below the higher of the two guards already found.
			startRow = previous.leftY;
			if(previous.rightY < previous.leftY) {
				startRow = previous.rightY;
			}
			startRow += 10;
		}

		rightLength = rightGuard.length;
		leftLength = leftGuard.length;
		// Start from the given
		// offset, and carry on to the end of the matrix.
		for(r = startRow; r < height; ++r) {
			// Get a list of runs from this line.
			runs = matrix.getRunLengths(r, false);

			end = runs.length - rightLength;
			// Check only the runs at the offsets of dark runs.
			h = matrix.isDark(0, r) ? 0 : -1;

			while((h += 2) < end) {
				v = 0;
				for(i = 0; i < leftLength; ++i) {
					// Add up all the bars.
					v += runs[h + i];
				}

				// Ignore erroneous stuff.
				if(v < 15) {
					continue;
				}

				// Scale is the module width times 8; for example, v = 30 gives scale 16, and tolerance
				// is about half a module.
				scale = (v << 3) / 15;
				tolerance = 1 + (scale >> 1);

				// Check for left match first.
				if((!left) && matchesPattern(runs, h, leftGuard, scale, tolerance)
						&& (runs.length - h >= 30)
						&& ((runs[h - 1] << 3) > (5 * scale))) {

					// leftX is the middle of the run four runs before the guard ends.
					i = h + (leftLength + 1 - 4);
					previous.leftX = 0;
					previous.leftY = r;

					// Add up the widths.
					for(v = 0; v < i; ++v) {
						previous.leftX += runs[v];
					}

					// Add half of the next run.
					previous.leftX += (runs[i] >> 1);
					if(right) {
						return previous;
					}

					left = true;

					// Skip past the left guard.
					h = i + (leftLength + 1 - 2 + 4);
					continue;
				}

				// Now check the right side.
				if((!right) && matchesPattern(runs, h, rightGuard, scale, tolerance)
						&& (h > 30)
						&& ((runs[h - 1] << 3) < (5 * scale))
						&& ((runs[h + leftLength] << 3) > (5 * scale))) {

					previous.rightX = 0;
					previous.rightY = r;

					// Add up the widths.
					for(v = 0; v < h; ++v) {
						previous.rightX += runs[v];
					}

					if(left) {
						return previous;
					}

					right = true;
				}
			}

		}

		throw new EncodeException("Can't get region");
	}

	/**
	 * Checks whether the runs at {@code off} match the given ratios, scaled by {@code rscale}, within {@code tolerance}.
	 */
	private static boolean matchesPattern(int[] runs, int off, short[] ratios, int rscale, int tolerance) {
		int i;

		for(i = 0; i < ratios.length; ++i) {
			int v;

			// The run is also scaled by 8, so both sides use one-eighth module units.
			v = (ratios[i] * rscale) - (runs[off + i] << 3);
			if(v < 0) {
				v = -v;
			}

			if(v > tolerance) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Scans lines from {@code p} downwards at several angles and stores in {@code result} the walker's position
	 * after the longest run found.
	 */
	private static void traceEdges(ScaledBitMatrix matrix, Point p, Point result) {
		int rightX, leftX;
		int rightY, leftY;
		int longest = 0;

		boolean leftClamped = false, rightClamped = false;

		int startX, startY;
		int height, width;
		int ydiff;
		int i;

		width = matrix.getWidth();
		height = matrix.getHeight();

		startX = p.x;
		startY = p.y;
		// The search moves down from p; ydiff is the height left below it.
		leftY = rightY = height;
		leftX = rightX = 0;
		ydiff = height - startY;

		for(i = 0; i < 160; i += scanStep) {
			// Just a perpendicular.
			if(i == 0) {
				LineWalker walk;
				walk = new LineWalker(matrix, startX, startY, startX, height);
				try {
					int run;

					run = walk.countRun(2);

					if(run > longest) {
						longest = run;
						walk.fillPoint(result);
					}
				} catch(Exception cantFind) {
				}

				continue;
			}

			// The left going one.
			if(!leftClamped) {
				// angleTable values are 2048 times the tangent, so the shift by 11 scales back;
				// for example, i = 90 (45 degrees) at ydiff 100 gives an offset of (100 * 2047) >>
				// 11 = 99.
				leftX = startX - ((ydiff * angleTable[i]) >> 11);
				if(leftX < 0) {
					// Once the line would leave the left edge, it is clamped to x = 0 and its y
					// comes from the complementary angle.
					leftClamped = true;
					leftX = 0;
					leftY = startY + ((startX * angleTable[180 - i]) >> 11);
				}
			} else {
				leftY = startY + ((startX * angleTable[180 - i]) >> 11);
			}

			LineWalker walk;
			walk = new LineWalker(matrix, startX, startY, leftX, leftY);
			try {
				int run;

				run = walk.countRun(2);

				if(run > longest) {
					longest = run;
					walk.fillPoint(result);
				}
			} catch(Exception cantFind) {
			}

			// The right going one.
			if(!rightClamped) {
				rightX = startX + ((ydiff * angleTable[i]) >> 11);
				// The same clamping at the right edge uses width.
				if(rightX > width) {
					rightClamped = true;
					rightX = width;
					rightY = startY + (((width - startX) * angleTable[180 - i]) >> 11);
				}
			} else {
				rightY = startY + (((width - startX) * angleTable[180 - i]) >> 11);
			}

			final LineWalker rwalk;

			rwalk = new LineWalker(matrix, startX, startY, rightX, rightY);
			try {
				int run;

				run = rwalk.countRun(2);
				if(run > longest) {
					longest = run;
					rwalk.fillPoint(result);
				}
			} catch(Exception cantFind) {
			}

		}
	}

	/**
	 * Counts how often each decoded result was seen.
	 */
	public final static class CandidateCache {
		/**
		 * A singly linked list; lookup is linear and compares contents, not references.
		 */
		private Candidate head;

		/**
		 * Returns a new or already existing candidate for the given data.
		 */
		public final Candidate getOrAdd(byte[] data) {
			Candidate candidate;
			if((candidate = head) != null) {
				do {
					if(Arrays.equals(data, candidate.data)) {
						candidate.count++;
						return candidate;
					}
					if(candidate.next != null) {
						candidate = candidate.next;
						continue;
					}

					candidate.next = new Candidate(data);
					break;
				} while(true);

				// Only reached after the break, when candidate.next holds the new entry.
				return candidate.next;
			}

			return head = new Candidate(data);
		}

		/**
		 * Returns the candidate that appeared most or {@code null} if none have been added so far.
		 */
		public final Candidate mostFrequent() {
			Candidate best;

			best = null;
			for(Candidate candidate = head; candidate != null; candidate = candidate.next) {
				// The strict > keeps the earliest entry when counts are equal.
				if((best == null) || (candidate.count > best.count)) {
					best = candidate;
				}
			}

			return best;
		}

		/**
		 * An entry of the cache.
		 */
		public final static class Candidate {
			/**
			 * Successor.
			 */
			Candidate next;

			/**
			 * Data to be kept.
			 */
			byte[] data;

			/**
			 * Occurrence counter.
			 */
			int count;

			/**
			 * Constructor for the given initial data.
			 */
			Candidate(byte[] data) {
				// A new candidate starts with count 0, so the first repeat sets it to 1.
				this.data = data;
			}
		}
	}
}
