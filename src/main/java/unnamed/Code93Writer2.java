/*
 * Encodes the data, decoded to a String with the default charset, through MsiEncoder.
 */
package unnamed;

public final class Code93Writer2 extends AbstractBarcodeReader {
	@Override
	public final BitArray decodeParts(byte[] data, String[] settings) throws EncodeException {
		MsiEncoder msi = new MsiEncoder();

		return msi.encode(new String(data));
	}
}
