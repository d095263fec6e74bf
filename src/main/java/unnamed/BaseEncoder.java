/*
 * Turns a byte array into a complete codeword array. `expand` encodes the input either in one
 * fixed mode or, for mode 6, in the run of segments chosen by `SegmentPlan`. It then tries symbol
 * indexes through `BitCursor2.dataCapacity` until the data fits. Next it interleaves data and pad
 * codewords into an array for the whole symbol and fills each block's check codewords with
 * `GaloisField`. `setSize` and `setMode` set the state that `expand` reads, and `getSymbolIndex`
 * and `getPadCount` report what the last `expand` chose. The private encoders share `padIndex`,
 * which marks an unlatch codeword that `expand` may remove when only it overflows a symbol.
 */
package unnamed;

public class BaseEncoder
{
	// Table describing how to encode a byte in C40. Each entry holds the number of
	// C40 values in bits 28-31 and the values themselves in 6 bit units starting at
	// bit 0, first value lowest. The encoder merely has to keep shifting out 6 bits.
	private static final int[] packedCodes = {
		536870912,536870976,536871040,536871104,536871168,536871232,536871296,536871360,536871424,
			536871488,536871552,536871616,536871680,536871744,536871808,536871872,536871936,
			536872000,536872064,536872128,536872192,536872256,536872320,536872384,536872448,
			536872512,536872576,536872640,536872704,536872768,536872832,536872896,268435459,
			536870913,536870977,536871041,536871105,536871169,536871233,536871297,536871361,
			536871425,536871489,536871553,536871617,536871681,536871745,536871809,268435460,
			268435461,268435462,268435463,268435464,268435465,268435466,268435467,268435468,268435469,
			536871873,536871937,536872001,536872065,536872129,536872193,536872257,268435470,268435471,
			268435472,268435473,268435474,268435475,268435476,268435477,268435478,268435479,268435480,268435481,
			268435482,268435483,268435484,268435485,268435486,268435487,268435488,268435489,268435490,
			268435491,268435492,268435493,268435494,268435495,536872321,536872385,536872449,536872513,
			536872577,536870914,536870978,536871042,536871106,536871170,536871234,536871298,536871362,
			536871426,536871490,536871554,536871618,536871682,536871746,536871810,536871874,536871938,
			536872002,536872066,536872130,536872194,536872258,536872322,536872386,536872450,536872514,
			536872578,536872642,536872706,536872770,536872834,536872898,1073743745,1074005889,1074268033,
			1074530177,1074792321,1075054465,1075316609,1075578753,1075840897,
			1076103041,1076365185,1076627329,1076889473,1077151617,1077413761,1077675905,
			1077938049,1078200193,1078462337,1078724481,1078986625,1079248769,1079510913,
			1079773057,1080035201,1080297345,1080559489,1080821633,1081083777,1081345921,
			1081608065,1081870209,805320577,1073747841,1074009985,1074272129,1074534273,
			1074796417,1075058561,1075320705,1075582849,1075844993,1076107137,1076369281,
			1076631425,1076893569,1077155713,1077417857,805324673,805328769,805332865,
			805336961,805341057,805345153,805349249,805353345,805357441,805361537,1077680001,
			1077942145,1078204289,1078466433,1078728577,1078990721,1079252865,805365633,805369729,
			805373825,805377921,805382017,805386113,805390209,805394305,805398401,805402497,
			805406593,805410689,805414785,805418881,805422977,805427073,805431169,805435265,
			805439361,805443457,805447553,805451649,805455745,805459841,805463937,805468033,
			1079515009,1079777153,1080039297,1080301441,1080563585,1073751937,1074014081,1074276225,
			1074538369,1074800513,1075062657,1075324801,1075586945,1075849089,1076111233,1076373377,
			1076635521,1076897665,1077159809,1077421953,1077684097,1077946241,
			1078208385,1078470529,1078732673,1078994817,1079256961,1079519105,1079781249,
			1080043393,1080305537,1080567681,1080829825,1081091969,1081354113,1081616257,
			1081878401
	};
	/**
	 * Selects the `encodeSegment` branch: 0 ASCII, 1 C40, 2 Text, 3 X12, 4 EDIFACT, 5
	 * length-prefixed bytes, 6 a planned mix.
	 */
	private int encodingMode;
	private int symbolSize;
	/**
	 * Position in the data array of a codeword that `expand` may drop, or -1. Each segment encoder
	 * overwrites it, so only the value left by the last segment counts.
	 */
	private int padIndex;
	private int symbolIndex;
	/**
	 * Capacity of the chosen symbol minus the codewords used, which is the number of pad codewords
	 * written after the data.
	 */
	private int padCount;
	/**
	 * Block layout of the chosen symbol, replaced on each call to `expand`.
	 */
	BitCursor2 symbolInfo;

