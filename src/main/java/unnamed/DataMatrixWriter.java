/*
 * Encodes text through Code39Writer.encodeWithCheck using the check flag given at construction,
 * and reads data back by handing the Encoder to a new Rss14Reader.
 */
package unnamed;

import java.io.IOException;

public final class DataMatrixWriter extends AbstractBarcodeReader {
	/**
	 * The constructor always overwrites this default.
	 */
	private boolean check = true;

	public DataMatrixWriter(boolean checkBit) {
		check = checkBit;
	}

	@Override
	public final BitArray decodeParts(byte[] data, String[] settings) throws EncodeException {
		//note: settings doesn't apply here
		return (new Code39Writer()).encodeWithCheck(new String(data), check);
	}

	@Override
	public final byte[] readData(Encoder encoder) throws IOException, EncodeException {
		Rss14Reader reader = new Rss14Reader();
		return reader.decode(encoder);
	}
}
