/*
 * Locates a four-sided symbol whose two adjacent sides are solid dark edges in a binarized image.
 * detect sweeps families of parallel scan lines at angles from 0 to 45 degrees, each line also
 * mirrored top to bottom, and findImage follows each line looking for a dark run longer than
 * moduleSize. Such a run is pushed sideways onto a straight edge by refinePoints and
 * findCandidate. The neighbouring sides are then predicted from that edge and confirmed, and
 * estimateModuleCount counts modules between opposite sides. matrix and moduleSize are set by
 * detect before any scanning, and result, resultLeft and resultTop, filled on success, are what
 * getMatrix samples.
 */
package unnamed;

import java.io.EOFException;

final class QuadDetector extends LineTracer {
   /**
    * Gap in pixels between neighbouring parallel scan lines; the angled step sizes in detect are
    * derived from it.
    */
   private static int ROUGH_CELL_SIZE = 2;
   /**
    * Angle increment in sineTable entries, so 2.5 degrees given the table's half-degree index.
    */
   private static int ANGLE_STEP_SIZE = 5;
   /**
    * A dark run must be longer than the shorter image side divided by this to be examined; a
    * 300-pixel side gives 20.
    */
   private static int MODULE_SIZE_DIVISOR = 15;
   // Fixed-point slopes, indexed by angle in half degrees.
   private static char[] sineTable = {
      0, 18, 36, 54, 71, 89, 107, 125, 143, 161, 178, 196, 214, 232, 250,
      267, 285, 303, 320, 338, 356, 373, 391, 408, 426, 443, 461, 478, 495, 513,
      530, 547, 565, 582, 599, 616, 633, 650, 667, 684, 700, 717, 734, 751, 767,
      784, 800, 817, 833, 849, 866, 882, 898, 914, 930, 946, 961, 977, 993, 1008,
      1024, 1039, 1055, 1070, 1085, 1100, 1115, 1130, 1145, 1160, 1175, 1189, 1204, 1218, 1233,
      1247, 1261, 1275, 1289, 1303, 1316, 1330, 1344, 1357, 1370, 1384, 1397, 1410, 1423, 1435,
      1448, 1461, 1473, 1486, 1498, 1510, 1522, 1534, 1546, 1557, 1569, 1580, 1592, 1603, 1614,
      1625, 1636, 1646, 1657, 1667, 1678, 1688, 1698, 1708, 1718, 1727, 1737, 1746, 1755, 1765,
      1774, 1782, 1791, 1800, 1808, 1817, 1825, 1833, 1841, 1848, 1856, 1864, 1871, 1878, 1885,
      1892, 1899, 1905, 1912, 1918, 1924, 1931, 1936, 1942, 1948, 1953, 1959, 1964, 1969, 1974,
      1978, 1983, 1987, 1991, 1996, 1999, 2003, 2007, 2010, 2014, 2017, 2020, 2023, 2026, 2028,
      2030, 2033, 2035, 2037, 2039, 2040, 2042, 2043, 2044, 2045, 2046, 2047, 2047, 2048, 2048,
      2048
   };

   /**
    * Corners of the last located symbol, set only when findImage succeeds and sampled by
    * getMatrix.
    */
   private DetectionResult result;
   /**
    * Module counts from the two estimateModuleCount calls, passed to the sampler together with
    * result.
    */
   private int resultLeft;
   private int resultTop;
   private ScaledBitMatrix matrix;
   /**
    * Minimum dark run length that findImage examines, recomputed by each detect call.
    */
   private int moduleSize;

