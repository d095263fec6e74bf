package unnamed;

import java.io.EOFException;
import java.util.Vector;

/**
 * Finds the three finder patterns and the grid corners of a square code in a bit matrix;
 * detect must run before getMatrix, which samples with the points and dimension it stores.
 */
final class GridDetector extends LineTracer {
    private int dimension;
    private int alignedSize;
    private ScaledBitMatrix image;
    private ResultPointCallback callback;
    private Point bottomLeft;
    private Point topLeft;
    private Point topRight;
    private Point topRightCorner;
    private Point bottomRightCorner;
    private Point bottomLeftCorner;
    private Point topLeftCorner;
    private int moduleSize;

    /**
     * Locates the three finder patterns, then the corners and the dimension
     * of the grid.
     * 
     * @param img the image to search
     * @param deadline unused
     * @param callback callback stored with the detector
     * @throws EncodeException if the finders, corners or size can't be detected
     */
    @Override
    public final void detect(ScaledBitMatrix img, long deadline,
    		ResultPointCallback callback) throws EncodeException {
        // The corner points are reset on every call, so a failed run leaves no points from an
        // earlier image.
        topRightCorner = new Point();
        bottomRightCorner = new Point();
        bottomLeftCorner = new Point();
        topLeftCorner = new Point();

        Vector horizontal = new Vector();
        Vector vertical = new Vector();

		this.callback = callback;
		this.image = img;

        // Detect horizontal finder patterns
        int[] runs = new int[5];
        int runIndex = 0;
        boolean lastDark = false;
        int ratioShift = -1;
        // The run sums are shifted left by the count of leading zero bits of the larger side, so
        // the shift keeps them inside an int. A 640 by 480 image has 22 leading zeros and gets a
        // shift of 21.
        int largest = (image.getWidth() > image.getHeight()) ? image.getWidth()
                : image.getHeight();
        // Count the leading zero bits of the larger dimension
        for (int mask = Integer.MIN_VALUE; mask != 0 && (largest & mask) == 0; mask >>= 1) {
            ratioShift++;
        }

        int pos = 0;
        // The pixel index runs in row order, so this scan reads raw bits with getBit and must
        // finish before enableScaling, which makes getBit throw.
        for (int y = 0, ye = image.getHeight(); y < ye; y++) {
            for (int x = 0, xe = image.getWidth(); x < xe; x++, pos++) {
                boolean isDark = image.getBit(pos);
                if (isDark == lastDark) {
                    runs[runIndex]++;
                } else {
                    int ratio;
                    if (!isDark) {
                        // A pattern is tested only on a dark-to-light edge, when the five runs end
                        // with a dark run.
                        if ((ratio = checkRatio(runs, runIndex, ratioShift)) > 0) {
                            // The candidate covers from x minus the run sum up to x on row y.
                            horizontal.addElement(new FinderCandidate(x
                                    - ratio, y, x, y));
                        }
                    }
                    lastDark = isDark;
                    runIndex = (runIndex + 1) % 5;
                    runs[runIndex] = 1;
                }
            }
            // Run 0 is cleared before each new row so a run doesn't carry across the row edge.
            // Runs 1 to 3 are stale but are replaced before five new runs are checked.
            runIndex = 0;
            runs[0] = runs[4] = 0;
        }

        horizontal = mergeCandidates(horizontal);

        if (horizontal.size() < 3) {
            throw new EncodeException("Can't detect H Finders ("
                    + horizontal.size() + ")");
        }

        // Detect vertical finder patterns
        for (int x = 0, xe = image.getWidth(); x < xe; x++) {
            for (int y = 0, ye = image.getHeight(); y < ye; y++) {
                boolean isDark = image.isDark(x, y);
                if (isDark == lastDark) {
                    runs[runIndex]++;
                } else {
                    int ratio;
                    if (!isDark) {
                        if ((ratio = checkRatio(runs, runIndex, ratioShift)) > 0) {
                            // Vertical candidates hold the column in y and the row range in startX
                            // and endX, so the intersection test below compares them directly
                            // against the horizontal ones.
                            vertical.addElement(new FinderCandidate(y - ratio,
                                    x, y, x));
                        }
                    }
                    lastDark = isDark;
                    runIndex = (runIndex + 1) % 5;
                    runs[runIndex] = 1;
                }
            }
            runIndex = 0;
            runs[0] = runs[4] = 0;
        }

        vertical = mergeCandidates(vertical);
        if (vertical.size() < 3) {
            throw new EncodeException("Can't detect V Finders ("
                    + vertical.size() + ")");
        }

        // Intersection
        int finderCount = 0;
        Point[] intersections = new Point[6];
        int[] hWidths = new int[6];
        int[] vWidths = new int[6];
        for (int i = 0; i < horizontal.size(); i++) {
            FinderCandidate h = (FinderCandidate) horizontal.elementAt(i);
            for (int j = 0; j < vertical.size(); j++) {
                FinderCandidate v = (FinderCandidate) vertical.elementAt(j);

                // A pair matches when each candidate's line crosses the span of the other; the
                // point is stored as (column, row).
                if (h.y > v.startX && h.y < v.endX && v.y > h.startX
                        && v.y < h.endX) {
                    // Only the first six matches are stored, but all are counted, so more than six
                    // falls through to the failure below.
                    if (finderCount < 6) {
                        hWidths[finderCount] = h.endX - h.startX;
                        vWidths[finderCount] = v.endX - v.startX;
                        intersections[finderCount] = new Point(v.y, h.y);
                    }
                    finderCount++;
                }
            }
        }

        if (finderCount > 3 && finderCount <= 6) {
            // Sort and find best match
            // This handles cases where there are some bogus finder
            // candidates. The right finder patterns are the three
            // whose width ratios lie closest together
            int[] sort = new int[finderCount];
            for (int i = 0; i < sort.length; i++) {
            	// The width-to-height ratio is scaled by 2^15 to keep precision in integer
            	// division.
            	sort[i] = (hWidths[i] << 15) / vWidths[i];
            }

            // The widths move with their points, as the module size below is taken from them.
            for (int i = 1; i < finderCount; i++) {
                int tmp = sort[i], h = hWidths[i], v = vWidths[i];
                Point pt = intersections[i];
                int j;
                for (j = i - 1; j >= 0 && sort[j] > tmp; j--) {
                    sort[j + 1] = sort[j];
                    intersections[j + 1] = intersections[j];
                    hWidths[j + 1] = hWidths[j];
                    vWidths[j + 1] = vWidths[j];
                }
                sort[j + 1] = tmp;
                intersections[j + 1] = pt;
                hWidths[j + 1] = h;
                vWidths[j + 1] = v;
            }

            int min = Integer.MAX_VALUE;
            int minAt = 0;
            // Three neighbours in the sorted list with the smallest spread of ratios are taken as
            // the real finders.
            for (int i = 0; i < finderCount - 2; i++) {
                int spread = sort[i + 2] - sort[i];

                if (spread < min) {
                    min = spread;
                    minAt = i;
                }
            }

            intersections[0] = intersections[minAt];
            intersections[1] = intersections[minAt + 1];
            intersections[2] = intersections[minAt + 2];
            System.arraycopy(hWidths, minAt, hWidths, 0, 3);
            System.arraycopy(vWidths, minAt, vWidths, 0, 3);

            finderCount = 3;
        }

        if (finderCount != 3) {
            throw new EncodeException("Can't detect Finders(" + finderCount
                    + ")");
        }

        // Determine module size
        int minWidth = Integer.MAX_VALUE; // Minimum for module size

        for (int i = 0; i < 3; i++) {
            if (hWidths[i] < minWidth) {
                minWidth = hWidths[i];
            }

            if (vWidths[i] < minWidth) {
                minWidth = vWidths[i];
            }

            if (i == 2) {
                // Divide by 16
                moduleSize = minWidth >> 4;

                if (moduleSize < 2) {
                    moduleSize = 2;
                    // Below two pixels the matrix is read at double size, so the finder centres
                    // are doubled to stay in the new coordinates.
                    image.enableScaling(); // Causing image to get 2x2 times
                    // bigger
                    for (int k = 0; k < 3; k++) {
                        intersections[k].x <<= 1;
                        intersections[k].y <<= 1;
                    }
                } else if (moduleSize > 5) {
                    moduleSize = 5;
                }
            }
        }

        int cornerIndex = -1; // Index of the corner finder
        Point scratch = new Point();
        Point scratch2 = new Point();

        // Walk from each finder towards the other two to find the corner finder
        for (int i = 0; i < 3 && cornerIndex == -1; i++) {
            for (int j = 0; j < 2; j++) {
                int x = intersections[i].x;
                int y = intersections[i].y;
                LineWalker ln;
                int firstTarget;
                int secondTarget;

                if (j == 0) {
                    firstTarget = (i + 1) % 3;
                    secondTarget = (i + 2) % 3;
                } else {
                    firstTarget = (i + 2) % 3;
                    secondTarget = (i + 1) % 3;
                }

                try {
                    // Walk
                    ln = new LineWalker(image, x, y, intersections[firstTarget].x,
                            intersections[firstTarget].y);
                    ln.countRun(moduleSize);
                    ln.fillPoint(scratch);
                    ln.countRun(moduleSize);
                    ln.fillPoint(scratch2);

                    x = (scratch.x + scratch2.x) / 2;
                    y = (scratch.y + scratch2.y) / 2;

                    // X,y is now in the middle of a module; aim for second direction
                    ln = new LineWalker(image, x, y,
                            intersections[secondTarget].x + (x - intersections[i].x),
                            intersections[secondTarget].y + (y - intersections[i].y));
                    ln.countRun(moduleSize);
                    ln.fillPoint(scratch);
                    ln.countRun(moduleSize);
                    ln.fillPoint(scratch2);

                    int firstRunSq = ((scratch.x - x) * (scratch.x - x))
                            + ((scratch.y - y) * (scratch.y - y));
                    int secondRunSq = ((scratch2.x - scratch.x) * (scratch2.x - scratch.x))
                            + ((scratch2.y - scratch.y) * (scratch2.y - scratch.y));

                    // This is a ratio of squared lengths; a value under 3 means the runs are
                    // similar and this finder is not the corner. A zero secondRunSq throws and
                    // counts as a failed direction.
                    int ratio = firstRunSq / secondRunSq;

                    if (ratio < 3) {
                        break;
                    }

                    if (j == 1) {
                        cornerIndex = i;
                    }
                } catch (Exception lwe) {
                	// Try the next direction
                }
            }
        }

        if (cornerIndex == -1) {
            throw new EncodeException("Can't detect finders'positions");
        }

        // Order the two other finders
        int bottom = (cornerIndex + 1) % 3;
        int top = (cornerIndex + 2) % 3;

        // The sign of the cross product orders the other two finders so the result doesn't depend
        // on image mirroring.
        if ((intersections[bottom].x - intersections[cornerIndex].x)
                * (intersections[top].y - intersections[cornerIndex].y) < (intersections[bottom].y - intersections[cornerIndex].y)
                * (intersections[top].x - intersections[cornerIndex].x)) {
            // Swap
            int t = bottom;
            bottom = top;
            top = t;
        }

        bottomLeft = intersections[bottom];
        topLeft = intersections[cornerIndex];
        topRight = intersections[top];

        // Estimate
        Point estimate = new Point(
                ((4 * (topRight.x + bottomLeft.x)) - (3 * topLeft.x)) / 5,
                ((4 * (topRight.y + bottomLeft.y)) - (3 * topLeft.y)) / 5);

        // findSide fills bottomLeftCorner and topRightCorner as a side effect, and the code after
        // this reads them, so they must be computed here.
        bottomRightCorner = findSide(estimate, bottomLeft, topRight, bottomLeftCorner, true)
                .intersect(findSide(estimate, topRight, bottomLeft, topRightCorner, false));
        // topRightCorner and bottomLeftCorner have now been calculated as well

        try {
            FinderCandidate ab, bc, ac;
            Point opposite = new Point();

            opposite.x = bottomRightCorner.x + bottomLeft.x - bottomLeftCorner.x;
            opposite.y = bottomRightCorner.y + bottomLeft.y - bottomLeftCorner.y;

            ab = new FinderCandidate(findOuterEdge(topLeft, topRight),
            		findOuterEdge(bottomLeft, opposite));
            bc = new FinderCandidate(findOuterEdge(bottomLeft, topLeft),
            		bottomRightCorner);

            opposite.x = bottomRightCorner.x + topRight.x - topRightCorner.x;
            opposite.y = bottomRightCorner.y + topRight.y - topRightCorner.y;
            ac = new FinderCandidate(findOuterEdge(topLeft, bottomLeft),
            		findOuterEdge(topRight, opposite));

            topRightCorner = ac.intersect(new FinderCandidate(findOuterEdge(
            		topRight, topLeft), bottomRightCorner));

            bottomLeftCorner = ab.intersect(bc);

            topLeftCorner = ac.intersect(ab);
        } catch (Exception e) {
            throw new EncodeException("CANT_DETECT_CORNERS");
        }

        // Compute the size of the grid to sample

        int estimated1 = estimateDimension(image,
        		topLeftCorner, bottomLeftCorner, topRightCorner,
        		bottomRightCorner);
        int estimated2 = estimateDimension(image,
        		topLeftCorner, topRightCorner, bottomLeftCorner,
        		bottomRightCorner);

        // When the two side estimates disagree, module runs are counted directly, and the estimate
        // nearer both counts is kept. On a tie the first is kept.
        if (estimated1 != estimated2) {
            int adjusted1 = measureSize(image, topLeft,
            		bottomLeft, topRight, bottomLeftCorner, bottomRightCorner,
            		moduleSize);
            int adjusted2 = measureSize(image, topLeft,
            		topRight, bottomLeft, topRightCorner, bottomRightCorner,
            		moduleSize);
            
            // Sum the absolute differences between the measured sizes and
            // each estimate; the estimate with the smaller sum is kept
            int delta1 = ((adjusted1 > estimated1) ? (adjusted1 - estimated1) : (estimated1 - adjusted1)) + 
            		((adjusted2 > estimated1) ? (adjusted2 - estimated1) : (estimated1 - adjusted2));
            int delta2 = ((adjusted1 > estimated2) ? (adjusted1 - estimated2) : (estimated2 - adjusted1)) + 
            		((adjusted2 > estimated2) ? (adjusted2 - estimated2) : (estimated2 - adjusted2));

            if (delta1 > delta2) {
            	estimated1 = estimated2;
            }
        } 

        this.alignedSize = estimated1;
        this.dimension = estimated1;
    }

