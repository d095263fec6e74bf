package unnamed;

import java.io.EOFException;

public abstract class AbstractSymbolReader implements BarcodeReader {
	
	private int unitSize;
	private int unitCount;

	public final BitArray decode(byte[] data, String params) throws EncodeException {
		Decoder decoder;
		BitArray result = (decoder = this.createDecoder()).decodeParts(data, params == null ? null : params.split(";"));
		this.unitSize = decoder.getGridSize();
		// A grid size of 0 makes this division throw ArithmeticException.
		this.unitCount = result.getSize() / this.unitSize;
		return result;
	}

	public final byte[] readData(Encoder encoder) throws EOFException, EncodeException {
		DataReader reader;
		// Returns null when no DataReader is created.
		return (reader = this.createDataReader()) != null?reader.readData(encoder):null;
	}

	/**
	 * Returns the grid size from the last decode; getUnitSize returns the quotient computed there.
	 */
	public final int getLastSize() {
		return this.unitSize;
	}

	public final int getUnitSize() {
		return this.unitCount;
	}

	public final int getBitsFor(int effectiveBits) {
		return effectiveBits;
	}

	public String describe() {
		return "** no infos **";
	}

	abstract Decoder createDecoder();

	abstract DataReader createDataReader();

	interface DataReader {
		byte[] readData(Encoder encoder) throws EOFException, EncodeException;
	}

	interface Decoder {
		BitArray decodeParts(byte[] data, String[] params) throws EncodeException;

		int getGridSize();
	}
}
