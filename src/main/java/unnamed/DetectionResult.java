package unnamed;

/**
 * The four corners a detector found, and the sampling of the module grid between them.
 */
public final class DetectionResult {
	final Point[] corners;

	public DetectionResult(Point a, Point b, Point c, Point d) {
		corners = new Point[] {a, b, c, d};
	}

	static boolean[][] sampleGrid(ScaledBitMatrix image, DetectionResult result, int dimension, int size, boolean flag) {
		throw new UnsupportedOperationException();
	}

	static boolean[][] sample(ScaledBitMatrix image, DetectionResult result, int left, int top, boolean flag) {
		throw new UnsupportedOperationException();
	}
}
