/*
 * Holds a rendered barcode as bytes: BmpImage allocates a fixed header plus stride times height
 * pixel bytes and patches its sizes in, then its renderBars packs payload bits into rows counted
 * back from the buffer's end, and getBytes returns that same buffer.
 */
package unnamed;

public abstract class BarcodeImage {

	void renderBars(int hOffset, int vOffset, int hCount, int vCount, BitArray payload, int hScale, int vScale) {	              

	}

	public abstract byte[] getBytes();

	static final class BmpImage extends BarcodeImage {
		private final byte[] header;
		private  byte[] data;
		private  int stride;

		BmpImage(int width, int height) {

			header = new byte[]{(byte) 0x42, (byte) 0x4D, (byte) 0, (byte) 0,
					(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
					(byte) 0x3E, (byte) 0, (byte) 0, (byte) 0, (byte) 0x28,
					(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
					(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0x01,
					(byte) 0, (byte) 0x01, (byte) 0, (byte) 0, (byte) 0,
					(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
					(byte) 0x13, (byte) 0x0B, (byte) 0, (byte) 0,
					(byte) 0x13, (byte) 0x0B, (byte) 0, (byte) 0,
					(byte) 0x02, (byte) 0, (byte) 0, (byte) 0,
					(byte) 0x02, (byte) 0, (byte) 0, (byte) 0,
					(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0,
					(byte) 0, (byte) 0, (byte) 0, (byte) 0x00};

			// Rows are padded to a multiple of 32 bits, since + binds before &: width 100 gives
			// 131 & ~31 = 128 bits, so 16 bytes.
			stride = (width + 31 & ~0x1f) >> 3;
			int imageByteSize = stride * height;

			int fileSize = imageByteSize + header.length;
			data = new byte[fileSize];

			System.arraycopy(header, 0, data, 0, header.length);

			// Sizes are written lowest byte first, here and at offsets 18, 22 and 34.
			data[2] = (byte) (fileSize);
			data[3] = (byte) (fileSize >> 8);
			data[4] = (byte) (fileSize >> 16);
			data[5] = (byte) (fileSize >>> 24);

			data[18] = (byte) width;
			data[19] = (byte) (width >> 8);
			data[20] = (byte) (width >> 16);
			data[21] = (byte) (width >>> 24);

			data[22] = (byte) height;
			data[23] = (byte) (height >> 8);
			data[24] = (byte) (height >> 16);
			data[25] = (byte) (height >>> 24);

			data[34] = (byte) imageByteSize;
			data[35] = (byte) (imageByteSize >> 8);
			data[36] = (byte) (imageByteSize >> 16);
			data[37] = (byte) (imageByteSize >>> 24);
		}

		@Override
		final void renderBars(int hOffset, int vOffset, int hCount, int vCount, BitArray payload, int hScale, int vScale) {
			// Starts one row past the vOffset-th row from the end, at byte hOffset / 8; hOffset 20
			// gives byte 2 and bit mask 128 >> 4 = 8.
			int ind = data.length + (hOffset >> 3) - vOffset * stride;
			int bit = 128 >> (hOffset & 7);
			int bi = 0, buff = 0, b = 0;

			// bar by bar, vertically; rows are stored bottom-up
			for (int y = 0; y < vCount; y++) {
				ind -= stride;
				int pos = ind;
				int mask = bit;

				// in this row, bar by bar, elt by elt
				for (int x = 0; x < hCount; x++) {
					// bi is never reset, so payload holds hCount bits per row, row after row.
					boolean val = payload.getBit(bi++);
					for (int i = 0; i < hScale; i++) {
						if (val)
							buff |= mask;
						// Once the lowest bit is used, the byte is stored and the next one starts
						// at bit 128.
						if ((mask = mask >> 1) == 0) {
							data[pos++] = (byte) buff;
							mask = 128;
							buff = 0;
						}
					}
				}

				if (buff != 0) {
					data[pos] = (byte) buff;
					buff = 0;
				}

				// now we know the row: repeat it vScale times
				for (int i = 1; i < vScale; i++) {
					// Copies the finished row one row lower in memory; vScale 1 copies nothing.
					System.arraycopy(data, ind, data, ind - stride, stride);
					ind -= stride;
				}
			}
		}

		@Override
		public final byte[] getBytes() {
			return data;
		}
	}
}
