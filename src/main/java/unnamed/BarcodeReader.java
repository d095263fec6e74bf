package unnamed;

import java.io.IOException;

public interface BarcodeReader {
	
	/**
	 * params is a ';'-separated option list, or null.
	 */
	BitArray decode(byte[] data, String params) throws DataOverflowException;

	byte[] readData(Encoder encoder) throws IOException, DataOverflowException;

	int getLastSize();

	int getUnitSize();

	int getBitsFor(int effectiveBits);

	String describe();
}
