/*
 * Converts the data bytes to a default-charset String and encodes it with Code93Writer.
 */
package unnamed;

public final class UpcEWriter extends AbstractBarcodeReader {

	@Override
	public final BitArray decodeParts(byte[] data, String[] settings) throws EncodeException {
		//setting doesn't apply here

		Code93Writer code93 = new Code93Writer();

		return code93.encode(new String(data));
	}
}
