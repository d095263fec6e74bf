/*
 * Encodes the data bytes, read as a default-charset String, with Code39FullAsciiWriter.
 */
package unnamed;

public final class UpcAWriter extends AbstractBarcodeReader {
	@Override
	public final BitArray decodeParts(byte[] data, String[] settings) throws EncodeException {
		// settings is not applicable

		Code39FullAsciiWriter c39fa = new Code39FullAsciiWriter();
		return c39fa.encode(new String(data));
	}

}
