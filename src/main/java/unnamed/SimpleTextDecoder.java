package unnamed;

/**
 * Ignores modeInfo; input bytes use the platform default charset.
 */
public final class SimpleTextDecoder extends TextDecoder
{
	@Override
	public final BitArray decode(byte[] data, String[] modeInfo)
					throws DataOverflowException
	{
		return(
			new SimpleTextWriter().encode(new String(data))
		);
	}
}
