package unnamed;

import java.io.EOFException;

/**
 * Collects symbol metadata from either an encoding pass or a decoding pass, then formats it in
 * describe().
 */
public final class DataMatrixInfo extends AbstractSymbolReader
{
    private int mode, sizeParam;
    private int symbolIndex, dataBytes, padCount;
    private int correctedErrors;

    @Override
    public final AbstractSymbolReader.Decoder createDecoder()
    {
	return(new DataMatrixParser());
    }

    @Override
    public final AbstractSymbolReader.DataReader createDataReader()
    {
	return(new DataMatrixRecorder());
    }

    /**
     *  The recorder class used to collect the data matrix symbol info.
     */
    final class DataMatrixRecorder extends DataMatrixDecoder implements AbstractSymbolReader.DataReader
    {
	/**
	 *  Reference to the info class instance that encloses
	 *   the recorder instance.
	 */
	private DataMatrixInfo	owner;

	DataMatrixRecorder()
	{
	    owner = DataMatrixInfo.this;
	}

	@Override
	public final byte[] readData(Encoder in)
	    throws EOFException, EncodeException
	{
	    setTimeoutMillis(500);

	    return(super.decode(in));
	}

	/**
	 *  Store the symbol number, the data size and the corrected
	 *   error count.
	 */
	@Override
	public final void onDecodeInfo
	(
	    int	size,
	    int	symbolID,
	    int	byteCount,
	    int	errorCount
	)
	{
	    owner.symbolIndex = symbolID;
	    owner.dataBytes	= byteCount;
	    // A negative pad count makes describe() skip the data/pad split, since decoding does not
	    // report it.
	    owner.padCount	= -1;
	    // Mode 6 makes describe() omit the mode name.
	    owner.mode	= 6;
	    owner.sizeParam	= size;
	    owner.correctedErrors = errorCount;
	}
    }

    /**
     *  The parser class used to collect the data matrix symbol info.
     */
    final class DataMatrixParser extends BitMatrixEncoder implements AbstractSymbolReader.Decoder
    {
	/**
	 *  Reference to the info class instance that encloses
	 *   the parser instance.
	 */
	private DataMatrixInfo owner;

	DataMatrixParser()
	{
	    owner = DataMatrixInfo.this;
	}

	/**
	 *  Extract the input metadata.
	 */
	@Override
	public final BitArray decodeParts
	(
	    byte[] chars, String[] modeInfo
	) throws EncodeException
	{
	    BitArray	out;

	    if (modeInfo == null)
	    {
		// Use a reasonable default.
		owner.mode	= 6;
		owner.sizeParam	= 0;
	    }
	    else
	    {
		// Each mode entry is read from its first character only, so "12" yields 1; modeInfo needs
		// at least two elements.
		owner.mode	= modeInfo[0].charAt(0) - '0';
		owner.sizeParam	= modeInfo[1].charAt(0) - '0';
	    }

	    setMode(owner.mode);
	    setSize(owner.sizeParam);

	    out = super.encode(chars);

	    // Taken after encode so the values reflect the chosen symbol, not the requested size.
	    owner.dataBytes	= chars.length;
	    owner.padCount	= getPadCount();
	    owner.sizeParam	= getSize();
	    owner.symbolIndex	= getSymbolIndex();
	    // Encoding corrects nothing, so describe() prints no correction count.
	    owner.correctedErrors = 0;

	    return(out);
	}
    }

    @Override
    public final String describe()
    {
	// All sizes come from the symbol index, so it must be set by decodeParts or onDecodeInfo first.
	int	dm = symbolIndex, w, h, rc, dc, tc;
	StringBuffer s;

	w	= DataMatrixSizes.getSymbolWidth(dm);
	h	= DataMatrixSizes.getSymbolHeight(dm);
	rc	= DataMatrixSizes.getRegionCount(dm);
	dc	= DataMatrixSizes.getDataCodeWords(dm);
	tc	= DataMatrixSizes.getTotalCodeWords(dm);

	(s = new StringBuffer(300))
	    .append("Datamatrix #")
	    .append(symbolIndex)
	    .append(", " )
	    .append(w).append(" x ").append(h)
	    .append(" and ").append(rc).append(" region(s)")
	    .append(", encoding " ).append(dataBytes).append(" bytes");

	if (mode != 6)
	{
	    s.append(" in ");

	    switch(mode)
	    {
		case 0:
			s.append("ASCII");
			break;

		case 1:
			s.append("C40");
			break;

		case 2:
			s.append("TEXT");
			break;

		case 3:
			s.append("X12");
			break;

		case 4:
			s.append("EDIFACT");
			break;

		case 5:
			s.append("BASE256");
			break;

		default:
			break;
	    }

	    s.append(" mode");
	}

	s.append(".  It contains " ).append(tc).append(" code words,")
		.append(" of which ");

	if (padCount >= 0)
	{
	    s.append(dc - padCount)
		.append(" is data, ")
		.append(padCount)
		.append(" are pad(s), and ");
	}

	// Half the error-correction share is reported, e.g. 44 total and 18 data words give
	// 26*100/44/2 = 29 with integer division.
	s.append(tc - dc).append(" are for error correction.")
	     .append("  FEC is ")
	     .append((tc - dc) * 100 / tc / 2);

	if (correctedErrors > 0)
	{
	    s.append("% and corrected ")
		.append(correctedErrors)
		.append(" error")
		.append((correctedErrors > 1 ? "s" : "") )
		.append('.');
	}
	else
	    s.append("%.");

	return(s.toString());
    }
}
