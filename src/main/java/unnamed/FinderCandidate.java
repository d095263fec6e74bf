package unnamed;

/**
 * A line segment between two points. The readers name its ends start/end, left/right (Rss14Reader)
 * or keep its row in y (GridDetector); the constructors set each name of the same end.
 */
public class FinderCandidate {
	public int startX;
	public int startY;
	public int endX;
	public int endY;
	public int leftX;
	public int leftY;
	public int rightX;
	public int rightY;
	public int y;
	public int centerY;

	public FinderCandidate() {
	}

	/**
	 * Every name of an end gets the same value, and y and centerY take the start's row.
	 */
	public FinderCandidate(int startX, int startY, int endX, int endY) {
		this.startX = leftX = startX;
		this.startY = leftY = y = centerY = startY;
		this.endX = rightX = endX;
		this.endY = rightY = endY;
	}

	public FinderCandidate(Point start, Point end) {
		this(start.x, start.y, end.x, end.y);
	}

	/**
	 * Returns the point where the lines through this segment and the other one cross.
	 */
	public final Point intersect(FinderCandidate other) {
		// The products are taken in long.
		long dx1 = endX - startX, dy1 = endY - startY;
		long dx2 = other.endX - other.startX, dy2 = other.endY - other.startY;
		long det = dx1 * dy2 - dy1 * dx2;
		// The lines are parallel or a segment has no length, so the end of this segment is
		// returned.
		if (det == 0) {
			return new Point(endX, endY);
		}
		// t / det is the fraction of this segment from its start to the crossing. For (0,0)-(4,0)
		// against (2,-2)-(2,2): det 16, t 8, giving (2,0).
		long t = (other.startX - startX) * dy2 - (other.startY - startY) * dx2;
		return new Point((int) Math.round(startX + (double) dx1 * t / det),
				(int) Math.round(startY + (double) dy1 * t / det));
	}
}
