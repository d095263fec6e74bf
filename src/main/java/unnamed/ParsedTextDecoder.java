/*
 * Encodes the input bytes, read as a default-charset String, with Code93FullAsciiWriter; mode info
 * is ignored.
 */
package unnamed;

public final class ParsedTextDecoder extends AbstractBarcodeReader
{
	@Override
	public final BitArray decodeParts(byte[] data, String[] modeInfo)
					throws EncodeException
	{
		return(
			new Code93FullAsciiWriter().encode(new String(data))
		);
	}
}
