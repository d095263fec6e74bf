package unnamed;

/**
 * An ECC200 DataMatrix symbol size (square shape 0 or rectangular shape 1) and its module placement.
 */
public final class BitCursor2
{
	/**
	 * Per shape and size: rows, columns, data region rows and columns, data codewords, error
	 * codewords, blocks.
	 */
	static final int[][][] sizes = {
		{
			{ 10, 10, 8, 8, 3, 5, 1 }, { 12, 12, 10, 10, 5, 7, 1 }, { 14, 14, 12, 12, 8, 10, 1 },
			{ 16, 16, 14, 14, 12, 12, 1 }, { 18, 18, 16, 16, 18, 14, 1 }, { 20, 20, 18, 18, 22, 18, 1 },
			{ 22, 22, 20, 20, 30, 20, 1 }, { 24, 24, 22, 22, 36, 24, 1 }, { 26, 26, 24, 24, 44, 28, 1 },
			{ 32, 32, 14, 14, 62, 36, 1 }, { 36, 36, 16, 16, 86, 42, 1 }, { 40, 40, 18, 18, 114, 48, 1 },
			{ 44, 44, 20, 20, 144, 56, 1 }, { 48, 48, 22, 22, 174, 68, 1 }, { 52, 52, 24, 24, 204, 84, 2 },
			{ 64, 64, 14, 14, 280, 112, 2 }, { 72, 72, 16, 16, 368, 144, 4 }, { 80, 80, 18, 18, 456, 192, 4 },
			{ 88, 88, 20, 20, 576, 224, 4 }, { 96, 96, 22, 22, 696, 272, 4 }, { 104, 104, 24, 24, 816, 336, 6 },
			{ 120, 120, 18, 18, 1050, 408, 6 }, { 132, 132, 20, 20, 1304, 496, 8 }, { 144, 144, 22, 22, 1558, 620, 10 }
		},
		{
			{ 8, 18, 6, 16, 5, 7, 1 }, { 8, 32, 6, 14, 10, 11, 1 }, { 12, 26, 10, 24, 16, 14, 1 },
			{ 12, 36, 10, 16, 22, 18, 1 }, { 16, 36, 14, 16, 32, 24, 1 }, { 16, 48, 14, 22, 49, 28, 1 }
		}
	};

	/** Symbol size in modules. */
	final int width, height;
	/** Size of the placement matrix, all data regions without their finder and timing patterns. */
	final int rowCount, colCount;
	/** Codewords of one block (the longest one) and the number of blocks. */
	final int blockDataSymbols, blockErrorSymbols, blockCount;
	private final int regionRows, regionCols, dataCount;
	/** Placement matrix positions (row * colCount + col) of each codeword's modules, lowest bit first. */
	private final int[] modules;
	private final boolean fixedCorner;

	/**
	 * Walks the placement matrix in diagonals, with four special corner layouts. A codeword is
	 * placed only where owner is still 0.
	 */
	BitCursor2(int shape, int index)
	{
		int[] s = sizes[shape][index];
		height = s[0];
		width = s[1];
		regionRows = s[2];
		regionCols = s[3];
		// Pattern rows are dropped: 32 x 32 with 14-row regions gives 32 / 16 * 14 = 28 rows.
		rowCount = height / (regionRows + 2) * regionRows;
		colCount = width / (regionCols + 2) * regionCols;
		dataCount = s[4];
		blockCount = s[6];
		// Rounded up: 144 x 144 has 1558 data codewords in 10 blocks, so 156 per block.
		blockDataSymbols = (s[4] + blockCount - 1) / blockCount;
		// Error codewords divide evenly, e.g. 620 / 10 = 62.
		blockErrorSymbols = s[5] / blockCount;
		modules = new int[(s[4] + s[5]) * 8];
		// Holds codeword + 1, so 0 means free.
		int[] owner = new int[rowCount * colCount];
		// Placement starts at row 4, column 0 of the matrix.
		int chr = 0, row = 4, col = 0;
		do
		{
			if (row == rowCount && col == 0)
				corner(chr++, owner, new int[] { rowCount - 1, 0, rowCount - 1, 1, rowCount - 1, 2, 0, colCount - 2,
					0, colCount - 1, 1, colCount - 1, 2, colCount - 1, 3, colCount - 1 });
			if (row == rowCount - 2 && col == 0 && colCount % 4 != 0)
				corner(chr++, owner, new int[] { rowCount - 3, 0, rowCount - 2, 0, rowCount - 1, 0, 0, colCount - 4,
					0, colCount - 3, 0, colCount - 2, 0, colCount - 1, 1, colCount - 1 });
			if (row == rowCount - 2 && col == 0 && colCount % 8 == 4)
				corner(chr++, owner, new int[] { rowCount - 3, 0, rowCount - 2, 0, rowCount - 1, 0, 0, colCount - 2,
					0, colCount - 1, 1, colCount - 1, 2, colCount - 1, 3, colCount - 1 });
			if (row == rowCount + 4 && col == 2 && colCount % 8 == 0)
				corner(chr++, owner, new int[] { rowCount - 1, 0, rowCount - 1, colCount - 1, 0, colCount - 3,
					0, colCount - 2, 0, colCount - 1, 1, colCount - 3, 1, colCount - 2, 1, colCount - 1 });
			// Upward-right diagonal; positions outside the matrix or already taken are skipped.
			do
			{
				if (row < rowCount && col >= 0 && owner[row * colCount + col] == 0)
					utah(chr++, owner, row, col);
				row -= 2;
				col += 2;
			}
			while (row >= 0 && col < colCount);
			// Steps to the start of the next diagonal, which runs downward-left.
			row++;
			col += 3;
			do
			{
				if (row >= 0 && col < colCount && owner[row * colCount + col] == 0)
					utah(chr++, owner, row, col);
				row += 2;
				col -= 2;
			}
			while (row < rowCount && col >= 0);
			// Steps to the start of the next upward diagonal.
			row += 3;
			col++;
		}
		while (row < rowCount || col < colCount);
		// When placement leaves the last module free, createBits fills that 2x2 corner with a
		// fixed pattern.
		fixedCorner = owner[rowCount * colCount - 1] == 0;
	}