   /**
    * Tries the angles in turn and returns at the first line that yields a symbol; once all of them
    * fail it throws Unreadable.
    */
   @Override
   public final void detect(ScaledBitMatrix matrix_, long deadline_, ResultPointCallback _resultPointCallback) throws EncodeException {
      matrix = matrix_;
      int imgWidth = matrix_.getWidth();
      int imgHeight;
      int primaryExtent;
      // primaryExtent, a third of the shorter side, is how far from the corner the first angled
      // line starts on each axis.
      if ((imgHeight = matrix_.getHeight()) < imgWidth) {
         primaryExtent = imgHeight / 3;
         moduleSize = imgHeight / MODULE_SIZE_DIVISOR;
      } else {
         primaryExtent = imgWidth / 3;
         moduleSize = imgWidth / MODULE_SIZE_DIVISOR;
      }
      Point pt = new Point();
      for (int ii = 0; ii < 95; ii += ANGLE_STEP_SIZE) {
         // sineTable holds the sine in units of 1/2048, so entry 180 is 2048 and entry 90 is 1448;
         // index 180 - ii gives the cosine of the same angle.
         char h_slope = sineTable[ii];
         char v_slope = sineTable[180 - ii];
         int h_stepSize;
         // Step sizes are 2^20 / slope, the 2-pixel spacing divided by sine or cosine in 8-bit
         // fixed point; at ii = 90 both are 1048576 / 1448 = 724, about 2.83 pixels per axis. At
         // ii = 0 the sine is zero and only vertical lines are scanned.
         if ((h_stepSize = h_slope > '\0' ? (ROUGH_CELL_SIZE << 19) / h_slope : 0) == 0) {
            // Vertical scan lines across the whole image.
            for (int x = 0; x < imgWidth; x += ROUGH_CELL_SIZE) {
               if (findImage(x, 0, x, imgHeight - 1, pt)) {
                  return;
               }
            }
         } else {
            int v_stepSize = v_slope > '\0' ? (ROUGH_CELL_SIZE << 19) / v_slope : 0;
            // Line end points are kept in 8-bit fixed point.
            int leftStepCountX = primaryExtent * h_slope >> 3;
            int leftStepCountY = 0;
            int rightStepCountX = 0;
            int rightStepCountY = primaryExtent * v_slope >> 3;
            // slope >> 3 turns the 1/2048 scale into 1/256: for a 300 by 300 image primaryExtent
            // is 100, and at 45 degrees 100 * 1448 >> 3 = 18100, so the first line runs from (70,
            // 0) to (0, 70).
            int leftX = leftStepCountX >> 8;
            int leftY = 0;
            int rightX = 0;
            int rightY = rightStepCountY >> 8;
            // The sweep ends once the left end point reaches the mirror of the right end's
            // starting height, leftY < 230 in the example above.
            int rightLimit = imgHeight - rightY;
            boolean overshootLeftX = false;
            boolean overshootRightY = false;
            while (leftY < rightLimit) {
               // Each line is tried as given and reflected top to bottom, so both diagonal
               // directions are covered.
               if (findImage(leftX, leftY, rightX, rightY, pt)
                     || findImage(rightX, imgHeight - 1 - rightY, leftX, imgHeight - 1 - leftY, pt)) {
                  return;
               }
               // The left end moves right along the top edge until it leaves the image, then down
               // the right edge; the right end moves down the left edge, then right along the
               // bottom edge.
               if (overshootLeftX) {
                  leftY = (leftStepCountY += h_stepSize) >>> 8;
               } else {
                  leftX = (leftStepCountX += v_stepSize) >>> 8;
               }
               if (overshootRightY) {
                  rightX = (rightStepCountX += v_stepSize) >>> 8;
               } else {
                  rightY = (rightStepCountY += h_stepSize) >>> 8;
               }
               if (leftX < imgWidth && rightY < imgHeight) {
                  continue;
               }
               // Clamp the end points that left the image back onto its border.
               int clampedY = 0;
               int clampedX = 0;
               if (leftX >= imgWidth) {
                  // The overshoot flags switch that end point to its second edge for all later
                  // steps of this angle.
                  overshootLeftX = true;
                  clampedY = (rightY * (imgWidth - leftX - 1) + (rightX - leftX >> 1)) / (rightX - leftX);
               }
               if (rightY >= imgHeight) {
                  overshootRightY = true;
                  clampedX = (leftX * (rightY - imgHeight - 1) + (rightY - leftY >> 1)) / (rightY - leftY);
               }
               if (leftX >= imgWidth) {
                  leftY = clampedY;
                  leftStepCountX = (leftX = imgWidth - 1) << 8;
                  leftStepCountY = leftY << 8;
               }
               if (rightY >= imgHeight) {
                  rightX = clampedX;
                  rightY = imgHeight - 1;
                  rightStepCountX = rightX << 8;
                  rightStepCountY = rightY << 8;
               }
            }
            // The deadline is checked only after a whole angle's sweep, and a deadline of 0
            // disables the check.
            if (deadline_ > 0L && System.currentTimeMillis() > deadline_) {
               throw new EncodeException("Timeout");
            }
         }
      }
      throw new EncodeException("Unreadable");
   }

