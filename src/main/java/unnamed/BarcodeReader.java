/*
 * Contract for readers that turn bytes and a parameter string into a BitArray and report sizes and
 * a description.
 */
package unnamed;

import java.io.IOException;

public interface BarcodeReader {
	
	BitArray decode(byte[] data, String params) throws EncodeException;

	byte[] readData(Encoder encoder) throws IOException, EncodeException;

	int getLastSize();

	int getUnitSize();

	int getBitsFor(int effectiveBits);

	String describe();
}
