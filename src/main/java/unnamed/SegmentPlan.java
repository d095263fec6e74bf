package unnamed;

/**
 * Class that finds a low-cost (small output) set of
 * encodations for a given stream.
 * The problem is that sometimes you need to pick a more expensive
 * encodation because it is eventually cheaper.
 */
public final class SegmentPlan
{
	/**
		* Relative costs of changing between encodations.
		* The code is designed for this being a 6 x 6 array
		*/
        private static final int[][] costTable = {
		{    0,    1,    1,    1,    1,    2 },
		{    1,    0,    2,    2,    2,    3 },
		{    1,    2,    0,    2,    2,    3 },
		{    1,    2,    2,    0,    2,    3 },
		{    1,    2,    2,    2,    0,    3 },
		{    0,    1,    1,    1,    1,    0 }
	};
	private int totalCost;
	private int[] values = new int[0];
	private int[] modes;
	private int index = -1;
	
	SegmentPlan(byte[] input)
	{
		int inputLen = input.length;
		// Positions are filled from the last byte backwards, so every lookup of costInSymbols[i +
		// min] finds a finished row. A cost of 0 marks a mode that cannot start a run at i. Every
		// usable cost is at least 1, and its run in numSymbolsToEncode covers at least one byte.
		int[][] numSymbolsToEncode = new int[inputLen][6];
		int[][] costInSymbols = new int[inputLen][6];
		// First work out a matrix of costs (and the number of data to encode)
		// in different encodings.  The field [i][j] is the cost if you are currently at
		// the byte i and the current mode is j.
		for (int i = inputLen; i --> 0;)
		{
			int min;
			// First figure out ASCII encodation cost
			if (i + 1 < inputLen &&  isDigit(input[i]) && isDigit(input[i + 1]))
			{
				min = 2;
				costInSymbols[i][0] = 1;
			}
			else if ((input[i] & 0x80) != 0)
			{
				min = 1;
				costInSymbols[i][0] = 2;
			}
			else
			{
				min = 1;
				costInSymbols[i][0] = 1;
			}
			numSymbolsToEncode[i][0] =min;
			if (i + min < inputLen)
			{
				int cost = bestCost(costInSymbols[i + min], 0);
				if (cost < 0)
				{ // Better to keep this encodation here
					numSymbolsToEncode[i][0] += numSymbolsToEncode[i + min][0];
					cost = -cost;
				}
				costInSymbols[i][0] += cost;
			}
			for (int j = 1; j <= 3; j ++)
			{
				int n = 0; // Values left over after the last full triplet
				int s = 0; // Number of bytes into this encodation
				int extraSymbols = 0; // Codewords used so far
				if (j != 3)
				{
					do {
						byte b = input[i + s ++];
						if ((b & 0x80) != 0)
						{
							n += 2;
							b &= 0x7F;
						}
						if (b != ' ' && !isDigit(b) &&
							((j == 1 && (b < 'A' || b > 'Z')) ||
							(j == 2 && (b < 'a' || b > 'z'))))
							n ++;
						n ++;
						while (n >= 3)
						{
							n -= 3;
							extraSymbols += 2;
						}
					} while (n != 0 && (i + s) < inputLen);
					if (n == 2)
					{ // A trailing pair still fits into one triplet
						n = 0;
						extraSymbols += 2;
					}
				}
				else
				{ // X12
					do {
						byte b = input[i + s ++];
						if (b != '\r' && b != '*' && b != '>' && b != ' ' &&
							!isDigit(b) && (b < 'A' || b > 'Z'))
						{
							// n = 1 makes the n == 0 test below fail, so X12 keeps cost 0 and is
							// unusable at i.
							n = 1;
							break;
						}
						n ++;
						while (n >= 3)
						{
							n -= 3;
							extraSymbols += 2;
						}
					} while (n != 0 && (i + s) < inputLen);
				}
				// Ok we either ran out of data or we are done
				if (n == 0)
				{
					// Only a run ending on a triplet boundary is costed. For example, "ABC" in C40
					// gives three values, so s = 3 and extraSymbols = 2. A run that ends with one
					// value left over keeps cost 0.
					min = s; // And we ar done
					numSymbolsToEncode[i][j] = min;
					costInSymbols[i][j] = extraSymbols;
					if (i + min < inputLen)
					{
						int cost = bestCost(costInSymbols[i + min], j);
						if (cost < 0)
						{ // Better to keep this encodation here
							numSymbolsToEncode[i][j] += numSymbolsToEncode[i + min][j];
							cost = -cost;
						}
						costInSymbols[i][j] += cost;
					}
				}
			}
			{ // Special handling of EDIFACT. It only looks ahead four characters
				// before deciding what to do.
				int cost = 0;
				int numBytes = 0;
				int dataChange = 0;
				int j;
				// Only bytes 32 to 94 qualify. If the first byte is outside that range, cost and
				// numBytes stay 0 and EDIFACT is unusable at i. The end-of-input check breaks
				// before i + j can reach inputLen.
				for (j = 0; input[i + j] >= ' ' && input[i + j] <= '^'; j ++)
				{
					if ((i + j + 1) == inputLen)
					{
						if (cost <= (j < 3 ? j : 2))
						{
							cost = j + 2;
							if (cost > 3)
								cost = 3;
							numBytes = j + 1;
						}
						break;
					}
					int otherCost;
					int change = 0;
					if (j < 3)
					{ // This is the case where we need to look at the best cost
						// of encoding the next bytes
						int[] data = costInSymbols[i + j + 1];
						// For j < 3 the run must end, so only a switch into another mode is
						// priced, from the ASCII row and skipping EDIFACT (k == 4).
						int[] base = costTable[0]; // ASCII cost
						otherCost = data[0] + base[0];
						for (int k = 1; k < 6; k++)
						{
							if (k == 4)
								continue;
							int t2;
							if ((t2 = data[k]) != 0 && (t2 += base[k]) < otherCost)
								otherCost = t2;
						}
					}
					else
					{
						int edifactCost = bestCost(costInSymbols[i + j + 1], 4); // EDIFACT cost
						if (edifactCost < 0)
						{ // Keep going
							change = 1;
							edifactCost = -edifactCost;
						}
						otherCost = edifactCost;
					}
					// Codewords charged for the first j + 1 bytes: 2 for one byte, 3 for two to
					// four.
					int numBytesHere = j + 2;
					if (numBytesHere > 3)
						numBytesHere = 3;
					otherCost += numBytesHere;
					if (otherCost < cost || j == 0)
					{
						dataChange = change;
						cost = otherCost;
						numBytes = j + 1;
					}
					if (j == 3)
						break;
				}
				numSymbolsToEncode[i][4] = numBytes;
				costInSymbols[i][4] = cost;
				if (cost != 0 && dataChange != 0)
				{
					// Only the four-byte candidate can set dataChange, so i + 4 lies inside the
					// input and its EDIFACT run is chained on.
					numSymbolsToEncode[i][4] += numSymbolsToEncode [i + numBytes][4];
				}
			}
			{
				// Special handling of mode 5: one byte at a time.
				numSymbolsToEncode[i][5] = 1;
				costInSymbols[i][5] = 1;
				if (i + 1 < inputLen)
				{
					int[] data = costInSymbols[i + 1];
					int[] base = costTable[5];
					int otherCost = data[0] + base[0];
					int change = 0;
					for (int j = 1; j < 6; j++)
					{
						int cost;
						if ((cost = data[j]) != 0)
						{
							cost += base[j];
							// A cost of 249 in this mode counts as one more
							if (j == 5 && cost == 249)
								cost ++;
							if (cost < otherCost)
							{
								otherCost = cost;
								change = (j == 5) ? 1 : 0;
							}
						}
					}
					costInSymbols[i][5] += otherCost;
					if (change != 0)
					{ // Keep this encodation here
						numSymbolsToEncode[i][5] += numSymbolsToEncode[i + 1][5];
					}
				}
			}
		}
		// Done with the main problem of figuring out the encodation. Now I need convert
		// this to a list of blocks to encode.
		{
			IntList values = new IntList();
			IntList modes = new IntList();
			int encodingHere = 0;
			int i = 0; // Current position in the input
			int totalCost = 0;
			do {
				// Requires at least one input byte; with none, costInSymbols[0] does not exist.
				int[] s = costInSymbols[i];
				int bestChange = 0;
				int[] base = costTable[encodingHere];
				{ // First figure out if I should change from current encodation
					// Find best other alternative
					int change = s[0] + base[0];
					for (int j = 1; j < 6; j++)
					{
						int cost;
						if (s[j] != 0 &&
							(cost = s[j] + base[j]) < change)
						{
							bestChange = j;
							change = cost;
						}
					}
				}
				// Is it better to change encodations or keep encoding here?
				int nval = values.size();
				// The chosen mode has a nonzero cost, so its run covers at least one byte. The
				// runs tile the input, so i ends exactly at inputLen.
				int bytesHere = numSymbolsToEncode[i][bestChange];
				if (encodingHere == bestChange && nval > 0)
				{ // Keep going
					values.set(nval - 1, bytesHere + values.get(nval - 1));
				}
				else
				{ // Change encodings
					if (i == 0)
					{ // First time around, account for switching out of ASCII
						// nval is 0 at i == 0, so this branch always runs first. s[bestChange]
						// already holds the cost of the whole remaining chain, so totalCost
						// becomes the total estimate.
						totalCost = s[bestChange] + base[bestChange];
					}
					encodingHere = bestChange;
					modes.add (encodingHere);
					values.add(bytesHere);
				}
				i += bytesHere;
			} while (i != inputLen);
			// For example, 1 more after a C40 run and 0 after ASCII or mode 5.
			totalCost += costTable[encodingHere][0]; // Counting the latch out
			this.values = values.toArray();
			this.modes = modes.toArray();
			this.totalCost = totalCost;
		}
	}

