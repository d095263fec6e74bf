package unnamed;

/**
 * Chooses the cheapest sequence of mode runs for data within the first version range whose capacity
 * holds it.
 */
public final class OptimalEncoder {
  private static final int[] MODE_BITS = { 1/*Numeric*/, 2/*AlphaNumeric*/, 8/*Kanji*/, 4/*Binary*/ };
  private int start = -1;
  private int[] counts;
  private int[] modes;
  private int index = -1;
  private int minCost;
  
  OptimalEncoder(final byte[] data, final QrEncoder2 spec, final int ecLevel) {
    counts = new int[0];
    final int[][] modeRun = new int[data.length][4];
    final int[][] result = new int[data.length][4];
    final int[] headerBits = new int[4];
    final int[] startPositions = spec.getVersionRanges();
    for (int index = 0; index < startPositions.length - 1; ++index) {
      int version = startPositions[index] - 1;
      try {
        // Positions outside the spec's table are skipped.
        spec.getEcBlocks(version, ecLevel);
      } catch (ArrayIndexOutOfBoundsException ignore) {
        continue;
      }
      
      final int modeBits = spec.getModeBits(version);

      for (int i = 0; i < 4; i++)
        if ((headerBits[i] = spec.getCountBits(version + 1, MODE_BITS[i])) < 0)
          headerBits[i] = 0xFFFF;
        else headerBits[i] += modeBits;
            
      computeCosts(data, headerBits, modeRun, result);
      

      final int modeOffset = 3; // binary mode

      final int[] path = result[0];
      int bestTotal = path[modeOffset] + headerBits[modeOffset];
      
      // A zero result entry means that mode cannot start at this position.
      for (int i = 0; i < 3; i++) 
        if (path[i] != 0) {
          int total = path[i] + headerBits[i];
          if (total < bestTotal) 
            bestTotal = total;
        }

      version = startPositions[index + 1] - 2;

      final char[] lastBlocks = spec.getEcBlocks(version, ecLevel);
      
      // Only if the last position of this range fits, look for the first one that does
      if (bestTotal <= lastBlocks[0]) {
        for (int position = startPositions[index]-1; position <= version; ++position) {
          final char[] blocks = spec.getEcBlocks(position, ecLevel);
          if (bestTotal > blocks[0]) 
            continue;
          
          start = position;
          minCost = bestTotal;
          buildPath(headerBits, modeRun, result, data.length);
          return;
        }
      }
    }
  }

  private static void computeCosts(final byte[] input, final int[] headerBits, final int[][] modeRun, final int[][] result) {
    // Works backwards from the end: result holds the cheapest cost from each position on per mode,
    // modeRun the number of characters that mode takes there
    final int inputLength = input.length;
    int inputIndex = inputLength - 1;
    int ch = input[inputIndex] & 0xFF;
    // Costs are in bits: three digits cost 10, two cost 7, one 4; alphanumeric pairs 11, single 6;
    // Kanji 13; a byte 8.
    boolean digitTest = ch >= '0' && ch <= '9';
    boolean prevIsDigit = false, prevPrevIsDigit = false;
    boolean alphanTest = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:".indexOf((char) ch) >= 0;
    boolean prevIsAlphaN = false;
    if (digitTest) {
      modeRun[inputIndex][0] = 1; // Number of digits since last change
      result[inputIndex][0] = 4;
    }
    
    if (alphanTest) {
      result[inputIndex][1] = 6;
      modeRun[inputIndex][1] = 1;
    }
    
    result[inputIndex][3] = 8;
    modeRun[inputIndex][3] = 1;
    
    while (--inputIndex >= 0) {
      final int nextCh = ch;
      ch = input[inputIndex] & 0xFF;
      prevPrevIsDigit = prevIsDigit;
      prevIsDigit = digitTest;
      digitTest = ch >= '0' && ch <= '9';
      prevIsAlphaN = alphanTest;
      alphanTest = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:".indexOf((char) ch) >= 0;
      if (digitTest) {
        if (prevIsDigit) { // Prev is digit
          if (prevPrevIsDigit) { // prev is digit
            result[inputIndex][0] = 10;
            modeRun[inputIndex][0] = 3;
          } else { // Prev is numeric, prev is not digit
            result[inputIndex][0] = 7;
            modeRun[inputIndex][0] = 2;
          }
        } else { // Prev is not digit
          result[inputIndex][0] = 4;
          modeRun[inputIndex][0] = 1;
        }
        
        final int step = inputIndex + modeRun[inputIndex][0];
        if (step < inputLength) {
          int cost = pathCost(headerBits, result[step], 0);
          // A negative cost means staying in this mode is cheapest, so its run extends over the
          // next one.
          if (cost < 0) { // Path mode is equivalent of current mode
            modeRun[inputIndex][0] += modeRun[step][0];
            cost = -cost;
          }
          
          result[inputIndex][0] += cost;
        }
      }
      
      if (alphanTest) {
        if (prevIsAlphaN) { // prev is alphaN
          result[inputIndex][1] = 11;
          modeRun[inputIndex][1] = 2;
        } else {
          result[inputIndex][1] = 6;
          modeRun[inputIndex][1] = 1;
        }
        
        final int step = inputIndex + modeRun[inputIndex][1];
        if (step < inputLength) {
          int cost = pathCost(headerBits, result[step], 1);
          if (cost < 0) { // Path mode is equivalent of current mode
            modeRun[inputIndex][1] += modeRun[step][1];
            cost = -cost;
          }
          
          result[inputIndex][1] += cost;
        }
      }
      
      // Both bytes must fall in the double-byte ranges to form one Kanji character.
      if (((ch >= 0x81 && ch <= 0x9f) || (ch >= 0xe0 && ch <= 0xeb))
          && nextCh >= 64
          && nextCh <= 0xFC
          && nextCh != 0x7F
          && (ch != 0xEB || nextCh <= 0xBF)) {
        result[inputIndex][2] = 13;
        modeRun[inputIndex][2] = 2;
        
        final int step = inputIndex + 2;
        if (step < inputLength) {
          int cost = pathCost(headerBits, result[step], 2);
          if (cost < 0) { // Path mode is equivalent of current mode
            modeRun[inputIndex][2] += modeRun[step][2];
            cost = -cost;
          }
          
          result[inputIndex][2] += cost;
        }
      }
      
      // Binary is always possible
      result[inputIndex][3] = 8;
      modeRun[inputIndex][3] = 1;
      int[] resultEntry;
      // The cheapest continuation from the next position; binary carries no switch cost when it
      // continues.
      int lowestCost = (resultEntry = result[inputIndex + 1])[3];
      boolean binaryContinues = true; // Assume no change
      for (int resultIndex = 0; resultIndex < 3; resultIndex++) {
        int lowestPathForMode = resultEntry[resultIndex];
        if (lowestPathForMode != 0) {
          lowestPathForMode += headerBits[resultIndex];
          if (lowestPathForMode < lowestCost) {
            binaryContinues = false;
            lowestCost = lowestPathForMode;
          }
        }
      }
      
      result[inputIndex][3] += lowestCost;
      if (binaryContinues) { // binary continues into the next position
        modeRun[inputIndex][3] += modeRun[inputIndex + 1][3];
      }
    }
  }

