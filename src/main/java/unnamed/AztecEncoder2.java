package unnamed;

/**
 * Lays out rows of codewords framed by start, indicator and stop words, then packs each as 17
 * bits.
 */
public class AztecEncoder2 extends Pdf417Encoder {
  private int wordSize = 2;
  private int totalWords;
  private int layers;
  private int shape = 1;
  private int lastCount;
  private int extra;
  private int altLength;
  
  public AztecEncoder2() {
    layers = -1;
  }
  
  /**
   * Use before encode
   */
  public final void setShape(final int shape) {
    this.shape = shape;
  }
  
  /**
   * Use before encode
   */
  public final void setWordSize(final int wordSize) {
    this.wordSize = wordSize;
  }
  
  /**
   * Use before encode
   */
  public final void setLayers(final int layers) {
    this.layers = layers;
  }
  
  public final BitArray encode(final byte[] data) throws EncodeException {
    // 1. Determine actual level of compaction
    int layers = this.layers;
    if ((layers < 0) || (layers > 8)) {
      // Estimated from two thirds of the byte count: 60 bytes gives 40, so layers is 2.
      layers = ((data.length << 1) / 3) <= 40 ? 2 : ((data.length << 1) / 3) <= 160 ? 3 : ((data.length << 1) / 3) <= 320 ? 4 : 5;
      this.layers = layers;
    }
    
    // 2. encode
    final Result result = encode(data, shape, this.layers, wordSize);
    final int rowCount = result.rowCount;
    final short[] codeWords = result.codewords;
    final short[] errorCodeWords = result.errorCodewords;
    lastCount = result.codewordCount;
    totalWords = rowCount;
    altLength = errorCodeWords.length;
    extra = result.paddingCount;
    // 3. Add codes
    int dataIndex = -1;
    int errorIndex = -1;
    int errorEnd = -1;
    int codeId = -1;
    // Row indicator values cycle through these across groups of three rows.
    int highBits = (rowCount - 1) / 3;
    int lowBits = (rowCount - 1) % 3 + layers * 3;

    int currentSet = 3;
    int fillerOffset = -30;
    // Each row holds wordSize data words plus start, two indicators and end.
    short[] trueCodeBuffer = new short[rowCount * (wordSize + 4)];
    for (int lineNumber = 0; lineNumber < rowCount; ++lineNumber) {
      trueCodeBuffer[++codeId] = -344; // BOR
      
      // Each row gets a left and a right indicator around its codewords
      short[] lineTable;
      // Every third row switches table group and advances fillerOffset by 30 indicator entries.
      if (++currentSet >= 3) {
        currentSet = 0;
        fillerOffset += 30;
        lineTable = shortTableGrid[0];
        trueCodeBuffer[++codeId] = lineTable[fillerOffset + highBits];
        // The right indicator is written ahead, leaving codeId at the left one so data fills
        // between.
        trueCodeBuffer[codeId + wordSize + 1] = lineTable[fillerOffset + wordSize - 1];
      } else if (currentSet == 1) {
        lineTable = shortTableGrid[1];
        trueCodeBuffer[++codeId] = lineTable[fillerOffset + lowBits];
        trueCodeBuffer[codeId + wordSize + 1] = lineTable[fillerOffset + highBits];
      } else {
        lineTable = shortTableGrid[2];
        trueCodeBuffer[++codeId] = lineTable[fillerOffset + wordSize - 1];
        trueCodeBuffer[codeId + wordSize + 1] = lineTable[fillerOffset + lowBits];
      }

      final int wantedEnd = dataIndex + wordSize;
      int dataEnd;
      if (wantedEnd < lastCount) {
        dataEnd = wantedEnd;
      } else {
        dataEnd = lastCount - 1;
        // Once data runs out, the rest of the row comes from the error codewords.
        errorEnd = wantedEnd - dataEnd + errorIndex;
      }
      
      while (dataIndex < dataEnd) {
        trueCodeBuffer[++codeId] = lineTable[codeWords[++dataIndex]];
      }
      
      while (errorIndex < errorEnd) {
        trueCodeBuffer[++codeId] = lineTable[errorCodeWords[++errorIndex]];
      }

      trueCodeBuffer[codeId += 2] = -748; // EOR
    }

    int wordCount = trueCodeBuffer.length;
    // Each word takes a leading true bit plus 16 bits, and each row gets one trailing bit.
    BitArray results = new BitArray(rowCount + (wordCount << 4) + wordCount);
    int z = 0;
    for (int lengthCount = rowCount; --lengthCount >= 0;) {
      for (int i = wordSize + 4; --i >= 0;) {
        results.appendBit(true);
        results.appendBits(trueCodeBuffer[z++], 16);
      }
      
      results.appendBit(true);
    }
    
    return results;
    
  }
  
  public final int getLayers() {
    return layers;
  }
  
  public final int getGridSize() {
    // 17 bits per word plus the row's trailing bit.
    return (wordSize + 4) * 17 + 1;
  }
  
  public final int getShape() {
    return shape;
  }
  
  public final int getLeftMargin() {
    return lastCount;
  }
  
  public final int getExtra() {
    return extra;
  }
  
  public final int getAltLength() {
    return altLength;
  }

  public final int getTotalWords() {
    return totalWords;
  }

  public final int getWordSize() {
    return wordSize;
  }  
}
