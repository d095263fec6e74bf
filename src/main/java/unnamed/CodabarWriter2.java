/*
 * Maps the first character of the first setting to a start value (A 103, B 104, C 105, otherwise
 * 106) and encodes with CodabarPattern.
 */
package unnamed;

public final class CodabarWriter2 extends AbstractBarcodeReader {
	@Override
	public final BitArray decodeParts(byte[] data, String[] settings) throws EncodeException {

		int start = 106;
		if (settings != null) {
			switch (settings[0].charAt(0)) {
				case 'A':
					start = 103;
					break;
				case 'B':
					start = 104;
					break;
				case 'C':
					start = 105;
					break;
				default:
					start = 106;
				}
		}

		CodabarPattern code128 = new CodabarPattern();
		return code128.encode(data, start);
	}
}
