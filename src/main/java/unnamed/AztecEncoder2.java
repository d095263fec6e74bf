/*
 * Builds the bit stream of a row-based barcode from a byte array. encode picks an error correction
 * level if none was set, and takes codewords, error codewords, row count and padding from the
 * inherited encode. It lays each row out as a start word, a left indicator, its data or error
 * codewords, a right indicator and an end word. It then writes every word as a set bit plus 16
 * bits, with one more set bit per row. The setters must run before encode, and the counts that the
 * getters return are valid only after it.
 */
package unnamed;

public class AztecEncoder2 extends Pdf417Encoder {
  private int columns = 2;
  private int rows;
  private int fecLevel;
  private int mode = 1;
  private int dataCodeWordCount;
  private int padCount;
  private int fecCodeWordCount;
  
  /**
   * A negative level means no level was chosen, so encode estimates one from the data length.
   */
  public AztecEncoder2() {
    fecLevel = -1;
  }
  
  /**
   * Use before encode
   */
  public final void setMode(final int mode) {
    this.mode = mode;
  }
  
  /**
   * Use before encode
   */
  public final void setColumns(final int columns) {
    this.columns = columns;
  }
  
  /**
   * Use before encode
   */
  public final void setFecLevel(final int fecLevel) {
    this.fecLevel = fecLevel;
  }
  
  public final BitArray encode(final byte[] data) throws EncodeException {
    // 1. Determine actual error correction level
    int fecLevel = this.fecLevel;
    if ((fecLevel < 0) || (fecLevel > 8)) {
      // Estimated from two thirds of the byte count: 60 bytes gives 40, so fecLevel is 2.
      fecLevel = ((data.length << 1) / 3) <= 40 ? 2 : ((data.length << 1) / 3) <= 160 ? 3 : ((data.length << 1) / 3) <= 320 ? 4 : 5;
      // Storing the estimate back lets getFecLevel report it, and a later encode without
      // setFecLevel reuses it.
      this.fecLevel = fecLevel;
    }
    
    // 2. encode
    final Result result = encode(data, mode, this.fecLevel, columns);
    final int rowCount = result.rowCount;
    final short[] codeWords = result.codewords;
    final short[] errorCodeWords = result.errorCodewords;
    dataCodeWordCount = result.codewordCount;
    rows = rowCount;
    fecCodeWordCount = errorCodeWords.length;
    padCount = result.paddingCount;
    // 3. Add codes
    int dataIndex = -1;
    int errorIndex = -1;
    int errorEnd = -1;
    int codeId = -1;
    // Row indicators carry these values, e.g. 10 rows give highBits 3 and lowBits 0 plus three
    // times the level.
    int highBits = (rowCount - 1) / 3;
    int lowBits = (rowCount - 1) % 3 + fecLevel * 3;

    // Starting at 3 makes the first row take the first indicator table and moves fillerOffset to
    // 0.
    int currentSet = 3;
    int fillerOffset = -30;
    // Each row holds the data columns plus start, two indicators and end.
    short[] trueCodeBuffer = new short[rowCount * (columns + 4)];
    for (int lineNumber = 0; lineNumber < rowCount; ++lineNumber) {
      trueCodeBuffer[++codeId] = -344; // BOR
      
      // Each row gets a left and a right indicator around its codewords
      short[] lineTable;
      if (++currentSet >= 3) {
        currentSet = 0;
        fillerOffset += 30;
        lineTable = codewordPatterns[0];
        trueCodeBuffer[++codeId] = lineTable[fillerOffset + highBits];
        // The right indicator goes after the start indicator and the columns codewords, leaving
        // the slots between them for data.
        trueCodeBuffer[codeId + columns + 1] = lineTable[fillerOffset + columns - 1];
      } else if (currentSet == 1) {
        lineTable = codewordPatterns[1];
        trueCodeBuffer[++codeId] = lineTable[fillerOffset + lowBits];
        trueCodeBuffer[codeId + columns + 1] = lineTable[fillerOffset + highBits];
      } else {
        lineTable = codewordPatterns[2];
        trueCodeBuffer[++codeId] = lineTable[fillerOffset + columns - 1];
        trueCodeBuffer[codeId + columns + 1] = lineTable[fillerOffset + lowBits];
      }

      // When data runs out, errorEnd tops the row up with error codewords, e.g. with 2 columns and
      // 3 data words the second row holds one data and one error word.
      final int wantedEnd = dataIndex + columns;
      int dataEnd;
      if (wantedEnd < dataCodeWordCount) {
        dataEnd = wantedEnd;
      } else {
        dataEnd = dataCodeWordCount - 1;
        errorEnd = wantedEnd - dataEnd + errorIndex;
      }
      
      while (dataIndex < dataEnd) {
        trueCodeBuffer[++codeId] = lineTable[codeWords[++dataIndex]];
      }
      
      while (errorIndex < errorEnd) {
        trueCodeBuffer[++codeId] = lineTable[errorCodeWords[++errorIndex]];
      }

      // Skips the right indicator already written and places the end word after it.
      trueCodeBuffer[codeId += 2] = -748; // EOR
    }

    int wordCount = trueCodeBuffer.length;
    // Each of the wordCount words takes 17 bits and each row takes one closing bit.
    BitArray results = new BitArray(rowCount + (wordCount << 4) + wordCount);
    int z = 0;
    for (int lengthCount = rowCount; --lengthCount >= 0;) {
      for (int i = columns + 4; --i >= 0;) {
        results.appendBit(true);
        results.appendBits(trueCodeBuffer[z++], 16);
      }
      
      results.appendBit(true);
    }
    
    return results;
    
  }
  
  public final int getFecLevel() {
    return fecLevel;
  }
  
  public final int getGridSize() {
    // Matches the bits encode writes per row, e.g. 2 columns give 103.
    return (columns + 4) * 17 + 1;
  }
  
  public final int getMode() {
    return mode;
  }
  
  public final int getDataCodeWordCount() {
    return dataCodeWordCount;
  }
  
  public final int getPadCount() {
    return padCount;
  }
  
  public final int getFecCodeWordCount() {
    return fecCodeWordCount;
  }

  public final int getRows() {
    return rows;
  }

  public final int getColumns() {
    return columns;
  }  
}
