/*
 * Binarizes the source, which also sets the deadline, then runs the detector under that deadline
 * and turns the sampled module grid into bytes through toBytes.
 */
package unnamed;

import java.io.EOFException;

public abstract class MatrixDecoder extends TimedBinarizer {
	protected abstract byte[] toBytes(boolean data[][]) throws EncodeException;

	protected final byte[] decode(Encoder source, LineTracer detector) throws EOFException,
	    EncodeException {
      detector.detect(binarize(source), getDeadline(), null);

      return toBytes(detector.getMatrix());
    }
}
