/*
 * Looks up ECC200 size table rows by one flat symbol number and reads symbol sizes and codeword
 * counts from them.
 */
package unnamed;

/**
 * Sizes of the ECC200 symbols by symbol number: 0 to 23 square, 24 to 29 rectangular.
 */
final class DataMatrixSizes
{
	private DataMatrixSizes()
	{
	}

	private static int[] size(int index)
	{
		return index < 24 ? BitCursor2.sizes[0][index] : BitCursor2.sizes[1][index - 24];
	}

	static int getSymbolWidth(int index)
	{
		return size(index)[1];
	}

	static int getSymbolHeight(int index)
	{
		return size(index)[0];
	}

	static int getRegionCount(int index)
	{
		int[] s = size(index);
		// Regions across times regions down, e.g. 64 x 64 with 14 x 14 regions gives 4 x 4 = 16.
		return s[0] / (s[2] + 2) * (s[1] / (s[3] + 2));
	}

	static int getDataCodeWords(int index)
	{
		return size(index)[4];
	}

	static int getTotalCodeWords(int index)
	{
		return size(index)[4] + size(index)[5];
	}
}
