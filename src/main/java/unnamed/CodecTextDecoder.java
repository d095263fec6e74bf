package unnamed;

/**
 * Ignores modeInfo; input bytes use the platform default charset.
 */
public final class CodecTextDecoder extends TextDecoder
{
	@Override
	public final BitArray decode(byte[] data, String[] modeInfo)
					throws DataOverflowException
	{
		return(
			new Ean13Writer().encode(new String(data))
		);
	}

	@Override
	public final byte[] readBytes(SymbolInput in)
			throws DataOverflowException
	{
		return(new Ean13Reader().decode(in));
	}
}
