/*
 * Turns the data bytes into a default-charset String and encodes it with Code11Writer.
 */
package unnamed;

public final class Code25Writer extends AbstractBarcodeReader {
	@Override
	public final BitArray decodeParts(byte[] data, String[] settings) throws EncodeException {
		//settings are not used here

		Code11Writer code11 = new Code11Writer();

		return code11.encode(new String(data));
	}
}
