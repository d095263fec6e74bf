/*
 * Encodes the data bytes, read as a default-charset String, with Interleaved2Of5Encoder.
 */
package unnamed;

public final class Code128Writer extends AbstractBarcodeReader {
	@Override
	public final BitArray decodeParts(byte[] data, String[] settings) throws EncodeException {
		Interleaved2Of5Encoder i2of5 = new Interleaved2Of5Encoder();

		return i2of5.encode(new String(data));
	}
}
