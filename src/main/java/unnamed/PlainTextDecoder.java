/*
 * Encodes the input bytes, read as a default-charset String, with Code39FullAsciiWriter, passing
 * true to encodeWithCheck.
 */
package unnamed;

public final class PlainTextDecoder extends AbstractBarcodeReader
{
	@Override
	public final BitArray decodeParts(byte[] data, String[] modeInfo)
					throws EncodeException
	{
		return(
			new Code39FullAsciiWriter().encodeWithCheck(new String(data), true)
		);
	}
}