    /**
     * estimate is the estimated alignment position; this.topLeft is the finder.
     * Three runs are walked from finder a away from b, then about 3/4 of their length further (v is
     * divided by 4). The side line is built from there.
     */
    private FinderCandidate findSide(Point estimate, Point a, Point b, 
    		Point p, boolean intersectWithInner) throws EncodeException {
        try {
            LineWalker ln = new LineWalker.ReflectedWalker(image, a, b);
            int v = ln.countRun(moduleSize) + ln.countRun(moduleSize)
            		+ ln.countRun(moduleSize);

            // One quarter of three runs is about 3/4 of a run.
            v >>= 2;

            ln.fillPoint(p);

            while (v-- > 0) {
                ln.step();
            }

            Point p1 = ln.currentPoint();
            Point pB = new Point(estimate.x + (a.x - this.topLeft.x),
            		estimate.y + (a.y - this.topLeft.y));
            Point p2 = new Point(estimate);

            if (findBoundary(image, p1, p2, pB, intersectWithInner)) {
                return new FinderCandidate(p1, p2);
            }
        } catch (Exception e) {
        	// Fall through to the failure below
        }

        throw new EncodeException("Can't get side");
    }

    private Point findOuterEdge(Point p1, Point p2) throws EOFException {
    	LineWalker ln = new LineWalker.ReflectedWalker(image, p1, p2);

        ln.countRun(moduleSize);
        ln.countRun(moduleSize);
        ln.countRun(moduleSize);

        return ln.currentPoint();
    }

