/*
 * Mutable integer coordinate pair with public fields, where copyTo overwrites another point
 * instead of creating one.
 */
package unnamed;

public final class Point {
  public int x;
  public int y;

  public Point() {}

  public Point(final int x, final int y) {
    this.x = x;
    this.y = y;
  }

  public Point(final Point other) {
    x = other.x;
    y = other.y;
  }

  public final void copyTo(final Point other) {
    other.x = x;
    other.y = y;
  }

  @Override
  public final String toString() {
    return "(" + x + "," + y + ")";
  }
}
