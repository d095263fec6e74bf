/*
 * Decodes byte pairs into text. Each pair, read as a 16-bit value less one, becomes three base-40
 * digits in an eight-slot ring buffer, and flush turns the digits into output bytes. Call
 * decodeValue for each pair, then call finish to drain the buffer.
 */
package unnamed;

/**
 * Decoder
 */
final class CharacterDecoder {

	final static char [] upperAlphabet = "??? 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private static char [] punctuation = "!\"#$%&'()*+,-./:;<=>?@[\\]^_".toCharArray();
	private static char [] lowerAlphabet = "`abcdefghijklmnopqrstuvwxyz{|}~\u007f".toCharArray();
	private int outputOffset;
	private int [] buffer;
	private byte [] output;
	private int readIndex;
	private int writeIndex;
	private boolean lowerCase;

	CharacterDecoder(byte [] output, int outputOffset, boolean lowerCase) {
		this.output = output;
		this.outputOffset = outputOffset;
		this.buffer = new int[8];
		this.lowerCase = lowerCase;
	}

	final void decodeValue(int a, int b) {
		// For a=0x12 and b=0x34 the value is 4659, giving digits 2, 36 and 19.
		int value = ((a << 8) | b) - 1;
		int remaining;

		if (writeIndex >= readIndex) {
			remaining = readIndex + 8 - writeIndex;
		} else {
			remaining = readIndex - writeIndex;
		}

		// Free slots are counted, 8 when the indices meet. Flushing below 4 stops the three writes
		// from carrying writeIndex onto readIndex, which would read as an empty buffer.
		if (remaining < 4) {
			flush();
		}

		// Split into three base-40 digits
		buffer[writeIndex] = (value / 1600) & 63;
		writeIndex = (writeIndex + 1) & 7;
		 
		buffer[writeIndex] = ((value % 1600) / 40) & 63;
		writeIndex = (writeIndex + 1) & 7; 
		 
		buffer[writeIndex] = (value % 40) & 63;
		writeIndex = (writeIndex + 1) & 7; 
	}
	
	final int finish() {
		flush();
		return outputOffset;
	}

	private void flush() {
		int idx = readIndex;
		int c1;
		int c2;
		char out;
	
		while (idx != writeIndex) {
			c1 = buffer[idx];
			idx = (idx + 1) & 7;

			// Digits above 2 map directly; 0, 1 and 2 choose how the following digit is read, and
			// 1 followed by 30 reads one more character and adds 128 to it.
			if (c1 > 2) {
				out = upperAlphabet[c1];
				if (lowerCase && out >= 'A') {
					out += ('a' - 'A');
				}
			} else {
				// A selector without its following digit stays buffered; readIndex moves only
				// after a byte is written, so the next flush resumes there.
				if (idx == writeIndex) {
					break;
				}

				c2 = buffer[idx];
				idx = (idx + 1) & 7;

				if (c1 == 0) {
					out = (char) c2;
				} else if (c1 == 2) {
					out = lowerAlphabet[c2];
					if(lowerCase && out >= 'a' && out <= 'z') {
						out += ('A' - 'a');
					}
				} else {
					if (c2 != 30) {
						out = punctuation[c2];
					} else {
						if (idx == writeIndex) {
							break;
						}
					
						c1 = buffer[idx];
						idx = (idx + 1) & 7;

						if (c1 > 2) {
							out = upperAlphabet[c1];
							if (lowerCase && out >= 'A') {
								out += ('a' - 'A');
							}
						} else {
							if (idx == writeIndex) {
								break;
							}
						
							c2 = buffer[idx];
							idx = (idx + 1) & 7;
					
							if (c1 == 0) {
								out = (char) c2;
							} else if (c1 == 1) {
								out = punctuation[c2];
							} else {
								out = lowerAlphabet[c2];
								if(lowerCase && out >= 'a' && out <= 'z') {
									out += ('A' - 'a');
								}
							}
						}
						
						out += 128; // Upper shift
					}
				}
			}

			output[outputOffset++] = (byte) out;
			readIndex = idx;
		}
	}
}
