package unnamed;

import java.io.EOFException;

public final class Pdf417Info extends AbstractSymbolReader
{
    private int	fecLevel, columns, mode,
		rows, codeWords, dataCodewords, padCount;
    private int byteCount;

    @Override
    public final AbstractSymbolReader.Decoder createDecoder()
    {
	return(new Pdf417Parser());
    }

    @Override
    public final AbstractSymbolReader.DataReader createDataReader()
    {
	return(new Pdf417Recorder());
    }

    /**
     *  The recorder class used to collect the PDF417 symbol info.
     */
    final class Pdf417Recorder extends Pdf417Decoder implements AbstractSymbolReader.DataReader
    {
	/**
	 *  Reference to the info class instance that encloses
	 *   the recorder instance.
	 */
	private Pdf417Info	owner;

	Pdf417Recorder()
	{
	    owner = Pdf417Info.this;
	}

	@Override
	public final byte[] readData(Encoder in)
	    throws EOFException, EncodeException
	{
	    setTimeoutMillis(500);

	    return(super.decode(in));
	}

	/**
	 *  Store the symbol dimensions and the user data size.
	 */
	@Override
	public final void onSymbolInfo
	(
	    int	targetColumns,
	    int	targetRows,
	    int	targetFecLevel,
	    int	codeWordCount,
	    int	fecCodeWordCount
	)
	{
	    owner.fecLevel	= targetFecLevel;
	    owner.columns	= targetColumns;
	    owner.rows		= targetRows;
	    // The byte count is the data code words less the length descriptor, e.g. 10 code words
	    // with 2 for FEC give 7.
	    owner.byteCount	= codeWordCount - fecCodeWordCount - 1;
	    // Zero code words makes describe() skip the code word breakdown after decoding.
	    owner.codeWords	= 0;
	}
    }

    /**
     *  The parser class used to collect the PDF417 symbol info.
     */
    final class Pdf417Parser extends AztecEncoder2 implements AbstractSymbolReader.Decoder
    {
	/**
	 *  Reference to the info class instance that encloses
	 *   the parser instance.
	 */
	private Pdf417Info	owner;

	Pdf417Parser()
	{
	    owner = Pdf417Info.this;
	}

	/**
	 *  Extract the input metadata.
	 */
	@Override
	public final BitArray decodeParts(byte[] chars, String[] modeInfo)
	    throws EncodeException
	{
	    BitArray	out;

	    if (modeInfo == null)
	    {
		// Use a reasonable default.
		owner.mode		= 1;	// TEXT compression mode
		owner.columns	= 2;
		// A FEC level of -1 is passed to the encoder unchanged.
		owner.fecLevel	= -1;
	    }
	    else
	    {
		owner.mode	= modeInfo[0].charAt(0) - '0';
		// Columns are parsed as a whole integer, unlike mode and FEC level which use only their
		// first digit; modeInfo needs three elements.
		owner.columns	= Integer.parseInt(modeInfo[1]);
		owner.fecLevel	= modeInfo[2].charAt(0) - '0';
	    }

	    setMode(owner.mode);
	    setColumns(owner.columns);
	    setFecLevel(owner.fecLevel);

	    out = super.encode(chars);

	    owner.byteCount		= chars.length;
	    owner.padCount		= getPadCount();
	    // Data code words include padding, so describe() reports pads as part of the data.
	    owner.dataCodewords	= getDataCodeWordCount();
	    owner.codeWords		= getFecCodeWordCount() + owner.dataCodewords;
	    // Read back after encode so the description shows the settings actually used.
	    owner.mode			= getMode();
	    owner.columns		= getColumns();
	    owner.rows			= getRows();
	    owner.fecLevel		= getFecLevel();

	    return(out);
	}
    }

    @Override
    public final String describe()
    {
	StringBuffer s;

	(s = new StringBuffer(300))
	    .append("PDF417, mode \"");

	switch(mode)
	{
	    case 1:
		s.append("text");
		break;

	    case 2:
		s.append("numeric");
		break;

	    default:
		s.append("byte");
		break;
	}

	s.append("\" and a FEC level of ")
	    .append(fecLevel)
	    .append(".  ")
	    .append(byteCount)
	    .append(" bytes, encoded in ")
	    .append(columns)
	    .append(" column")
	    .append((columns > 1 ? "s" : "") )
	    .append(" of data over ")
	    .append(rows)
	    .append(" row")
	    .append((rows > 1 ? "s" : "") );

	if (codeWords > 0)
	{
	    s.append(", as ")
		.append(codeWords)
		.append(" codewords, of which ")
		.append(dataCodewords)
		.append(" is data -- including ")
		.append(padCount)
		.append(
		    " pad(s).  FEC is " +
		    (codeWords - dataCodewords) * 100 / codeWords / 2 +
		    "%."
		);
	}
	else
	    s.append(".");

	s.append("\nPDF417 is represented by ISO/IEC standard 15438.");

	return(s.toString());
    }
}