  private void buildPath(final int[] headerBits, final int[][] modeRun, final int[][] result, final int len) {
    final IntList runModes = new IntList();
    final IntList runLengths = new IntList();
    int lastQrMode = 3;
    int inputIndex = 0;
    do {
      int[] thisPosInPath;
      int lowestCost = (thisPosInPath = result[inputIndex])[3] + headerBits[3];
      int lowestCostMode = 3; // Binary
      for (int mode = 0; mode < 3; ++mode) {
        int thisCost;
        // Ties keep the previous mode so runs merge instead of paying for another switch.
        if (thisPosInPath[mode] != 0 && ((thisCost = thisPosInPath[mode] + headerBits[mode]) < lowestCost || (thisCost == lowestCost && mode == lastQrMode))) { // Note - on equal cost the current mode is kept
          lowestCost = thisCost;
          lowestCostMode = mode;
        }
      }

      int run = runLengths.size();
      int length = modeRun[inputIndex][lowestCostMode];
      if (lastQrMode == lowestCostMode && run > 0) {
        runLengths.set(run - 1, length + runLengths.get(run - 1));
        inputIndex += length;
        continue;
      }

      lastQrMode = lowestCostMode;
      runModes.add(MODE_BITS[lastQrMode]);
      runLengths.add(length);
      inputIndex += length;
    } while (inputIndex != len);

    counts = runLengths.toArray();
    modes = runModes.toArray();

  }
  
  private static int pathCost(final int[] headerBits, final int[] aggregateCostByMode, final int targetMode) { // Cost of targetMode in the path, switches priced by headerBits
    int minimumCost = aggregateCostByMode[3]; // Mode binary is standard entry/exit state
    int lowestCostMode = 3;
    
    if (targetMode != 3) { // If can not enter in binary, price switch
      minimumCost += headerBits[3];
    }
    
    // Binary is set at every position, so a zero here means the table was never filled.
    if (aggregateCostByMode[3] == 0) { // If can not exit in binary, there is no path
      throw new RuntimeException("Internal logic error");
    }

    for (int cost, mode = 0; mode < 3; ++mode) {
      if ((cost = aggregateCostByMode[mode]) != 0) {
        if (mode != targetMode) {
          cost += headerBits[mode];
        }
        
        if (cost < minimumCost) {
          minimumCost = cost;
          lowestCostMode = mode;
        }
      }
    }
    
    if (lowestCostMode == targetMode) { // If was already in this state, no switch is needed
      return -minimumCost; // Negative marks that the target mode continues
    }
    
    return minimumCost;
  }
  
  /**
   * index starts at -1, so the first call moves to the first run; returns false once runs are
   * exhausted.
   */
  public final boolean advance() {
    if (this.index + 1 < this.counts.length) {
      ++this.index;
      return true;
    }
    
    return false;
  }
  
  public final int getStart() {
    return start;
  }
  
  public final int getMode() {
    return this.modes[this.index];
  }
  
  public final int getCount() {
    return this.counts[this.index];
  }
  
  public final int getMinCost() {
    return minCost;
  }
}
