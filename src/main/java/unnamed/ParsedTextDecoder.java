package unnamed;

/**
 * Ignores modeInfo; the bytes become a String using the platform default charset.
 */
public final class ParsedTextDecoder extends TextDecoder
{
	@Override
	public final BitArray decode(byte[] data, String[] modeInfo)
					throws DataOverflowException
	{
		return(
			new ParsedTextWriter().encode(new String(data))
		);
	}
}
