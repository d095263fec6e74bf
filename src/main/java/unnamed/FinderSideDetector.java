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
  public final void detect(final ScaledBitMatrix image, final long imageBuffer, final ResultPointCallback resultCallback) throws EOFException, EncodeException {
    this.image = image;
    final Point pointA = new Point();
    final Point pointB = new Point();
    final Point pointC = new Point();
    final Point pointD = new Point();

    findSide(image, true, pointA, pointB);

    findSide(image, false, pointC, pointD);

    // The larger vertical gap between matching top and bottom points is kept as the size estimate.
    int topHeight = pointC.y > pointA.y ? pointC.y - pointA.y : pointA.y - pointC.y;
    int bottomHeight = pointD.y > pointB.y ? pointD.y - pointB.y : pointB.y - pointD.y;
    sizeEstimate = topHeight > bottomHeight ? topHeight : bottomHeight;
    // Corner order passed is bottom-start, bottom-end, top-end, top-start.
    result = new DetectionResult(pointC, pointD, pointB, pointA);
  }

  private void findSide(final ScaledBitMatrix image, final boolean topToBottom, final Point startPoint, final Point endPoint) throws EOFException, EncodeException {
    final int height = image.getHeight();
    
    // A negative increment makes scanForFinders walk upward from the last row for height lines.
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
        startPoint.y = ++startPoint.y;
        endPoint.y = ++endPoint.y;
      } else {
        startPoint.y = --startPoint.y;
        endPoint.y = --endPoint.y;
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
   * first; throws if both are not found within lineIncrement lines.
   */
  private static boolean scanForFinders(final ScaledBitMatrix image, int startingLine, int lineIncrement, final Point startPoint, final Point endPoint) throws EncodeException {
    boolean left = false, right = false;
    int direction = 1, leftWidth = 0;
    if (lineIncrement < 0) {
      lineIncrement = -lineIncrement;
      direction = -1;
    }

    // The pre-decrement runs the loop exactly lineIncrement times.
    for (int line = startingLine; --lineIncrement >= 0; line += direction) {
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
        int lengthFive = 8 + (length >> 1);
        // First, check for side finder on "left" side
        if (!left && matchesPattern(lengths, runIndex, LookupTables.primaryShortTable, length, lengthFive)) {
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
        if (!right && matchesPattern(lengths, runIndex, LookupTables.secondaryShortTable, left ? leftWidth : length, lengthFive)) {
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
  private static boolean matchesPattern(final int[] lengths, final int startI, final short[] widths, final int lengthFive, final int lengthFiveNew) {
    final int endI = startI + 8;
    for (int i = startI, j = 0; i < endI; ++i, ++j) {
      int length = widths[j] * lengthFive;
      int size = lengths[i] << 3;
      int diff = length - size;
      if ((diff < 0 ? -diff : diff) > lengthFiveNew) {
        return false;
      }
    }

    return true;
  }

  /**
   * The x coordinate is the summed width of all runs before index start.
   */
  private static void setPosition(final Point point, final int start, final int[] codeWords, final int y) {
    int x = 0;
    for (int len = start, index = 0; index < len; ++index) {
      x += codeWords[index];
    }

    point.x = x;
    point.y = y;
  }

  @Override
  public final boolean[][] getMatrix() {
    boolean[][] matrix = DetectionResult.sampleGrid(image, result, moduleCount, sizeEstimate, true);
    return matrix;
  }
}
