package unnamed;

import java.io.EOFException;

/**
 * Locates the two side finder patterns on the top row and the bottom row, then derives module
 * count and size for sampling.
 */
final class FinderSideDetector extends LineTracer {
  private ScaledBitMatrix image;
  private DetectionResult result;
  private int moduleCount;
  private int sizeEstimate;
  
  @Override
  public final void detect(final ScaledBitMatrix image, final long deadline, final ResultPointCallback resultCallback) throws EOFException, EncodeException {
    this.image = image;
    final Point topStart = new Point();
    final Point topEnd = new Point();
    final Point bottomStart = new Point();
    final Point bottomEnd = new Point();

    findSide(image, true, topStart, topEnd);

    findSide(image, false, bottomStart, bottomEnd);

    // The larger vertical gap between matching top and bottom points is kept as the size estimate.
    int startHeight = bottomStart.y > topStart.y ? bottomStart.y - topStart.y : topStart.y - bottomStart.y;
    int endHeight = bottomEnd.y > topEnd.y ? bottomEnd.y - topEnd.y : topEnd.y - bottomEnd.y;
    sizeEstimate = startHeight > endHeight ? startHeight : endHeight;
    // Corner order passed is bottom-start, bottom-end, top-end, top-start.
    result = new DetectionResult(bottomStart, bottomEnd, topEnd, topStart);
  }

  private void findSide(final ScaledBitMatrix image, final boolean topToBottom, final Point startPoint, final Point endPoint) throws EOFException, EncodeException {
    final int height = image.getHeight();
    
    // A negative count makes scanForFinders walk upward from the last row for height lines.
    final boolean found = topToBottom
            ? scanForFinders(image, 0, height, startPoint, endPoint)
            : scanForFinders(image, height - 1, -height, startPoint, endPoint);
    
    if (found) {
      LineWalker lineWalker = new LineWalker(image, endPoint, startPoint);
      if (lineWalker.isCurrentSet())
        lineWalker.countRun(2);
      
      for(int i=0;i< 8;i++)
        lineWalker.countRun(2);
      
      int rightX = endPoint.x;
      
      lineWalker.fillPoint(endPoint);
      
      // Run width of the walked span scaled by 17 modules per pattern; a zero divisor throws
      // ArithmeticException when the walk leaves endPoint.x unchanged.
      moduleCount = (rightX - startPoint.x - 1) / (rightX - endPoint.x) * 17;
    } else {
      if (topToBottom) {
        // Moves one line further in the scan direction before walking from start to end.
        ++startPoint.y;
        ++endPoint.y;
      } else {
        --startPoint.y;
        --endPoint.y;
      }
      
      LineWalker lineWalker = new LineWalker(image, startPoint, endPoint);
      
      int currentRun = -1;
      try {
        // currentRun is kept outside the loop so the exception message reports which of the eight
        // runs ran out.
        for (currentRun = 0; currentRun < 8; ++currentRun) {
          lineWalker.countRun(2);
        }
      } catch( Exception ex ) {
        throw new EncodeException("EOF in findSide @ iteration " + currentRun);
      }
      
      lineWalker.fillPoint(startPoint);
      LineWalker lineWalker2 = new LineWalker(image, endPoint, startPoint);
      if (lineWalker2.isCurrentSet()) {
        lineWalker2.countRun(2);

        lineWalker2.fillPoint(endPoint);
      }
    }
  }

  /**
   * Returns true when the left pattern is found before the right, false when the right is found
   * first; throws if both are not found within lineCount lines.
   */
  private static boolean scanForFinders(final ScaledBitMatrix image, int startingLine, int lineCount, final Point startPoint, final Point endPoint) throws EncodeException {
    boolean left = false, right = false;
    int direction = 1, leftWidth = 0;
    if (lineCount < 0) {
      lineCount = -lineCount;
      direction = -1;
    }

    // The pre-decrement runs the loop exactly lineCount times.
    for (int line = startingLine; --lineCount >= 0; line += direction) {
      final int[] lengths = image.getRunLengths(line, false);
      // Eight runs form one candidate, so the last start index must leave room for them.
      final int maxI = lengths.length - 8;

      // Step over pairs of runs, so that every candidate starts on the same colour
      int runIndex = image.isDark(0, line) ? 0 : -1;
      while ((runIndex += 2) < maxI) {
        int length = 0;
        for (int j = 0; j < 8; j++) {
          length += lengths[runIndex + j];
        }
        // A pattern spans 17 modules, so fewer than 17 pixels cannot hold one.
        if (length < 17) {
          continue;
        }
        
        // Module width in eighths of a pixel: a 34-pixel span gives 34*8/17 = 16, and the
        // tolerance becomes 8 + 16/2 = 16.
        length <<= 3;
        length /= 17;
        int tolerance = 8 + (length >> 1);
        // First, check for side finder on "left" side
        if (!left && matchesPattern(lengths, runIndex, LookupTables.startPattern, length, tolerance)) {
          if (!right) {
            // Skips past the matched runs so the position marks their far edge when the right
            // pattern is still unseen.
            runIndex += 8;
          }
          setPosition(startPoint, runIndex, lengths, line);
          if (right) return false; // If both were already found, bail

          left = true;
          leftWidth = length;
          // Jumps past this candidate; together with the loop step this moves 18 runs on.
          runIndex += 16;
          continue;
        }
        // Next, check for side finder on "right" side, with the module width of the left one once
        // that is found, so that data runs in other proportions do not pass for it
        if (!right && matchesPattern(lengths, runIndex, LookupTables.stopPattern, left ? leftWidth : length, tolerance)) {
          if (left) {
            runIndex += 8;
          }
          setPosition(endPoint, runIndex, lengths, line);
          if (left) return true; // found both, all done

          right = true;
        }
      }
    }

    throw new EncodeException("Can get finders");
  }

  /**
   * Each run, in eighths of a pixel, must be within the tolerance of its table width times the
   * module width.
   */
  private static boolean matchesPattern(final int[] lengths, final int startI, final short[] widths, final int moduleWidth, final int tolerance) {
    final int endI = startI + 8;
    for (int i = startI, j = 0; i < endI; ++i, ++j) {
      int length = widths[j] * moduleWidth;
      int size = lengths[i] << 3;
      int diff = length - size;
      if ((diff < 0 ? -diff : diff) > tolerance) {
        return false;
      }
    }

    return true;
  }

  /**
   * The x coordinate is the summed width of all runs before index start.
   */
  private static void setPosition(final Point point, final int start, final int[] lengths, final int y) {
    int x = 0;
    for (int index = 0; index < start; ++index) {
      x += lengths[index];
    }

    point.x = x;
    point.y = y;
  }

  @Override
  public final boolean[][] getMatrix() {
    return DetectionResult.sampleGrid(image, result, moduleCount, sizeEstimate, true);
  }
}
