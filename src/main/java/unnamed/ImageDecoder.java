package unnamed;

import java.io.IOException;

/**
 * Base of the image file decoders: holds the input, the part of the
 * image to decode (its bounds) and the image decoded into.
 */
public abstract class ImageDecoder {

	private RandomAccessReader input;
	private InputMode inputMode;
	private ImageRaster inputImage;
	private boolean hasBounds;
	private int boundsLeft;
	private int boundsTop;
	private int boundsRight;
	private int boundsBottom;

	public void setInput(RandomAccessReader input, InputMode mode) {
		this.input = input;
		this.inputMode = mode;
	}

	public final RandomAccessReader getInput() {
		return input;
	}

	public final InputMode getInputMode() {
		return inputMode;
	}

	public final ImageRaster getInputImage() {
		return inputImage;
	}

	public final void setInputImage(ImageRaster image) {
		inputImage = image;
	}

	/**
	 * The corners are inclusive. TiffDecompressor copies only pixels inside them, moved so that
	 * left/top lands at 0,0.
	 */
	public final void setBounds(int left, int top, int right, int bottom) {
		boundsLeft = left;
		boundsTop = top;
		boundsRight = right;
		boundsBottom = bottom;
		hasBounds = true;
	}

	public final boolean hasBounds() {
		return hasBounds;
	}

	public final int getBoundsLeft() {
		return boundsLeft;
	}

	public final int getBoundsTop() {
		return boundsTop;
	}

	public final int getBoundsRight() {
		return boundsRight;
	}

	public final int getBoundsBottom() {
		return boundsBottom;
	}

	public final int getBoundsWidth() {
		// Inclusive bounds: left 0 and right 99 give 100.
		return boundsRight - boundsLeft + 1;
	}

	public final int getBoundsHeight() {
		return boundsBottom - boundsTop + 1;
	}

	// Called as decoding starts; the base class has nothing to prepare.
	protected void beginDecode() throws IOException {
	}

	/**
	 * Closes the reader given to setInput; if none was given, nothing happens.
	 */
	public void close() throws IOException {
		if (input != null) {
			input.close();
		}
	}

	public abstract void decode() throws IOException;
}
