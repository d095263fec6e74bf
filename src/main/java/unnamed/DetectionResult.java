package unnamed;

/**
 * The four corners a detector found, and the sampling of the module grid between them.
 */
public final class DetectionResult {
	final Point[] corners;

	public DetectionResult(Point a, Point b, Point c, Point d) {
		// sampleGrid reads these as bottom-start, bottom-end, top-end, top-start; sample takes the
		// first as the L corner.
		corners = new Point[] {a, b, c, d};
	}

	/**
	 * Samples dimension columns by size rows at module centres, mapping the unit square onto the
	 * corners (bottom-start, bottom-end, top-end, top-start) in perspective, as [column][row]. cornersOnLines
	 * true (PDF417) puts the corners on the first and last pixel lines, size apart, so size + 1 lines
	 * are sampled to take in the last one; false (QR) maps them as outer edges.
	 */
	static boolean[][] sampleGrid(ScaledBitMatrix image, DetectionResult result, int dimension, int size, boolean cornersOnLines) {
		Point[] c = result.corners;
		// square-to-quadrilateral projection: (u, v) = (0, 0) at top-start, (1, 0) top-end, (0, 1) bottom-start
		double x0 = c[3].x, y0 = c[3].y, x1 = c[2].x, y1 = c[2].y, x2 = c[1].x, y2 = c[1].y, x3 = c[0].x, y3 = c[0].y;
		// sx and sy are 0 for a parallelogram, making g = h = 0 and the mapping affine.
		double sx = x0 - x1 + x2 - x3, sy = y0 - y1 + y2 - y3;
		double dx1 = x1 - x2, dx2 = x3 - x2, dy1 = y1 - y2, dy2 = y3 - y2, det = dx1 * dy2 - dx2 * dy1;
		double g = (sx * dy2 - dx2 * sy) / det, h = (dx1 * sy - sx * dy1) / det;
		double a = x1 - x0 + g * x1, b = x3 - x0 + h * x3, d = y1 - y0 + g * y1, e = y3 - y0 + h * y3;
		boolean[][] grid = new boolean[dimension][cornersOnLines ? size + 1 : size];
		for (int i = 0; i < dimension; i++) {
			for (int j = 0; j < grid[i].length; j++) {
				// With cornersOnLines, row j = size samples at v = (size + 0.5) / size, just past
				// the last line: size 10 gives 1.05.
				double u = (i + 0.5) / dimension, v = (j + 0.5) / size, w = g * u + h * v + 1;
				int x = (int) ((a * u + b * v + x0) / w), y = (int) ((d * u + e * v + y0) / w);
				// Samples off the image read as light.
				grid[i][j] = x >= 0 && y >= 0 && x < image.getWidth() && y < image.getHeight() && image.isDark(x, y);
			}
		}
		return grid;
	}

	/**
	 * Samples a DataMatrix from the centres of its corner modules, the L corner first; left and top count
	 * the modules along the first and second edge. The grid comes out with the L on the left and bottom.
	 */
	static boolean[][] sample(ScaledBitMatrix image, DetectionResult result, int left, int top, boolean flag) {
		Point c = result.corners[0], a = result.corners[1], d = result.corners[2], b = result.corners[3];
		// Unit square to corner quadrilateral: (0,0) c, (1,0) a, (1,1) d, (0,1) b.
		double dx1 = a.x - d.x, dx2 = b.x - d.x, dx3 = c.x - a.x + d.x - b.x;
		double dy1 = a.y - d.y, dy2 = b.y - d.y, dy3 = c.y - a.y + d.y - b.y;
		double den = dx1 * dy2 - dx2 * dy1;
		double g = (dx3 * dy2 - dx2 * dy3) / den, h = (dx1 * dy3 - dx3 * dy1) / den;
		double a11 = a.x - c.x + g * a.x, a21 = b.x - c.x + h * b.x, a12 = a.y - c.y + g * a.y, a22 = b.y - c.y + h * b.y;
		// The sign of the cross product of edges c to a and c to b decides which edge runs along
		// the rows.
		boolean leftUp = (a.x - c.x) * (b.y - c.y) - (a.y - c.y) * (b.x - c.x) > 0;
		int rows = leftUp ? left : top, cols = leftUp ? top : left;
		boolean[][] grid = new boolean[rows][cols];
		for (int r = 0; r < rows; r++) {
			for (int col = 0; col < cols; col++) {
				// Dividing by left - 1 and top - 1 puts the first and last samples on the corner
				// module centres: with left 10, rows 0-9 map to u from 1 down to 0.
				double u = (leftUp ? rows - 1 - r : col) / (left - 1.0), v = (leftUp ? col : rows - 1 - r) / (top - 1.0);
				double w = g * u + h * v + 1;
				int x = (int) ((a11 * u + a21 * v + c.x) / w), y = (int) ((a12 * u + a22 * v + c.y) / w);
				// Clamped, so points off the image read the nearest edge pixel rather than light.
				grid[r][col] = image.isDark(Math.max(0, Math.min(image.getWidth() - 1, x)),
						Math.max(0, Math.min(image.getHeight() - 1, y)));
			}
		}
		return grid;
	}
}
