/*
 * Places encoded data bytes into a square module grid; subclasses supply the layout rules
 * (dimensions, markers, format writing, mask choice, block tables) through the abstract methods.
 * encode walks the free modules with ModuleIterator, storing each module's value under eight mask
 * patterns at once. chooseBestMask then picks one pattern, whose bits are written column by column
 * into the output BitArray after the markers. writeFormat is called last with the version, level
 * and chosen mask. ModuleIterator learns which modules are free by having placeMarkers mark the
 * reserved ones in its own BitArray.
 */
package unnamed;

public abstract class QrEncoder2 {

  abstract int maxVersion();

  abstract int timingIndex();

  abstract int maskNumber(int mask);

  abstract int getDimension(int version);

  abstract void placeMarkers(int version, boolean reserved, BitArray bits);

  abstract int getCountBits(int version, int mode);

  abstract int getTerminatorBits(int version);

  abstract int getModeBits(int version);

  abstract void writeFormat(int version, int eccLevel, int mask, BitArray bits);

  abstract MaskInfo readFormat(boolean[][] bitMatrix)
      throws EncodeException;

  abstract int readSegmentHeader(BitArray bits, int version);

  abstract int chooseBestMask(byte[][] bitMatrix, ModuleIterator grid);

  abstract char[] getEcBlocks(int version, int eccLevel);

  public abstract int getTotalCodewords(int version);

  public abstract int getRemainderBits(int version);

  abstract int findVersion(int dataBits, int eccLevel, int mode)
      throws EncodeException;

  abstract int[] getVersionRanges();

  abstract void writeCodewords(int version, BitArray bits);

  abstract int getHeaderBits(int version, int mode);

  abstract void writeSegmentHeader(int version, int mode, int count, BitArray bits);

  /**
   * dataTokens must be non-empty, and EncodeException is thrown if free modules run out before
   * every data bit is placed. Returns the subclass's mask number for the chosen index.
   */
  final int encode(
      byte[] dataTokens, int version, int eccLevel, BitArray bits)
      throws EncodeException {
    char ecBlocks[];

    int dimension = getDimension(version);
    ModuleIterator grid;
    boolean lastNybble;
    int dataLen;
    int half;
    // getEcBlocks takes version - 1, one less than the version given to getDimension and
    // ModuleIterator.
    ecBlocks = getEcBlocks(version - 1, eccLevel);
    // The low three bits of the data bit count mark a final half-byte codeword; the upper
    // bits give the byte index at which nibble handling starts.
    lastNybble = (ecBlocks[0] % 8) != 0;
    dataLen = dataTokens.length;
    if (dataLen == 0) throw new EncodeException("Can't encode");
    // For example, ecBlocks[0] = 84 gives lastNybble true (84 % 8 = 4) and half = 84 >> 3 = 10.
    half = ecBlocks[0] >> 3;
    grid = new ModuleIterator(version);
    // each byte holds the module's value under all eight mask patterns, one bit per pattern
    byte tempGrid[][] = new byte[dimension][dimension];
    for (int i = 0; i < dataLen; i++) {
      int cur;
      int mask = 128;
      // From that index on, placement runs half a byte behind: the half codeword's high nibble
      // with the next token's high nibble, then each token's low nibble with the next one's high
      // nibble. The last one keeps only four bits, which is why the mask starts at 8.
      if (lastNybble && i >= half) {
        if (i + 1 < dataLen) {
          cur = dataTokens[i];
          // For example, tokens 0xAB then 0xCD at the half index give 0xAC. Bits above the low
          // eight, such as those left by the shift, are never tested by the mask loop.
          cur = i == half ? cur & 240 : cur << 4;
          int nxt = dataTokens[i + 1];
          nxt = nxt >> 4 & 15;
          cur |= nxt;
        } else {
          cur = dataTokens[i];
          cur &= 15;
          mask = 8;
        }
      } else {
        cur = dataTokens[i];
        cur &= 255;
      }
      int maskPattern;
      // Each data bit, high first, takes the next free module. Bit k of the stored byte equals the
      // data bit where bit k of maskBits is 1 and its inverse where it is 0.
      for (; mask > 0; mask >>= 1) {
        if (!grid.next()) {
          throw new EncodeException("Version number too small for that many data");
        }
        maskPattern = maskBits(grid.row, grid.col);
        tempGrid[grid.row][grid.col] = (byte) ((cur & mask) == 0 ? ~maskPattern : maskPattern);
      }

    }

    // Modules after the data get the value a 0 bit would have under each mask.
    while (grid.next())
      tempGrid[grid.row][grid.col] = (byte) ~maskBits(grid.row, grid.col);
    // maskIndex counts from the high bit: index 0 selects bit 128, index 7 selects bit 1.
    int maskIndex = chooseBestMask(tempGrid, grid);
    int maskBit = 128 >> maskIndex;

    {
      placeMarkers(version, false, bits);
    }

    // Output offsets run column by column, off = col * dimension + row. Reserved modules were
    // never written in tempGrid, so they stay 0 and setBit leaves the markers as placed.
    int off = 0;
    for (int col = 0; col < dimension; col++) {
      for (int row = 0; row < dimension; row++) {
        if ((tempGrid[row][col] & maskBit) != 0)
          bits.setBit(off);
        off++;
      }
    }

    writeFormat(version, eccLevel, maskIndex, bits);
    // The subclass maps the mask index to the number it reports.
    return maskNumber(maskIndex);
  }

