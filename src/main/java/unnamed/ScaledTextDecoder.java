/*
 * Encodes the input bytes with PostnetEncoder and reports sizes in two-unit steps, with four bits
 * per value.
 */
package unnamed;

public final class ScaledTextDecoder extends AbstractBarcodeReader
{
	@Override
	public final BitArray decodeParts(byte[] data, String[] modeInfo)
					throws EncodeException
	{
		return(
			new PostnetEncoder().encode(new String(data))
		);
	}

	@Override
	public final int getLastSize()
	{
		// Integer division rounds down, e.g. a last size of 7 reports 3.
		return(lastSize/2);
	}

	@Override
	public final int getUnitSize()
	{
		return(2);
	}

	@Override
	public final int getBitsFor(int value)
	{
		return(value << 2);
	}

}
