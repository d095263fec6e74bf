package unnamed;

/**
 * Receives the points a detector finds; the detectors here are always passed null.
 */
public interface ResultPointCallback {
}
