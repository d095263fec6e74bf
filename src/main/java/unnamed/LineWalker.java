/*
 * Steps along the pixels of a straight line with integer Bresenham arithmetic and reports each
 * pixel's colour through a Sampler. Deltas are kept doubled so the error term stays integral: the
 * longer axis advances on every step, and the shorter one whenever the error is non-negative. step
 * throws EOFException at the end point while stopAtEnd is set, and countRun lets it escape to
 * callers as the signal that a run reached the end. stepBack undoes steps, and ReflectedWalker
 * walks the mirror image of a segment about its start.
 */
package unnamed;

import java.io.EOFException;

public class LineWalker {
    /**
     * False until the first step or stepBack, which only sets it and samples the start pixel
     * without moving.
     */
    private boolean started;
    private LineWalker.Sampler sampler;
    private int x;
    private int y;
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    private int deltaY;
    private int deltaX;
    private int stepX;
    private int stepY;
    /**
     * Example from (0,0) to (4,1): deltaX=8, deltaY=2, error=2-4=-2; the steps visit (1,0), (2,1),
     * (3,1), (4,1), and the next step throws.
     */
    private int error;
    public boolean stopAtEnd;
    private static final LineWalker.Sampler alwaysTrue = new LineWalker.AlwaysTrueSampler();

    public LineWalker(int fromX, int fromY, int toX, int toY) {
        // Every pixel reads dark and the walk starts at (0, 0), so this walker only yields
        // positions.
        this(alwaysTrue, 0, 0, toX, toY);
    }

    public LineWalker(Point pointFrom, Point pointTo) {
        this(alwaysTrue, pointFrom.x, pointFrom.y, pointTo.x, pointTo.y);
    }

    public LineWalker(LineWalker.Sampler source, int fromX, int fromY, int toX, int toY) {
        sampler = source;
        stopAtEnd = true;
        x = fromX;
        startX = fromX;
        y = fromY;
        startY = fromY;
        endX = toX;
        endY = toY;
        deltaY = endY - y;
        deltaX = endX - x;

        if (deltaY < 0) {
            deltaY = -deltaY;
            stepY = -1;
        } else {
            stepY = 1;
        }

        if (deltaX < 0) {
            deltaX = -deltaX;
            stepX = -1;
        } else {
            stepX = 1;
        }

        deltaY <<= 1;
        deltaX <<= 1;

        // Ties (deltaX == deltaY) use the y-major branch in step and stepBack.
        if (deltaX > deltaY) {
            error = deltaY - (deltaX >> 1);
        } else {
            error = deltaX - (deltaY >> 1);
        }
    }

    public LineWalker(LineWalker.Sampler source, Point pointFrom, Point pointTo) {
        this(source, pointFrom.x, pointFrom.y, pointTo.x, pointTo.y);
    }

    public final void setStopAtEnd(boolean flag) {
        stopAtEnd = flag;
    }

    public final boolean step() throws EOFException {
        if (!started) {
            started = true;
        } else if (deltaX > deltaY) {
            // The end test comes before moving, so the end point is returned by one call and the
            // following call throws.
            if (x == endX && stopAtEnd) {
                throw new EOFException();
            }

            if (error >= 0) {
                y += stepY;
                error -= deltaX;
            }

            x += stepX;
            error += deltaY;
        } else {
            if (y == endY && stopAtEnd) {
                throw new EOFException();
            }

            if (error >= 0) {
                x += stepX;
                error -= deltaY;
            }

            y += stepY;
            error += deltaX;
        }

        return sampler.isDark(x, y);
    }

    /**
     * Undoes the major-axis move and restores the minor axis when the rewound error falls back
     * into range; it never throws, even when stepping back past the start.
     */
    public final boolean stepBack() {
        if (!started) {
            started = true;
        } else if (deltaX > deltaY) {
            x -= stepX;
            error -= deltaY;

            int temp = error + deltaX;
            if (temp >= 0 && temp < deltaY) {
                y -= stepY;
                error = temp;
            }
        } else {
            y -= stepY;
            error -= deltaX;

            int temp = error + deltaY;
            if (temp >= 0 && temp < deltaX) {
                x -= stepX;
                error = temp;
            }
        }

        return sampler.isDark(x, y);
    }

    /**
     * Counts further pixels that match the current pixel's colour. A gap shorter than minGap is
     * bridged, adding its loop index i to the count, and an EOFException from step escapes when
     * the run reaches the end.
     */
    public final int countRun(int minGap) throws EOFException {
        int count = 0;

        if (started) {
            count = 1;
        }

        minGap--;
        boolean check = sampler.isDark(x, y);

        runLoop:
        while (true) {
            while (step() == check) {
                ++count;
                continue runLoop;
            }

            for (int i = 0; i < minGap; ++i) {
                if (step() == check) {
                    count += i;
                    continue runLoop;
                }
            }
            break;
        }
        // Rewinds all but the first lookahead step; with minGap 2 this is one stepBack, leaving
        // the walker on the first pixel of the other colour.
        while (--minGap >= 0) {
            stepBack();
        }

        return count;
    }

    public final boolean isCurrentSet() {
        return sampler.isDark(x, y);
    }

    public final Point currentPoint() {
        return new Point(x, y);
    }

    public final Point fillPoint(Point build) {
        build.x = x;
        build.y = y;
        return build;
    }

    /**
     * Chebyshev distance: the larger axis difference, which equals the number of steps a walk
     * between the two points makes; (0,0) to (4,1) gives 4.
     */
    public static int distance(Point pointFrom, Point pointTo) {
        int deltaX = pointTo.x > pointFrom.x ? pointTo.x - pointFrom.x : pointFrom.x - pointTo.x;
        int deltaY = pointTo.y > pointFrom.y ? pointTo.y - pointFrom.y : pointFrom.y - pointTo.y;
        return deltaY > deltaX ? deltaY : deltaX;
    }

    static final class AlwaysTrueSampler implements LineWalker.Sampler {

        @Override
        public final boolean isDark(int i, int j) {
            return true;
        }
    }

    /**
     * Walks from the start away from the end: the end point is 2*from - to, so from (5,5) towards
     * (8,6) becomes (5,5) towards (2,4).
     */
    public static final class ReflectedWalker extends LineWalker {

        public ReflectedWalker(LineWalker.Sampler source, Point pointFrom, Point pointTo) {
            super(source, pointFrom.x, pointFrom.y, 2 * pointFrom.x - pointTo.x, 2 * pointFrom.y - pointTo.y);
        }

        /**
         * Takes the sampler, the original start and end, and stopAtEnd; the current position is
         * not copied, and the new walker is not started.
         */
        public ReflectedWalker(LineWalker w) {
            super(w.sampler, w.startX, w.startY, 2 * w.startX - w.endX, 2 * w.startY - w.endY);
            stopAtEnd = w.stopAtEnd;
        }
    }

    public interface Sampler {
        boolean isDark(int i, int j);
    }

}