	/**
	 * Returns the cheapest cost of continuing from a row, adding the switch cost from srcEnc; zero
	 * entries are skipped as unusable. The result is negated when staying in srcEnc is cheapest.
	 * The sign is unambiguous because the ASCII entry is at least 1, so the cost is never 0. On
	 * ties the lower mode index wins.
	 */
	private static int bestCost(int[] costTbl, int srcEnc)
	{
		int[] base = costTable[srcEnc];
		int bestEnc = 0;
		if (costTbl[0] == 0)
			throw new RuntimeException("Internal logic error");
		int cost = costTbl[bestEnc = 0] + base[0];
		for (int i = 1; i < 6; i ++)
		{
			int k = costTbl[i];
			if (k != 0 && (k += base[i]) < cost)
			{
				cost = k;
				bestEnc = i;
			}
		}
		if (bestEnc == srcEnc)
		{
			cost = -cost;
		}
		return cost;
	}
	/**
	 * Go to the next encodation block.
	 * @return false of no more blocks
	 */
	public final boolean advance()
	{

		// index starts at -1, so advance must succeed before currentMode or currentValue is
		// called.
		if ((index + 1) < values.length)
		{
			index ++;
			return true;
		}
		return false;
	}
	/**
	 * Return the encodation mode for the current block
	 */
	public final int currentMode()
	{
		return modes[index];
	}
	/**
	 * Return the number of bytes this current block covers
	 */
	public final int currentValue()
	{
		return values[index];
	}
	/**
	 * Return the total cost in codewords of the whole chain.
	 */
	public final int getTotalCost()
	{
		return totalCost;
	}
	/**
	 * Return the buffer size needed to encode length bytes in a
	 * certain mode.
	 */
	public static int bufferSize (int mode, int length)
	{
		// For 10 bytes: 22 in mode 0, 40 in modes 1 and 2, 10 in mode 3 (20 / 3 = 6, plus 4), 17
		// in mode 4 and 14 in mode 5. Any other mode gives 0.
		switch (mode) {
		case 0:
			return length * 2 + 2;
		case 1:
			return length * 3 + 10;
		case 2:
			return length * 3 + 10;
		case 3:
			return length * 2 / 3 + 4;
		case 4:
			return length * 4 / 3 + 4;
		case 5:
			return length + 4;
		}
		return 0;
	}
	private static boolean isDigit(byte b)
	{
		return b >= '0' && b <= '9';
	}

}