	public final void setSize(int s)
	{
		symbolSize = s;
	}

	public final void setMode(int mod)
	{
		// Values outside 0 to 6 are ignored and the previous mode stays. Mode 6 makes expand plan
		// the segments with SegmentPlan.
		if (mod >= 0 && mod <= 6)
			encodingMode = mod;
	}

	public final int getSize()
	{
		return symbolSize;
	}

	/**
	 * Return the symbol index chosen by the last call to expand,
	 * offset by 24 when the symbol size is 1.
	 */
	public final int getSymbolIndex()
	{
		if (symbolSize == 1)
			return symbolIndex + 24;
		else
			return symbolIndex;
	}
	public final int getPadCount()
	{
		return padCount;
	}

	/**
	 * Returns codewords for the whole symbol. It throws `EncodeException` when a byte cannot be
	 * written in the chosen mode, or when the size search runs off its table.
	 */
	public final byte[] expand(byte[] inputArray) throws EncodeException
	{
		int inLen = inputArray.length;
		int outputCounter = 0;
		padIndex = -1;
		byte[] dataArray;
		if (encodingMode == 6)
		{
			SegmentPlan chain = new SegmentPlan(inputArray);
			int inputCounter = 0;
			// The plan's cost estimate sizes the buffer, so the segments written must not exceed
			// it.
			dataArray = new byte[chain.getTotalCost()];
			while(chain.advance())
			{
				int len = chain.currentValue();
				outputCounter = encodeSegment(chain.currentMode(), inputArray, inputCounter, len, dataArray, outputCounter);
				inputCounter += len;
			}
		}
		else
		{
			// Worst-case length for a single mode; for example, 10 bytes in mode 0 give 2 * 10 + 2
			// = 22.
			dataArray = new byte[SegmentPlan.bufferSize(encodingMode, inLen)];
			outputCounter = encodeSegment(encodingMode, inputArray, 0, inLen, dataArray, 0);
		}
		// Compute correct symbol size
		int i;
		int capacity;
		try
		{
			// The loop has no end test. It stops at a break, or an
			// `ArrayIndexOutOfBoundsException` raised during the search is turned into "Too much
			// data".
			for (i = 0;;i++)
			{
				capacity = BitCursor2.dataCapacity( symbolSize, i);
				// An EDIFACT unlatch (124) is left out when at most two codewords of the symbol are left from it on.
				boolean dropUnlatch = padIndex > 0 && dataArray[padIndex] == 124 && capacity >= outputCounter - 1 && capacity <= padIndex + 2;
				if (outputCounter <= capacity && !dropUnlatch)
				{ // If I can place all data 
					break;
				}
				// `&&` binds before `||`. Example: 13 codewords, capacity 12, `padIndex` 10, so
				// codeword 10 is removed, 11 and 12 move down, and 12 codewords fill the symbol
				// exactly.
				if (padIndex > 0 && capacity == outputCounter - 1 || dropUnlatch)
				{
					// Only the pad character does not fit, so remove it
					// and use this symbol.
					outputCounter --;
					for (int k = padIndex; k < outputCounter; k++)
					{
						dataArray[k] = dataArray[k + 1];
					}
					break;
				}
			}
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			throw new EncodeException("Too much data");
		}
		symbolIndex = i;
		padCount = capacity - outputCounter;
		symbolInfo = new BitCursor2(symbolSize, i);
		{
			int blockDataSymbols = symbolInfo.blockDataSymbols; 
			int blockErrorSymbols = symbolInfo.blockErrorSymbols;
			int blockSymbols = blockDataSymbols + blockErrorSymbols;
			// Number of data blocks
			int blocks = symbolInfo.blockCount;
			// Holds both data and check codewords, so its length is the whole symbol's codeword
			// count.
			byte[] errorCheckArray = new byte[symbolInfo.colCount * symbolInfo.rowCount / 8];
			// Fill in pad bytes
			if (blocks == 1)
				blockSymbols = 1;
			int offset = 0;
			int pos  = 0;
			int pad = 0;
			int m = errorCheckArray.length;
			// Codewords are dealt round-robin across blocks. With two blocks of 10 and m = 20, k =
			// 0 goes to 0, k = 1 to 10, k = 2 wraps to 1, and k = 3 to 11.
			for (int k = 0; k < capacity; k++)
			{
				if (pos >= m)
				{ // Interleaving of blocks, offset is the block start
					pos = ++offset;
				}
				if (k < outputCounter)
				{
					errorCheckArray[pos] = dataArray[k];
				}
				else if (k == outputCounter)
				{
					// The first pad codeword is 129 unsigned. Each later pad at position k is 130
					// plus (k + 1) * 149 mod 253, wrapped above 254; for k = 5 that is 130 + 135 =
					// 265, which wraps to 11.
					errorCheckArray[pos] = -127;
					pad = (k + 1) * 149;
				}
				else
				{
					pad += 149;
					int padByte = 130 + pad % 253;
					if (padByte > 254)
						padByte -= 254;
					errorCheckArray[pos] = (byte)padByte;
				}
				pos += blockSymbols;
			}
			// Each block's check codewords are computed from its data run and written directly
			// after it.
			GaloisField gf = new GaloisField(8);
			for (int j = 0, pos2 = 0; j < blocks; j ++, pos2 += blockSymbols)
			{
				// For symbol index 23, from block 8 on the rest of the array shifts down by one
				// and each block holds one fewer data codeword.
				if (j == 8 && i == 23)
				{
					System.arraycopy(errorCheckArray, pos2 + blockSymbols, errorCheckArray, pos2 + blockSymbols - 1, blockSymbols - 2);
					blockSymbols --;
					blockDataSymbols --;
				}
				gf.encodeBytes(errorCheckArray, pos2, blockDataSymbols, errorCheckArray, pos2 + blockDataSymbols, blockErrorSymbols);
			}
			return errorCheckArray;
		}
	}

