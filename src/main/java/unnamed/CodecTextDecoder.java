/*
 * Encodes the input bytes, read as a default-charset String, with Ean13Writer and reads symbols
 * back through ReaderA; mode info is ignored.
 */
package unnamed;

public final class CodecTextDecoder extends AbstractBarcodeReader
{
	@Override
	public final BitArray decodeParts(byte[] data, String[] modeInfo)
					throws EncodeException
	{
		return(
			new Ean13Writer().encode(new String(data))
		);
	}

	@Override
	public final byte[] readData(Encoder in)
			throws EncodeException
	{
		return(new ReaderA().decode(in));
	}
}
