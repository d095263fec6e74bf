/*
 * Serves single-byte reads, seeks and whole-buffer reads from an in-memory byte array through one
 * position.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * Reads an image file held in memory.
 */
public final class ByteArraySource extends RandomAccessReader {

	private final byte[] data;
	private int position;

	public ByteArraySource(byte[] data) {
		this.data = data;
	}

	@Override
	public int read() {
		// Bytes come back as 0 to 255, and -1 once the position reaches the end.
		return position < data.length ? data[position++] & 0xFF : -1;
	}

	@Override
	public void seek(long position) {
		this.position = (int) position;
	}

	@Override
	public long getFilePointer() {
		return position;
	}

	@Override
	public void readFully(byte[] buffer) throws IOException {
		// A short read throws before copying anything, leaving the position unchanged.
		if (position + buffer.length > data.length) {
			throw new EOFException();
		}
		System.arraycopy(data, position, buffer, 0, buffer.length);
		position += buffer.length;
	}
}