    private static final int measureSize(ScaledBitMatrix m,
    		Point cornerFinder, Point endFinder, Point otherFinder, Point sideFrom,
    		Point sideTo, int moduleSize) throws EncodeException {
        int size = -1;

        LineWalker ln;
        Point pHT;
        Point pHB;
        Point pVL;

        pHT = new Point();
        pHB = new Point();
        pVL = new Point();

        try {
            // Determine the middle of the first module run
            ln = new LineWalker(m, cornerFinder, otherFinder);
        
            ln.countRun(moduleSize);
            ln.countRun(moduleSize);
            ln.fillPoint(pHT);
            ln.countRun(moduleSize);
            ln.fillPoint(pHB);
            pHB.x = (pHT.x + pHB.x) / 2;
            pHB.y = (pHT.y + pHB.y) / 2;

            // Determine the second position
            pHT.x = sideTo.x + endFinder.x - sideFrom.x;
            pHT.y = sideTo.y + endFinder.y - sideFrom.y;
            
            ln = new LineWalker(m, endFinder, pHT);
            ln.countRun(moduleSize);
            ln.countRun(moduleSize);
            ln.fillPoint(pHT);
            ln.countRun(moduleSize);
            ln.fillPoint(pVL);
            pVL.x = (pHT.x + pVL.x) / 2;
            pVL.y = (pHT.y + pVL.y) / 2;
            ln = new LineWalker(m, pHB, pVL);

            try {
                size = 0;

                // Count runs until the walker leaves the image
                while (true) {
                    ln.countRun(moduleSize);
                    size++;
                }
            } catch (Exception e) {
                // The run count is rounded to a multiple of four, up when the remainder is 3.
                // Sizes are 13 + 4n, so 9 runs give 21 and 11 runs give 25.
                if ((size & 3) > 2) {
                	size += 4;
                }
            }
        } catch (Exception e) {
        	throw new EncodeException("CANT_GET_SIZE_1");
        }
    
        return (size & 0xfc) + 13;
    }

