package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * Random access to the bytes of an image file; numbers are read in Motorola byte order.
 */
public abstract class RandomAccessReader {

	/** Returns the next byte (0..255), or -1 at the end of the input. */
	public abstract int read();

	public abstract void seek(long position) throws IOException;

	public abstract long getFilePointer() throws IOException;

	public abstract void readFully(byte[] buffer) throws IOException;

	public void close() throws IOException {
	}

	public final byte readByte() throws IOException {
		int b = read();
		if (b < 0) {
			throw new EOFException();
		}
		return (byte) b;
	}

	public final short readShort() throws IOException {
		// Big-endian order: the bytes 0x12, 0x34 give 0x1234.
		return (short) (((readByte() & 0xFF) << 8) | (readByte() & 0xFF));
	}

	public final int readInt() throws IOException {
		// The masks stop the sign of each short from spreading into the other half.
		return ((readShort() & 0xFFFF) << 16) | (readShort() & 0xFFFF);
	}

	public final void skipBytes(int n) throws IOException {
		// A relative seek, so n may be negative.
		seek(getFilePointer() + n);
	}
}
