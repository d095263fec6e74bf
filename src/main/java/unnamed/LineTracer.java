/*
 * Finds where straight runs of one colour in a sampled image end, by walking lines between points
 * and nudging end points sideways. findBoundary slides the end point q along the segment towards r
 * until a run walked from p reaches q without a colour break, then hands the pair to refineEdge.
 * refineEdge tries growing perpendicular offsets of the segment, moving q in its first pass and p
 * in its second, and writes each offset whose run still reaches its end. Both methods write their
 * results into the caller's Point objects rather than returning them, and subclasses supply
 * getMatrix and detect.
 */
package unnamed;

import java.io.EOFException;

public abstract class LineTracer {

    static void refineEdge(ScaledBitMatrix image, Point p, Point q) {
        final Point r = new Point();

        // Working copies: every offset is applied to the original segment, while p and q only
        // receive results.
        final Point from = new Point(p);
        final Point to = new Point(q);

        // Pass 0 writes its results into q and pass 1 into p, each using the opposite
        // perpendicular direction.
        for (int l = 0; l < 2; ++l) {
            LineWalker offsets;

            if (l == 0) {
                // offsets perpendicular to the edge, one direction
                offsets = new LineWalker(0, 0, from.y - to.y, to.x - from.x);

            } else { // and the other direction
                offsets = new LineWalker(0, 0, to.y - from.y, from.x - to.x);
            }
            offsets.setStopAtEnd(false); // walk without stopping at an end point
            try {
                offsets.step(); // first step only marks the walk as started
            } catch (Exception x) {
                ;
            }

            for (int i = 0; ; ++i) {
                // At most 30 offsets are tried per pass; reaching the limit returns from the whole
                // method, so pass 1 does not run after pass 0 uses all 30.
                if (i == 30) {
                    return;
                }
                try {
                    offsets.step();
                    offsets.fillPoint(r);
                    final LineWalker line = new LineWalker(image,
                            from.x + r.x,
                            from.y + r.y,
                            to.x - r.x,
                            to.y - r.y);
                    // countRun(2) throws EOFException when a one-colour run, bridging single-pixel
                    // gaps, reaches the end point; a normal return means the run broke first,
                    // which ends this pass through the break below.
                    line.countRun(2);
                } catch (EOFException e) {
                    // the run reached the end point: write out the new point
                    if (l == 0) {
                        q.x = to.x - r.x;
                        q.y = to.y - r.y;
                    } else {
                        p.x = from.x + r.x;
                        p.y = from.y + r.y;
                    }
                    continue;
                } catch (Exception anyOtherX) {
                    ;
                }
                break;
            }
        }
    }

    static boolean findBoundary(ScaledBitMatrix image, Point p, final Point q, Point r, boolean reverseP) {
        // Moves the candidate end point q towards r. Its first step only marks the walk as
        // started, so the first two iterations test the same q.
        LineWalker along = new LineWalker(image, q, r);

        // Capped at 400 tries; the loop also stops once along reaches r and throws.
        for (int guard = 0; guard < 400; ++guard) {
            LineWalker line = new LineWalker(image, p, q);
            try {
                // Any exception counts as a hit, EOFException meaning the run from p got all the
                // way to q.
                line.countRun(2);
            } catch (Exception x) {
                if (reverseP) {
                    // With reverseP the arguments swap, so refineEdge's first pass moves p instead
                    // of q.
                    refineEdge(image, q, p);
                } else {
                    refineEdge(image, p, q);
                }
                return true;
            }
            try {
                along.step();
                along.fillPoint(q);
            } catch (Exception x) {
                break;
            }
        }
        return false;
    }

    protected abstract boolean[][] getMatrix();
    protected abstract void detect(ScaledBitMatrix image, final long deadline, final ResultPointCallback callback) throws EOFException, EncodeException;
}
