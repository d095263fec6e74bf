package unnamed;

public final class CodabarWriter2 extends AbstractBarcodeReader {
	@Override
	public final BitArray decodeParts(byte[] data, String[] settings) throws EncodeException {

		int typeA = 106;
		if (settings != null) {
			switch (settings[0].charAt(0)) {
				case 'A':
					typeA = 103;
					break;
				case 'B':
					typeA = 104;
					break;
				case 'C':
					typeA = 105;
					break;
				default:
					typeA = 106;
				}
		}

		CodabarPattern codabar = new CodabarPattern();
		return codabar.encode(data, typeA);
	}
}