    private static int estimateDimension(ScaledBitMatrix matrix, Point a, Point b, Point aTarget, Point bTarget) throws EncodeException {
        int v = measureRunWidth(matrix, a, b, aTarget);

        v += measureRunWidth(matrix, b, a, bTarget);
        // A walk that finds no width gives -1, so a sum of 0 or less leaves nothing to divide by.
        if (v <= 0) {
            throw new EncodeException("CANT_GET_SIZE_2");
        }
        // The value is 14 times the corner distance divided by the summed run widths, rounded to
        // nearest.
        v = ((14 * LineWalker.distance(b, a)) + (v / 2)) / v;

        v -= 13;

        // Round to a size of the form 13 + 4n
        if ((v & 3) > 2) {
        	v += 4;
        }

        return 13 + (v & 0xfc);
    }

    /**
     * Walks from a toward c and, at each step, measures the first dark run toward b. It returns a
     * typical run width once three consecutive widths stop shrinking, or -1 if 1000 steps pass
     * first.
     */
    private static final int measureRunWidth(ScaledBitMatrix img, Point a, 
    		Point b, Point c) throws EncodeException {
        LineWalker ln = new LineWalker(img, a, c);
        int ooV = -1;
        int oV = -1;
        int v = -1;

        try {
        	int loops = 1000; // Loop protection
            while (--loops > 0) {
                ln.step();

                Point pt = ln.currentPoint();

                LineWalker hw = new LineWalker(img, pt, b);

                if (!img.isDark(pt.x, pt.y)) {
                	// Skip the light run first
                	try {
                		hw.countRun(2);
                	} catch (Exception e) {
                		continue;
                	}
                }

                int run;
                try {
                	run = hw.countRun(2);
                } catch (Exception e) {
                	continue;
                }

                if (ooV < 0) {
                	v = run;
                	oV = run;
                	ooV = run;
                	continue;
                }

                // While each new run is no more than 2 larger than the previous one, the last
                // three widths shift and the walk goes on.
                if (v - run <= 2) {
                	ooV = oV;
                	oV = v;
                	v = run;
                	continue;
                }

                // Sort the last three values
                if (ooV > oV) {
                	int t = ooV;
                	ooV = oV;
                	oV = t;
                }

                if (oV > v) {
                	int t = oV;
                	oV = v;
                	v = t;
                }

                if (ooV > oV) {
                	int t = ooV;
                	ooV = oV;
                	oV = t;
                }

                // After sorting three widths, a lone large outlier is returned. Otherwise the
                // upper pair is averaged if the lowest stands apart, or the median is returned.
                if (v - oV > 2) {
                	return v;
                }

                if (oV - ooV > 2) {
                	return (oV + v) / 2;
                }

                return oV;
            }

            return -1;
        } catch (Exception e) {
        	throw new EncodeException("CANT_GET_SIZE_2");
        }
    } 
    
