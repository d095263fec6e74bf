/*
 * Base reader that obtains a new Decoder from createDecoder on every decode and an optional
 * DataReader from createDataReader for readData. getLastSize and getUnitSize return values stored
 * by the most recent decode, so they only make sense after decode has run.
 */
package unnamed;

import java.io.EOFException;

public abstract class AbstractSymbolReader implements BarcodeReader {
	
	private int gridSize;
	private int rowCount;

	public final BitArray decode(byte[] data, String params) throws EncodeException {
		Decoder decoder;
		BitArray result = (decoder = this.createDecoder()).decodeParts(data, params == null ? null : params.split(";"));
		this.gridSize = decoder.getGridSize();
		// Integer division: a 100-bit result with grid size 10 gives 10 rows. A grid size of 0
		// throws ArithmeticException.
		this.rowCount = result.getSize() / this.gridSize;
		return result;
	}

	public final byte[] readData(Encoder encoder) throws EOFException, EncodeException {
		DataReader reader;
		// When createDataReader returns null, readData returns null instead of throwing.
		return (reader = this.createDataReader()) != null?reader.readData(encoder):null;
	}

	public final int getLastSize() {
		return this.gridSize;
	}

	public final int getUnitSize() {
		return this.rowCount;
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
