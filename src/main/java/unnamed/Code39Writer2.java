/*
 * Encodes the data, as a default-charset String, with a new CodabarWriter.
 */
package unnamed;

public final class Code39Writer2 extends AbstractBarcodeReader {
	@Override
	public final BitArray decodeParts(byte[] data, String[] settings) throws EncodeException {
		return (new CodabarWriter()).encode(new String(data));
	}
}
