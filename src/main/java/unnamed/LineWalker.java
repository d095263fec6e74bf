package unnamed;

import java.io.EOFException;

public class LineWalker {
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
    private int stepY;
    private int stepX;
    private int error;
    public boolean active;
    private static final LineWalker.Sampler alwaysTrue = new LineWalker.AlwaysTrueSampler();

    public LineWalker(int i, int j, int k, int l) {
        this(alwaysTrue, 0, 0, k, l);
    }

    public LineWalker(Point pointFrom, Point pointTo) {
        this(alwaysTrue, pointFrom.x, pointFrom.y, pointTo.x, pointTo.y);
    }

    public LineWalker(LineWalker.Sampler source, int fromX, int fromY, int toX, int toY) {
        sampler = source;
        active = true;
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
            stepX = -1;
        } else {
            stepX = 1;
        }

        if (deltaX < 0) {
            deltaX = -deltaX;
            stepY = -1;
        } else {
            stepY = 1;
        }

        deltaY <<= 1;
        deltaX <<= 1;

        if (deltaX > deltaY) {
            error = deltaY - (deltaX >> 1);
        } else {
            error = deltaX - (deltaY >> 1);
        }
    }

    public LineWalker(LineWalker.Sampler source, Point pointFrom, Point pointTo) {
        this(source, pointFrom.x, pointFrom.y, pointTo.x, pointTo.y);
    }

    public final void setActive(boolean flag) {
        active = flag;
    }

    public final boolean step() throws EOFException {
        if (!started) {
            started = true;
        } else if (deltaX > deltaY) {
            if (x == endX && active) {
                throw new EOFException();
            }

            if (error >= 0) {
                y += stepX;
                error -= deltaX;
            }

            x += stepY;
            error += deltaY;
        } else {
            if (y == endY && active) {
                throw new EOFException();
            }

            if (error >= 0) {
                x += stepY;
                error -= deltaY;
            }

            y += stepX;
            error += deltaX;
        }

        return sampler.isDark(x, y);
    }

    public final boolean stepBack() {
        if (!started) {
            started = true;
        } else if (deltaX > deltaY) {
            x -= stepY;
            error -= deltaY;

            int temp = error + deltaX;
            if (temp >= 0 && temp < deltaY) {
                y -= stepX;
                error = temp;
            }
        } else {
            y -= stepX;
            error -= deltaX;

            int temp = error + deltaY;
            if (temp >= 0 && temp < deltaX) {
                x -= stepY;
                error = temp;
            }
        }

        return sampler.isDark(x, y);
    }

    public final int countRun(int set) throws EOFException {
        int count = 0;

        if (started) {
            count = 1;
        }

        set--;
        boolean check = sampler.isDark(x, y);

        runLoop:
        while (true) {
            while (step() == check) {
                ++count;
                continue runLoop;
            }

            for (int i = 0; i < set; ++i) {
                if (step() == check) {
                    count += i;
                    continue runLoop;
                }
            }
            break;
        }
        while (--set >= 0) {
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

    public static final class ReflectedWalker extends LineWalker {

        public ReflectedWalker(LineWalker.Sampler source, Point pointFrom, Point pointTo) {
            super(source, pointFrom.x, pointFrom.y, 2 * pointFrom.x - pointTo.x, 2 * pointFrom.y - pointTo.y);
        }

        public ReflectedWalker(LineWalker w) {
            super(w.sampler, w.startX, w.startY, 2 * w.startX - w.endX, 2 * w.startY - w.endY);
            active = w.active;
        }
    }

    public interface Sampler {
        boolean isDark(int i, int j);
    }

}
