/*
 * Encodes the input bytes, read as a default-charset String, with EAN8Writer and reads symbols
 * back through ReaderB; mode info is ignored.
 */
package unnamed;

public final class AltCodecTextDecoder extends AbstractBarcodeReader
{
	@Override
	public final BitArray decodeParts(byte[] data, String[] modeInfo)
					throws EncodeException
	{
		return(
			new EAN8Writer().encode(new String(data))
		);
	}

	@Override
	public final byte[] readData(Encoder in)
			throws EncodeException
	{
		return(new ReaderB().decode(in));
	}
}