	private void corner(int chr, int[] owner, int[] at)
	{
		for (int bit = 0; bit < 8; bit++)
			module(chr, owner, at[2 * bit], at[2 * bit + 1], bit);
	}

	private void utah(int chr, int[] owner, int row, int col)
	{
		module(chr, owner, row - 2, col - 2, 0);
		module(chr, owner, row - 2, col - 1, 1);
		module(chr, owner, row - 1, col - 2, 2);
		module(chr, owner, row - 1, col - 1, 3);
		module(chr, owner, row - 1, col, 4);
		module(chr, owner, row, col - 2, 5);
		module(chr, owner, row, col - 1, 6);
		module(chr, owner, row, col, 7);
	}

	/** Places bit (0 = highest) of codeword chr, wrapping positions that fall outside the matrix. */
	private void module(int chr, int[] owner, int row, int col, int bit)
	{
		if (row < 0)
		{
			row += rowCount;
			// Wrapping past the top shifts the column by 4 - (rowCount + 4) % 8: 0 for rowCount 8,
			// -2 for rowCount 10.
			col += 4 - ((rowCount + 4) % 8);
		}
		if (col < 0)
		{
			col += colCount;
			row += 4 - ((colCount + 4) % 8);
		}
		owner[row * colCount + col] = chr + 1;
		// Bit 0 lands at index 7, so the stored order runs lowest bit first.
		modules[chr * 8 + 7 - bit] = row * colCount + col;
	}

	/** Number of data codewords of the given size; throws ArrayIndexOutOfBoundsException past the last. */
	static int dataCapacity(int shape, int index)
	{
		return sizes[shape][index][4];
	}

	/** The size index, within its shape, of a symbol of rows x cols modules, or -1. */
	static int findVersion(int rows, int cols)
	{
		// Square sizes always have rows == cols and rectangular ones never do, so the shape
		// follows from the arguments.
		for (int[][] shape : sizes)
			for (int i = 0; i < shape.length; i++)
				if (shape[i][0] == rows && shape[i][1] == cols)
					return i;
		return -1;
	}

	/** The empty symbol, row by row: the finder and timing patterns of every data region. */
	final BitArray createBits()
	{
		BitArray bits = new BitArray(width * height);
		bits.setLength(width * height);
		for (int y = 0; y < height; y++)
		{
			int ry = y % (regionRows + 2);
			for (int x = 0; x < width; x++)
			{
				int rx = x % (regionCols + 2);
				// Left column and bottom row are solid. The top row is dark on even columns and
				// the right column on odd rows, counted within each region.
				if (rx == 0 || ry == regionRows + 1 || (ry == 0 && rx % 2 == 0)
					|| (rx == regionCols + 1 && ry % 2 == 1))
					bits.setBit(y * width + x);
			}
		}
		if (fixedCorner)
		{
			// Dark at the bottom-right and at row rowCount - 2, column colCount - 2; the other two
			// corner modules stay light.
			bits.setBit(symbolPosition(rowCount * colCount - 1));
			bits.setBit(symbolPosition(rowCount * colCount - colCount - 2));
		}
		return bits;
	}

	/** Turns a placement matrix position into row * width + col of the symbol. */
	private int symbolPosition(int pos)
	{
		int row = pos / colCount, col = pos % colCount;
		// Each region boundary adds its two pattern lines: with 14-column regions, matrix column
		// 14 becomes symbol column 14 + 1 + 2 = 17.
		return (row + 1 + row / regionRows * 2) * width + col + 1 + col / regionCols * 2;
	}

	/**
	 * Walks the modules of the codewords block by block, each block's data then error codewords,
	 * each codeword lowest bit first.
	 */
	final class Placement
	{
		int row, col;
		/**
		 * word -1 and bit 8 make the first advance start block 0 at codeword 0, bit 0.
		 */
		private int block, word = -1, bit = 8;

		/** Moves to the next module; false past the last codeword. */
		final boolean advance()
		{
			// After 8 modules the walk moves to the next codeword, and after a block's last
			// codeword to the next block. With 1558 data codewords in 10 blocks, blocks 0-7 take
			// 156 and blocks 8-9 take 155.
			if (bit == 8)
			{
				bit = 0;
				// Blocks past dataCount % blockCount hold one data codeword less (only 144 x 144 has them).
				if (++word >= (dataCount - block + blockCount - 1) / blockCount + blockErrorSymbols)
				{
					word = 0;
					block++;
				}
			}
			if (block >= blockCount)
				return false;
			// The symbol takes the codewords of all blocks in turn.
			int pos = symbolPosition(modules[(word * blockCount + block) * 8 + bit++]);
			row = pos / width;
			col = pos % width;
			return true;
		}
	}
}
