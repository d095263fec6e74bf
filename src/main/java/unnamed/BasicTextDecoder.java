package unnamed;

/**
 * Ignores modeInfo; input bytes use the platform default charset.
 */
public final class BasicTextDecoder extends TextDecoder
{
	@Override
	public final BitArray decode(byte[] data, String[] modeInfo)
					throws DataOverflowException
	{
		return(
			new BasicTextWriter().encode(new String(data))
		);
	}
}
