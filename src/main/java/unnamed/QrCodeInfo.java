/*
 * Gathers QR or Micro QR symbol details from an encode or a decode pass and formats them as text.
 * The parser applies requested settings, encodes, then copies the encoder's chosen values into the
 * enclosing instance. The recorder's onFormatInfo callback fills the same fields from a read
 * symbol. describe prints whatever the last pass stored, so one of them must run first.
 */
package unnamed;

import java.io.EOFException;

public final class QrCodeInfo extends AbstractSymbolReader
{
	private boolean	micro;
	private int		version;
	private char 		ecLevel;
	private int		mode;
	private int		mask;
	private int		codeWords;
	private int		dataCodewords;
	private int		byteCount;

	public QrCodeInfo(boolean selectMicro)
	{
		micro = selectMicro;
	}

	@Override
	public final AbstractSymbolReader.Decoder createDecoder()
	{
		return(new QrCodeParser());
	}

	@Override
	public final AbstractSymbolReader.DataReader createDataReader()
	{
		return(new QrCodeRecorder());
	}

	final class QrCodeRecorder extends DefaultQrDecoder implements AbstractSymbolReader.DataReader
	{
		private QrCodeInfo owner;

		QrCodeRecorder()
		{
			owner = QrCodeInfo.this;
		}

		@Override
		public final void onFormatInfo(int version, char ecLevel,
								int mask)
		{
			// A decoded symbol is reported as full QR, and the zeroed counts make describe skip
			// its codeword sentence.
			owner.micro		= false;
			owner.version 		= version;
			owner.ecLevel		= ecLevel;
			owner.mode 		= -1;
			owner.mask 		= mask;
			owner.byteCount		= 0;
			owner.codeWords		= 0;
			owner.dataCodewords	= 0;
		}

		@Override
		public final byte[] readData(Encoder in)
			throws EOFException, EncodeException
		{
			setTimeoutMillis(300);
			return(super.decode(in));
		}
	}

	final class QrCodeParser extends ChoiceCoder implements AbstractSymbolReader.Decoder
	{
		private QrCodeInfo owner;

		QrCodeParser()
		{
			// The micro choice from the constructor reaches the encoder once, when the parser is
			// built.
			super(QrCodeInfo.this.micro);
			owner = QrCodeInfo.this;
		}

		@Override
		public final BitArray decodeParts(byte[] chars, String[] modeInfo)
					throws EncodeException
		{
			BitArray out;

			if (modeInfo == null)
			{
				owner.mode	= -1;
				owner.ecLevel	= 'Q';
				owner.version	= 0;
			}
			else
			{
				// One digit is read from the first character, e.g. "2" gives mode 2; "0" is folded
				// into -1, the no-mode value describe leaves out.
				owner.mode	= modeInfo[0].charAt(0) - '0';

				if (owner.mode == 0)
					owner.mode = -1;

				owner.ecLevel	= modeInfo[1].charAt(0);
				owner.version	= 0;
			}

			setVersion(owner.version);
			setEcLevel(owner.ecLevel);
			setMode(owner.mode);

			out = super.encode(chars);

			// Values the encoder settled on replace the requested ones, e.g. the version requested
			// as 0 becomes what getVersion reports.
			owner.version		= getVersion();
			owner.ecLevel		= getEcLevel();
			owner.mask 			= getMask();
			owner.codeWords		= getCodeWordCount();
			owner.dataCodewords	= getDataCodeWordCount();

			owner.byteCount	= chars.length;

			return(out);
		}
	}

	@Override
	public final String describe()
	{
		StringBuffer s = new StringBuffer(300);

		if (micro)
		{
			s.append("Micro QR code version M");
		}
		else
		{
			s.append("QRcode version ");
		}

		s.append(version)
			.append('/')
			.append(ecLevel)
			.append(", ");

		if (mode != -1)
		{
			s.append("mode \"");

			switch(mode)
			{
				case 1:
					s.append("NUMERIC");
					break;

				case 2:
					s.append("ALPHANUMERIC");
					break;

				case 8:
					s.append("KANJI");
					break;

				default:
					s.append("BYTE");
					break;
			}

			s.append("\", ");
		}

		s.append("mask #")
			.append(mask)
			.append(".  ");

		// Integer arithmetic halves the check share, e.g. 26 codewords with 19 data give 700/26 =
		// 26, then 13%.
		if (codeWords > 0)
		{
			s.append(byteCount)
				.append(" bytes, encoded as ")
				.append(codeWords)
				.append(" codewords, of which ")
				.append(dataCodewords)
				.append(" is data, ")
				.append("leading to a FEC of ")
				.append((codeWords - dataCodewords) * 100 / codeWords / 2)
				.append("%.");
		}

		s.append("\nQR code is trademarked by Denso Wave, Inc.");

		return(s.toString());
	}
}