	/**
	 * Writes the mode's latch codeword and the encoded data at `outputCounter`, and returns the
	 * next free output position.
	 */
	private int encodeSegment (int encodingMode, byte [] inputArr, int inputCounter, int len, byte[]dataArr, int outputCounter) throws EncodeException
	{
		switch (encodingMode) {
		case 0:
			return encodeAscii(inputArr, inputCounter, len, dataArr, outputCounter);
		case 1:
			dataArr[outputCounter ++] = -26;
			return encodeC40OrText( inputArr, inputCounter, len, dataArr, outputCounter, false);
		case 2:
			dataArr[outputCounter ++] = -17;
			return encodeC40OrText( inputArr, inputCounter, len, dataArr, outputCounter, true);
		case 3: // X12
		{
			int count = 0;
			int triplet = 0;
			int end = inputCounter + len;
			dataArr[outputCounter ++] = -18;
			for (int i = inputCounter; i < end; i ++)
			{
				int k = inputArr[i] & 0xFF;
				if (k >= 'A' && k <= 'Z')
					k += 14 - 'A';
				else if (isDigit((byte)k))
					k += 4 - '0';
				else if (k == '\r')
					k = 0;
				else if (k == '*')
					k = 1;
				else if (k == '>')
					k = 2;
				else if (k == ' ')
					k = 3;
				else
					throw new EncodeException("Cannot encode in X12");
				// Three values v1, v2, v3 become 1600·v1 + 40·v2 + v3 + 1 in two bytes. For "ABC"
				// the values are 14, 15, 16, giving 23017, which is written as bytes 89 and 233.
				triplet = triplet * 40 + k;
				if ((++count) == 3)
				{
					triplet ++;
					dataArr[outputCounter ++] = (byte)(triplet >> 8);
					dataArr[outputCounter ++] = (byte)triplet;
					count = 0;
					triplet = 0;
				}
			}
			// -2 is 254 unsigned; any one or two leftover bytes after it are written in ASCII. It may be
			// dropped only when it ends the data or one leftover byte follows it.
			dataArr[outputCounter ++] = -2;
			if (count > 0)
			{ // Recode last couple of byte in ASCII mode
				outputCounter = encodeAscii(inputArr, end - count, count, dataArr, outputCounter);
			}
			// Only when fewer than two bytes follow the 254 is it marked as droppable.
			padIndex = count < 2 ? outputCounter - count - 1 : -1;
			break;
		}
		case 4: // EDIFACT
		{
			int count = 0;
			int group = 0;
			int end = inputCounter + len;
			dataArr [outputCounter ++] = -16;
			for (int i = inputCounter; i < end; i ++)
			{
				int k = inputArr[i] & 0xFF;
				if (k >= 64 && k <= 94)
					k -= 64;
				else if (k < 32 || k > 63)
					throw new EncodeException("Cannot encode in EDIFACT");
				// Four 6-bit values fill 24 bits. For "ABCD" the values are 1, 2, 3, 4, giving
				// 270532, which is written as bytes 4, 32 and 196.
				group = group * 64 + k;
				if ((++count) == 4)
				{
					dataArr[outputCounter ++] = (byte)(group >> 16);
					dataArr[outputCounter ++] = (byte)((group & 0xFFFF) >> 8);
					dataArr[outputCounter ++] = (byte)group;
					count = 0;
					group = 0;
				}
			}
			padIndex = -1;
			switch (count) {
			case 0:
				padIndex = outputCounter;
				// Change encodation by writing the mode switch character
				dataArr[outputCounter ++] = 124;
				break;
			case 1:
				padIndex = outputCounter;
				dataArr[outputCounter ++] = 124;
				dataArr[outputCounter ++] = (byte)(inputArr[end - 1] + 1);
				break;
			case 2:
				// Two leftover values take 12 bits: they are written as two bytes, with 7 in the
				// low four bits of the second, followed by 192 unsigned.
				dataArr[outputCounter ++] = (byte)(group >>> 4);
				dataArr[outputCounter ++] = (byte)(group * 16 + 7);
				dataArr[outputCounter ++] = -64;
				break;
			default:
				// Three leftover values plus the value 31 complete one four-value group.
				group = group * 64 + 31;
				dataArr[outputCounter ++] = (byte)(group >> 16);
				dataArr[outputCounter ++] = (byte)(group >> 8);
				dataArr[outputCounter ++] = (byte)group;
				break;
			}
			break;
		}
		case 5:
		{
			int pad;
			dataArr[outputCounter ++] = -25;
			// Length first, then the bytes, each offset by a running pad value
			pad = (((outputCounter + 1) * 149) % 255);
			if (len  < 250)
				dataArr[outputCounter ++] = (byte)(len + 1 + pad);
			else
			{
				// A length of 250 or more takes two codewords. For 600 they are 250 + 2 = 252 and
				// 100 + 1 = 101, each plus its offset.
				dataArr[outputCounter ++] = (byte)(250 + (len / 250) + pad); // extended length
				// This is (pad + 149) mod 255 without a division; for example, 200 becomes 94.
				pad = pad >= 106 ? pad - 106 : pad + 149;
				dataArr[outputCounter ++] = (byte)((len % 250) + 1 + pad);
			}
			int i2 = len;
			while (--i2 >= 0)
			{
				pad = pad >= 106 ? pad - 106 : pad + 149;
				dataArr[outputCounter ++] = (byte)(1 + pad + (inputArr[inputCounter ++] & 0xFF));
			}
			padIndex = -1;
			break;
		}
		case 6:
			break;
		default:
			break;
		}			
		return outputCounter;
	}