   /**
    * Walks the line from (x1, y1) to (x2, y2) run by run and returns true as soon as a dark run
    * longer than moduleSize leads to a complete symbol. Reaching the line's end gives false, as
    * does any other exception, which is printed first.
    */
   private boolean findImage(int x1, int y1, int x2, int y2, Point p) {
      LineWalker lineWalker = new LineWalker(matrix, x1, y1, x2, y2);
      boolean edge;
      if (edge = matrix.isDark(x1, y1)) {
         p.x = x1;
         p.y = y1;
      }
      try {
         while (true) {
            // edge is true while the walk is inside a dark run: when a light run ends, p marks
            // where the dark run starts, and when a dark run ends its length is checked.
            int len = lineWalker.countRun(2);
            if (!edge) {
               edge = true;
               lineWalker.fillPoint(p);
               continue;
            }
            edge = false;
            if (len > moduleSize) {
               Point p2 = lineWalker.currentPoint();
               boolean found = false;
               locate:
               {
                  // The run from p to p2 crosses a dark area; it is shifted onto an edge and
                  // fitted twice, the second fit starting from the first one's line, to give
                  // rect1, the first solid side.
                  if (!refinePoints(p, p2)) {
                     break locate;
                  }
                  refineEdge(matrix, p, p2);
                  Candidate rect0;
                  if ((rect0 = findCandidate(p, p2)) == null) {
                     break locate;
                  }
                  p.x = rect0.startX;
                  p.y = rect0.startY;
                  p2.x = rect0.endX;
                  p2.y = rect0.endY;
                  if (!refinePoints(p, p2)) {
                     break locate;
                  }
                  refineEdge(matrix, p, p2);
                  Candidate rect1;
                  if ((rect1 = findCandidate(p, p2)) == null) {
                     break locate;
                  }

                  int dx = rect1.endX - rect1.startX;
                  int dy = rect1.endY - rect1.startY;

                  FinderCandidate r1;
                  boolean secondFound;
                  // (dx, dy) is rect1's direction and (dy, -dx) is that direction turned a right
                  // angle, so cornerPairs lies three quarters of a side along and across from
                  // rect1's start.
                  Point cornerPairs = new Point(rect1.startX + 3 * (dx + dy) / 4, rect1.startY + 3 * (dy - dx) / 4);
                  if (!findBoundary(matrix, rect1.end, cornerPairs,
                        new Point(cornerPairs.x + dx / 2, cornerPairs.y + dy / 2), false)) {
                     break locate;
                  }
                  // A solid side at rect1's end sets secondFound and becomes rect0; otherwise the
                  // line to cornerPairs is kept as r1, a non-solid side.
                  if ((rect0 = findCandidate(rect1.end, cornerPairs)) != null) {
                     r1 = null;
                     secondFound = true;
                  } else {
                     secondFound = false;
                     r1 = new FinderCandidate(rect1.end, cornerPairs);
                  }

                  // (ex, ey) is the second solid side's direction when it was found, otherwise
                  // rect1's direction turned a right angle, and it predicts a point near the side
                  // at rect1's start.
                  int ex = secondFound ? rect0.endX - rect0.startX : dy, ey = secondFound ? rect0.endY - rect0.startY : -dx;
                  Point cornerC = new Point(rect1.startX + (dx + 3 * ex) / 4, rect1.startY + (dy + 3 * ey) / 4);
                  if (!findBoundary(matrix, rect1.start, cornerC,
                        new Point(cornerC.x - dx / 2, cornerC.y - dy / 2), true)) {
                     break locate;
                  }
                  // The start side becomes the line r1 when the end side was solid; otherwise it
                  // must itself be solid and becomes rect0.
                  if (secondFound) {
                     r1 = new FinderCandidate(rect1.start, cornerC);
                  } else if ((rect0 = findCandidate(cornerC, rect1.start)) == null) {
                     break locate;
                  }

                  Point hook1;
                  FinderCandidate r2;
                  Point t0, t1, t2, t3;
                  int n1, n2;
                  // hook1 predicts the fourth corner by moving one solid side's free end by the
                  // other solid side's vector, offset by about a quarter side, and the side
                  // through it becomes r2.
                  if (secondFound) {
                     int dx2 = rect0.endX + rect1.startX - rect1.endX;
                     int dy2 = rect0.endY + rect1.startY - rect1.endY;
                     hook1 = new Point(dx2 + (dx - dy >> 2), dy2 + (dy + dx >> 2));
                     if (!findBoundary(matrix, rect0.end, hook1,
                           new Point(dx2 - (rect1.startX - rect0.endX >> 2), dy2 - (rect1.startY - rect0.endY >> 2)),
                           false)) {
                        break locate;
                     }
                     r2 = new FinderCandidate(rect0.end, hook1);
                     // t0 and t1 are where a solid side meets a non-solid one; n1 and n2 are the
                     // fitted module widths for the two estimateModuleCount calls.
                     t0 = rect0.intersect(r2);
                     t1 = rect1.intersect(r1);
                     n1 = rect1.moduleWidth;
                     n2 = rect0.moduleWidth;
                  } else {
                     int dx2 = rect1.endX + rect0.startX - rect0.endX;
                     int dy2 = rect1.endY + rect0.startY - rect0.endY;
                     hook1 = new Point(dx2 - (dx2 - rect0.endX >> 2), dy2 - (dy2 - rect0.endY >> 2));
                     if (!findBoundary(matrix, rect0.start, hook1,
                           new Point(dx2 - (rect1.endX - rect0.startX >> 2), dy2 - (rect1.endY - rect0.startY >> 2)),
                           true)) {
                        break locate;
                     }
                     r2 = new FinderCandidate(rect0.start, hook1);
                     t0 = rect1.intersect(r1);
                     t1 = rect0.intersect(r2);
                     n1 = rect0.moduleWidth;
                     n2 = rect1.moduleWidth;
                  }

                  // t3 is the corner where both solid sides meet, and hook1 takes the far corner
                  // where r1 and r2 cross.
                  t3 = rect1.intersect(rect0);
                  (t2 = r1.intersect(r2)).copyTo(hook1);

                  // estimateModuleCount moves t1 and hook1 onto its chosen line, which then
                  // replaces r1. The second call does the same to t0 and t2 for r2, and the far
                  // corner is then intersected again from the refined lines.
                  resultLeft = estimateModuleCount(t1, t3, hook1, t0, n1);

                  r1.startX = t1.x;
                  r1.startY = t1.y;
                  r1.endX = hook1.x;
                  r1.endY = hook1.y;

                  resultTop = estimateModuleCount(t0, t3, t2, t1, n2);

                  r2.startX = t0.x;
                  r2.startY = t0.y;
                  r2.endX = t2.x;
                  r2.endY = t2.y;

                  t2 = r1.intersect(r2);

                  result = new DetectionResult(t3, t0, t2, t1);
                  found = true;
               }
               if (found) {
                  return true;
               }
            }
         }
      } catch (EOFException e) {
         return false;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Shifts the segment p1 to p2 perpendicular to itself, one step at a time to each side, and
    * moves both points onto the first shifted copy that is light. It fails if both sides have
    * turned light at the start of a step, if neither has by step 11, or on any exception;
    * otherwise it returns true after twenty steps.
    */
   private boolean refinePoints(Point p1, Point p2) {
      Point pt = new Point();
      LineWalker finder;
      (finder = new LineWalker(0, 0, p1.y - p2.y, p2.x - p1.x)).setStopAtEnd(false);
      boolean side1Ok = false, side2Ok = false;

      try {
         finder.step();
         for (int c = 0; c < 20; c++) {
            if ((side1Ok && side2Ok) || ((!side1Ok && !side2Ok) && (c > 10)))
               return false;
            finder.step();
            finder.fillPoint(pt);

            if (!side1Ok) {
               try {
                  // A side counts as light only when this walk ends in EOFException and the
                  // shifted start pixel is light.
                  new LineWalker(matrix, p1.x + pt.x, p1.y + pt.y, p2.x + pt.x, p2.y + pt.y).countRun(3);
               } catch (EOFException e) {
                  if (!matrix.isDark(p1.x + pt.x, p1.y + pt.y)) {
                     side1Ok = true;
                     p1.x += pt.x;
                     p2.x += pt.x;
                     p1.y += pt.y;
                     p2.y += pt.y;
                  }
               }
            }

            // Swapping reverses the segment's direction, which keeps the dark area on the same
            // side of the direction from p1 to p2 as a side-one shift does.
            if (!side2Ok) {
               try {
                  new LineWalker(matrix, p1.x - pt.x, p1.y - pt.y, p2.x - pt.x, p2.y - pt.y).countRun(3);
               } catch (EOFException e) {
                  if (!matrix.isDark(p1.x - pt.x, p1.y - pt.y)) {
                     side2Ok = true;
                     // Shift to the other side and swap the end points.
                     int x = p1.x - pt.x;
                     int y = p1.y - pt.y;
                     p1.x = p2.x - pt.x;
                     p1.y = p2.y - pt.y;
                     p2.x = x;
                     p2.y = y;
                  }
               }
            }

         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Measures the dark run along copies of p1 to p2 shifted step by step to one side. It returns a
    * Candidate when the longest runs nearly span the segment, and null otherwise. The Candidate's
    * line is the middle of the band of near-longest runs, and moduleWidth is the number of shifts
    * in that band.
    */
   private Candidate findCandidate(Point p1, Point p2) {
      int maxRunPoint = 0;
      Point p = new Point();
      Point maxPoint0 = new Point(), maxPoint1 = new Point(),
            minPoint0 = new Point(), minPoint1 = new Point();
      LineWalker finder = new LineWalker(0, 0, p1.y - p2.y, p2.x - p1.x);
      int maxRunLength = 0;

      try {
         // One step is taken before the loop and its exception ignored, so the twenty measured
         // offsets start one step out.
         finder.stepBack();
      } catch (Exception e) {
      }
      for (int c = 0; c < 20; c++) {
         finder.stepBack();
         finder.fillPoint(p);
         int offsetX = p.x, offsetY = p.y;
         LineWalker finder2;
         (finder2 = new LineWalker(matrix, p1.x + offsetX, p1.y + offsetY, p2.x + offsetX, p2.y + offsetY)).setStopAtEnd(false);

         int runBefore;

         // From a light start the light run is skipped and p marks where the dark begins. From a
         // dark start the reflected walker measures how far the dark reaches back past p1 into
         // runBefore, falling back to p2's shifted position if that walk fails.
         if (!matrix.isDark(p1.x + offsetX, p1.y + offsetY)) {
            try {
               finder2.countRun(2);
               finder2.fillPoint(p);
               runBefore = 0;
            } catch (Exception e) {
               continue;
            }
         } else {
            LineWalker invertFinder = new LineWalker.ReflectedWalker(finder2);
            try {
               runBefore = invertFinder.countRun(2) - 1;
               invertFinder.stepBack();
               invertFinder.fillPoint(p);
            } catch (Exception e) {
               p.x = p2.x + offsetX;
               p.y = p2.y + offsetY;
               runBefore = 0;
            }
         }
         int runLength;
         try {
            runLength = runBefore + finder2.countRun(2);
         } catch (Exception e) {
            continue;
         }

         // Runs within 4 pixels of the best form one band. For runs 30, 52, 54, 53, 40 the maximum
         // resets to 30 and then to 52, the next two join its band so maxRunPoint ends at 3, and
         // 40 < 48 stops the loop. The min points keep the band's first line and the max points
         // its last.
         if (runLength < maxRunLength - 4)
            break;
         p.copyTo(maxPoint0);
         finder2.stepBack();
         finder2.fillPoint(maxPoint1);
         if (runLength > maxRunLength + 4) {
            maxPoint0.copyTo(minPoint0);
            maxPoint1.copyTo(minPoint1);
            maxRunLength = runLength;
            maxRunPoint = 0;
         }
         ++maxRunPoint;
      }

      // Accepted only if the band's run is within 4 pixels of the segment length, for example 52 +
      // 4 >= 55; averaging the band's first and last lines gives the centre line.
      if (maxRunLength + 4 >= LineWalker.distance(p1, p2) && maxRunPoint != 0) {
         maxPoint0.x = (minPoint0.x + maxPoint0.x) / 2;
         maxPoint0.y = (minPoint0.y + maxPoint0.y) / 2;
         maxPoint1.x = (minPoint1.x + maxPoint1.x) / 2;
         maxPoint1.y = (minPoint1.y + maxPoint1.y) / 2;

         LineWalker finder2 = new LineWalker.ReflectedWalker(matrix, maxPoint1, maxPoint0);

         // For each end in turn, a reflected walker steps 8 back, crosses one run, then advances
         // up to maxRunPoint steps; the midpoint of those two positions becomes end on the first
         // pass and start on the second.
         try {
            for (int ii = 0; ii < 2; ii++) {
               finder2.setStopAtEnd(false);
               for (int jj = 0; jj < 8; jj++)
                  finder2.stepBack();
               finder2.countRun(1);

               finder2.fillPoint(p);
               int m0x = p.x, m0y = p.y;
               int yOffset = 0;
               while (true) {
                  try {
                     if (yOffset >= maxRunPoint || finder2.step()) {
                        break;
                     }
                  } catch (ArrayIndexOutOfBoundsException e) {
                     finder2.stepBack();
                     break;
                  }
                  yOffset++;
               }
               finder2.fillPoint(p);
               if (ii == 0) {
                  minPoint1.x = (m0x + p.x) / 2;
                  minPoint1.y = (m0y + p.y) / 2;
                  finder2 = new LineWalker.ReflectedWalker(matrix, maxPoint0, maxPoint1);
               } else {
                  minPoint0.x = (m0x + p.x) / 2;
                  minPoint0.y = (m0y + p.y) / 2;
               }
            }
         } catch (Exception e) {
            return null;
         }

         return new Candidate(maxPoint0, maxPoint1, minPoint0, minPoint1, maxRunPoint);
      }
      return null;
   }

   /**
    * Walks point0 to point1 and point2 to point3 in step, and on each step counts the runs along
    * the line joining the current points. Counting stops when a count falls below the best so far
    * or after 50 lines. It returns one more than the best count and moves point0 and point2 onto
    * the stored line near the middle of the counted sequence.
    */
   private int estimateModuleCount(Point point0, Point point1, Point point2, Point point3, int moduleWidth) throws EOFException {
      final Point m0 = new Point();
      final Point m1 = new Point();
      // These samplers read no pixels: each call only records the walker's current coordinate, so
      // step() serves to read positions along the two lines.
      LineWalker finder1 = new LineWalker(new LineWalker.Sampler() {

         @Override
         public final boolean isDark(int x, int y) {
            m0.x = x;
            m0.y = y;
            return true;
         }

      }, point0, point1);
      LineWalker finder2 = new LineWalker(new LineWalker.Sampler() {

         @Override
         public final boolean isDark(int x, int y) {
            m1.x = x;
            m1.y = y;
            return true;
         }

      }, point2, point3);
      int maxLength = 0, halfModuleWidth = ((moduleWidth + 1) / 2);
      FinderCandidate[] maxPoints = new FinderCandidate[50];
      int i;
      for (i = 0; i < 50; i++) {
         try {
            finder1.step();
            finder2.step();

            LineWalker finder3 = new LineWalker(matrix, m0, m1);

            int len = 0;
            try {
               do {
                  // Each successful countRun consumes one run, with half the module width rounded
                  // up as its argument; len counts them until the walker throws at the line's end.
                  finder3.countRun(halfModuleWidth);
                  ++len;
               } while (true);
            } catch (Exception e) {
            }
            if (len < maxLength) {
               break;
            }
            maxLength = len;
            maxPoints[i] = new FinderCandidate(m0, m1);
         } catch (Exception e) {
            break;
         }
      }
      // Example: counts 9, 11, 11, 10 stop at i = 3 with maxLength 11, so 12 is returned and slot
      // (3 + 1) >> 1 = 2 is the chosen line.
      int result = maxLength + 1;
      // With fewer than two lines at the longest run there is no timing edge to centre on, and
      // slot (i + 1) / 2 would be unfilled: the candidate is dropped as at the end of a scan line.
      if (i < 2) {
         throw new EOFException();
      }
      FinderCandidate bestPair = maxPoints[(i + 1) >> 1];

      point0.x = bestPair.startX;
      point0.y = bestPair.startY;
      point2.x = bestPair.endX;
      point2.y = bestPair.endY;

      return result;
   }

   /**
    * Meaningful only after detect has returned normally, since result is set only on success.
    */
   @Override
   public final boolean[][] getMatrix() {
      return DetectionResult.sample(matrix, result, resultLeft, resultTop, true);
   }

   /**
    * A fitted solid edge: the inherited centre line, start and end points refined past its ends,
    * and moduleWidth, the count of shifted lines in its longest-run band.
    */
   static final class Candidate extends FinderCandidate {
      Point start;
      Point end;
      int moduleWidth;

      Candidate(Point realStart_, Point realEnd_, Point start_, Point end_, int moduleWidth_) {
         super(realStart_, realEnd_);
         start = start_;
         end = end_;
         moduleWidth = moduleWidth_;
      }
   }
}
