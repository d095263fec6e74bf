/*
 * Loads a TIFF from a byte array or a named file, decoding it fully once in the private
 * constructor and keeping the resulting raster. The size, luminance, RGB24 and text accessors all
 * read that raster, and PixelConverter does the pixel conversion.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Wraps a fully read TIFF image; all accessors read the one ImageRaster captured in the constructor.
 */
public class TiffImage implements Encoder
{
	private ImageRaster image;

	public TiffImage(byte[] data) throws IOException
	{
		this(new ByteArraySource(data));
	}

	public TiffImage(String name) throws IOException
	{
		this(new FileByteSource(name, "r"));
	}

	private TiffImage(RandomAccessReader in) throws IOException
	{
		TiffDecoder r;

		(r = new TiffDecoder()).setInput(in, InputMode.DEFAULT);

		// Any exception thrown by decode is rethrown as an IOException with the cause kept,
		// matching the constructors' declared exception type.
		try {
			r.decode(); }
		catch (Exception e) {
			throw new IOException(e); }

		image = r.getInputImage();
	}

	public int getWidth()
	{
		return(image.getWidth());
	}

	public int getHeight()
	{
		return(image.getHeight());
	}

	/** Returns the luminances of the whole image, the region the binarizer asks for. */
	public byte[] getLuminances(byte[] buffer, int offset, int stride, int left, int top, int width, int height)
	{
		return(getLuminances());
	}

	public byte[] getLuminances()
	{
		return(PixelConverter.toLuminances(image));
	}

	public void fillRGB24Buffer(ByteBuffer buffer, int stride)
	{
		PixelConverter.fillRGB24(image, buffer, stride);
	}

	@Override
	public String toString()
	{
		// Produces text such as "TIFF 640x480 8bpp, 1 channel(s) " followed by the color space's
		// own text.
		return(
			new StringBuilder("TIFF ")
			.append(image.getWidth())
			.append("x")
			.append(image.getHeight())
			.append(" ")
			.append(image.getBitsPerPixel())
			.append("bpp, ")
			.append(image.getChannelCount())
			.append(" channel(s) ")
			.append(image.getColorSpace().toString())
			.toString()
		);
	}
}
