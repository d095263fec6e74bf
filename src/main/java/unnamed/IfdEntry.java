package unnamed;

import java.util.Vector;

/**
 * One tag of a TIFF Image File Directory.  A single BYTE, SHORT
 * or LONG value is kept in the offset field, others in the values.
 */
public final class IfdEntry {

	private final int tag;
	private final int type;
	private final int count;
	private final int offset;
	private Vector values;

	public IfdEntry(int tag, int type, int count, int offset) {
		this.tag = tag;
		this.type = type;
		this.count = count;
		this.offset = offset;
	}

	public void setValues(Vector values) {
		this.values = values;
	}

	public int getTag() {
		return tag;
	}

	public int getCount() {
		return count;
	}

	public int getOffset() {
		return offset;
	}

	/** Returns the index-th value, BYTE and SHORT values unsigned. */
	public int getValue(int index) {
		// With no values set, the single value is in the offset field and every index returns it.
		if (values == null) {
			return offset;
		}
		int value = ((Number) values.elementAt(index)).intValue();
		// Type 1 (BYTE) and type 3 (SHORT) are masked to unsigned; other types return the stored
		// int.
		return type == 1 ? value & 0xFF : type == 3 ? value & 0xFFFF : value;
	}
}
