package unnamed;

/**
 * Ignores modeInfo; input bytes use the platform default charset.
 */
public final class ScaledTextDecoder extends TextDecoder
{
	@Override
	public final BitArray decode(byte[] data, String[] modeInfo)
					throws DataOverflowException
	{
		return(
			new ScaledTextWriter().encode(new String(data))
		);
	}

	@Override
	public final int getStride()
	{
		// Integer division, so an odd size rounds down.
		return(size/2);
	}

	@Override
	public final int getPadding()
	{
		return(2);
	}

	@Override
	public final int scale(int value)
	{
		// Multiplies by 4; large values can overflow int.
		return(value << 2);
	}

}