    /**
     * The input is sorted by y. Candidates within ±3 pixels on both ends on following rows are
     * folded into one, and the rest are set to null. Only stacks at least a fifth as tall as they
     * are wide are kept, placed at their middle row. The input vector is emptied.
     */
    private static final Vector mergeCandidates(Vector candidates) {
        int bs = 5;
        Vector merged = new Vector();
        // The loops stop one short of the end, so the last candidate is never kept.
        int count = candidates.size() - 1;

        for (int i = 0; i < count; i++) {
            FinderCandidate ca = (FinderCandidate) candidates.elementAt(i);

            if (ca == null) {
            	continue;
            }
            
            int rows = 1;

            for (int j = i + 1; j < count; j++) {
                FinderCandidate cb = (FinderCandidate) candidates.elementAt(j);

                if (cb == null) {
                	continue;
                }
                
                if (cb.y > ca.y + 2) {
                	break;
                }

                int ofsS = cb.startX - ca.startX;
                int ofsE = cb.endX - ca.endX;

                if (-3 <= ofsS && ofsS <= 3 && 
                		-3 <= ofsE && ofsE <= 3 ) {
                    ca = cb;
                    candidates.setElementAt(null, j);
                    rows++;
                } else if (cb.y > ca.y + 1) {
                	break;
                }
            }

            // A stack of rows counts only when 5 × rows exceeds its width, which screens
            // out short horizontal streaks.
            int len = bs * rows;

            if (len > ca.endX - ca.startX) {
                ca.y -= rows / 2; // FinderCandidate in the middle
                ca.centerY = ca.y;
                merged.addElement(ca);
            }
        }

        candidates.setSize(0);
        return merged;
    }