	private int encodeAscii(byte[] inputArr, int inputCounter, int len, byte[] dataArr, int outputCounter)
	{
		// A digit pair becomes one codeword of 130 plus its value, so "42" gives 172. A byte below
		// 128 gives its value plus 1, and any other byte gives 235 followed by its value minus
		// 127.
		for (len += inputCounter; inputCounter < len; inputCounter ++)
		{
			int value = inputArr[inputCounter] & 0xFF;
			if (inputCounter < len - 1 && isDigit((byte)value) &&  isDigit(inputArr[inputCounter + 1]))
			{ // A digit pair is written as 130 plus its value
				value = 10 * (value - '0');
				value += inputArr[++inputCounter] - '0';
				value += 130;
				dataArr[outputCounter ++] = (byte) value;
			}
			else if (value < 128)
			{ // Add one
				dataArr[outputCounter ++] = (byte)(value + 1);
			}
			else
			{
				value -= 127;
				dataArr[outputCounter ++] = (byte) -21;
				dataArr[outputCounter ++] = (byte) value;
			}
		}
		padIndex =-1;
		return outputCounter;
	}

	private int encodeC40OrText(byte[] inputArr, int inputCounter, int len, byte[] dataArr, int outputCounter, boolean textMode)
	{
		int count = 0;
		int triplet = 0;
		int end = inputCounter + len;
		for (; inputCounter < end; inputCounter ++)
		{
			int c = inputArr[inputCounter] & 0xFF;
			// Text mode swaps upper and lower case, in both the ASCII and the 193–250 ranges, and
			// then uses the same table as C40.
			if (textMode)
			{
				if (c >= 'A' && c <= 'Z')
					c = (char)('a' + (c - 'A'));
				else if (c >= 'a' && c <= 'z')
					c = (char)('A' + (c - 'a'));
				else if (c >= 193 && c <= 218)
					c += 32;
				else if (c >= 225 && c <= 250)
					c -= 32;
			}
			int k = 0;
			// Shift out the C40 values of this byte, 6 bits at a time
			int codes = packedCodes[c];
			// `n` is the value count held in the top four bits; the loop shifts out that many
			// 6-bit values, lowest first.
			int n = codes >>> 28;
			while (k < n)
			{
				triplet = triplet * 40 + (codes & 0x3F);
				if ((++count) == 3)
				{ // Write out data triplette
					triplet ++;
					dataArr[outputCounter ++] = (byte)(triplet >> 8);
					dataArr[outputCounter ++] = (byte)triplet;
					count = 0;
					triplet = 0;
				}
				k ++;
				codes >>>= 6;
			}
		}
		// Two leftover values are completed with 0 as the third, plus the usual 1.
		if (count == 2)
		{ // Pad the last pair to a full triplet
			triplet = triplet * 40 + 1;
			dataArr[outputCounter ++] = (byte)(triplet >> 8);
			dataArr[outputCounter ++] = (byte)triplet;
			count = 0;
		}
		// A 254 ends the segment. When one value is left over, the last input byte is written
		// again in ASCII after it.
		dataArr[outputCounter ++] = -2;
		if (count == 1)
			outputCounter = encodeAscii(inputArr, end - 1, 1, dataArr, outputCounter);
		padIndex = outputCounter - count - 1;
		return outputCounter;
	}

	/**
	 * The comparison is on signed bytes, so bytes above 127 are negative and never count as
	 * digits.
	 */
	private static boolean isDigit(byte b)
	{
		return b >= (byte)'0' && b <= (byte)'9';
	}
}
