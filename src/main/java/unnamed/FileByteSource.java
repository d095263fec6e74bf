/*
 * Wraps a RandomAccessFile as the RandomAccessReader of an image decoder, passing each call
 * straight to the file.
 */
package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads an image file from disk.
 */
public final class FileByteSource extends RandomAccessReader {

	private final RandomAccessFile file;

	/**
	 * The mode string goes unchanged to RandomAccessFile, such as "r".
	 */
	public FileByteSource(String name, String mode) throws IOException {
		file = new RandomAccessFile(name, mode);
	}

	@Override
	public int read() {
		try {
			return file.read();
		} catch (IOException e) {
			// A read error looks like end of input, so readByte then throws EOFException.
			return -1;
		}
	}

	@Override
	public void seek(long position) throws IOException {
		file.seek(position);
	}

	@Override
	public long getFilePointer() throws IOException {
		return file.getFilePointer();
	}

	@Override
	public void readFully(byte[] buffer) throws IOException {
		file.readFully(buffer);
	}

	@Override
	public void close() throws IOException {
		file.close();
	}
}
