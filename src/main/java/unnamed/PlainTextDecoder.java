package unnamed;

/**
 * Ignores modeInfo; input bytes use the platform default charset.
 */
public final class PlainTextDecoder extends TextDecoder
{
	@Override
	public final BitArray decode(byte[] data, String[] modeInfo)
					throws DataOverflowException
	{
		return(
			new PlainTextWriter().encode(new String(data))
		);
	}
}
