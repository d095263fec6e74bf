/*
 * Encodes the input bytes, read as a default-charset String, with Code93Writer; mode info is
 * ignored.
 */
package unnamed;

public final class SimpleTextDecoder extends AbstractBarcodeReader
{
	@Override
	public final BitArray decodeParts(byte[] data, String[] modeInfo)
					throws EncodeException
	{
		return(
			new Code93Writer().encode(new String(data))
		);
	}
}