    /**
     * Checks whether five consecutive runs match the 1:1:3:1:1 finder ratio.
     * 
     * @param r the run lengths
     * @param offset index of the most recent run
     * @param bs shift applied for precision
     * @return the sum of the runs, or -1 if the ratio doesn't match
     */
    private static final int checkRatio(int[] r, int offset, int bs) {
        int sum = r[0] + r[1] + r[2] + r[3] + r[4];
        // bm is one module scaled by 2^bs, and each run may vary by about 7/12 of a module (1/3 +
        // 1/4).
        int bm = (sum << bs) / 7;

        int mx = (bm / 3) + (bm / 4);

        boolean accept = true;

        for (int i = 0; i < 5 && accept; i++) {
            int m = bm - mx;
            int M = bm + mx;

            // The middle run is three modules wide
            if (i == 2) {
                m += 2 * bm;
                M += 2 * bm;
            }

            // Runs are read oldest first, starting one past the most recent index in the ring
            // buffer.
            int v = r[(offset + i + 1) % 5] << bs;

            if (v < m || v > M) {
                accept = false;
            }
        }

        return accept ? sum : -1;
    }

	@Override
	public final boolean[][] getMatrix() {
		DetectionResult detectionResult = new DetectionResult(topRightCorner,
				bottomRightCorner, bottomLeftCorner, topLeftCorner);
		return DetectionResult.sampleGrid(image, detectionResult, dimension,
				alignedSize, false);
	}

}