  /**
   * Packs eight position tests for (row, col) into one byte, one bit per mask index counting down
   * from bit 7; a bit is 1 where its test fails. At (0,0) every test passes, giving 0, so every
   * mask inverts that module.
   */
  private static int maskBits(int row, int col) {
    int ret = 0;
    int rowcol = row * col;
    if (!(((rowcol & 1) + rowcol % 3) == 0)) {
      ret |= 4;
    }
    if (!((row + col) % 3 == 0)) {
      ret |= 16;
    }
    if (!(row % 3 == 0)) {
      ret |= 32;
    }

    ret |= (((row + col) & 1) << 7 | (col & 1) << 6 | ((col >> 1) + (row / 3) & 1) << 3 | (((rowcol & 1) + rowcol % 3) & 1) << 1 | ((rowcol % 3 + (row + col & 1)) & 1));
    return (ret);
  }

  static final class MaskInfo {

    int version;
    int ecLevel;
    int penalty;
    int dataLength;

    MaskInfo() {
    }
  }

  /**
   * Walks pairs of rows from the bottom, visiting (r, c) then (r-1, c) for c from dim-1 down to 0,
   * then the next two rows up for c from 0 to dim-1, and so on. It stops only at positions whose
   * reserved bit is clear. The BitArray index i is col * dim + row, the same layout encode writes.
   */
  public final class ModuleIterator {

    public int row;
    public int col;
    public int idx;
    private BitArray bits;
    private int dim;
    private int i;
    private int indexOffset;
    private int nextRow;
    private int nextCol;
    private int timingRow;
    private boolean plusR;
    private boolean plusC;

    /**
     * Fills a private BitArray with the reserved modules via placeMarkers; next skips every
     * position whose bit is set.
     */
    ModuleIterator(int version) {
      bits = new BitArray();
      placeMarkers(version, true, bits);
      dim = getDimension(version);
      plusC = true;
      plusR = true;
      nextCol = dim - 1;
      nextRow = dim - 1;
      i = bits.getSize() - 1;
      indexOffset = i - (dim - 1);
      timingRow = timingIndex();
    }

    /**
     * Sets row and col to the next unreserved position and counts it in idx. Returns false once
     * the walk passes row 0, and keeps returning false after that.
     */
    public final boolean next() {
      while (nextRow >= 0) {
        if (!bits.getBit(i)) {
          idx++;
          advance();
          return true;
        }
        advance();
      }
      return false;
    }

    public final boolean bitAt(int i) {
      return bits.getBit(i);
    }

    // zigzag walk over the symbol, two modules wide
    private void advance() {
      row = nextRow;
      col = nextCol;
      if (plusR) {
        plusR = false;
        nextRow--;
        i--;
      } else {
        plusR = true;
        nextRow++;
        i++;
        if (plusC) {
          nextCol--;
          if (nextCol < 0) {
            plusC = false;
            nextRow -= 2;
            nextCol = 0;
            i -= 2;
          } else {
            i -= dim;
          }
        } else {
          nextCol++;
          if (nextCol >= dim) {
            plusC = true;
            nextRow -= 2;
            nextCol = dim - 1;
            i = nextRow + indexOffset;
          } else {
            i += dim;
          }
        }
      }
      // A step landing on the timingIndex row moves one row further up instead, keeping i in step
      // with nextRow.
      if (nextRow == timingRow) {
        nextRow--;
        i--;
      }
    }
  }

}
