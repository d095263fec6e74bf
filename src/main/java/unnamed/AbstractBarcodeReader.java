/*
 * Base reader: decode splits the parameter string on semicolons, passes the parts to the
 * subclass's decodeParts, and keeps the result's size for getLastSize. readData returns null, and
 * getBitsFor scales by twenty.
 */
package unnamed;

import java.io.IOException;

public abstract class AbstractBarcodeReader implements BarcodeReader {
	
	int lastSize;

	public final BitArray decode(byte[] data, String params) throws EncodeException {
		
		// A null parameter string reaches decodeParts as null, not as an empty array.
		BitArray result = decodeParts(data, params == null ? null : params.split(";"));
		this.lastSize = result.getSize();
		return result;
	}

	public byte[] readData(Encoder encoder) throws IOException, EncodeException {
		return null;
	}

	public int getLastSize() {
		return this.lastSize;
	}

	public int getUnitSize() {
		return 1;
	}

	public int getBitsFor(int effectiveBits) {
		return effectiveBits * 20;
	}

	public final String describe() {
		return "** no infos **";
	}

	abstract BitArray decodeParts(byte[] data, String[] params) throws EncodeException;
}
