package unnamed;

public final class AztecInfo extends AbstractSymbolReader {
	
	private int mode;
	private int errorPercent;
	private int layers;
	private int dataCodewords;
	private int codewordBits;
	private int totalCodewords;
	private int byteCount;
	
	@Override
	public final Decoder createDecoder() {
		return new AztecInfo.AztecDecoder();
	}

	@Override
	public final DataReader createDataReader() {
		return null;
	}

	/**
	 * describes the last aztec symbol produced
	 */
	@Override
	public final String describe() {
		StringBuffer buffer;
		(buffer = new StringBuffer(200)).append(new StringBuilder("Aztec symbol of ").append(this.getLastSize()).append(" x ").append(this.getUnitSize()).append(" modules").toString());
		if (this.mode == 1) {
			buffer.append(", in COMPACT mode");
		}

		// Uses integer division twice: 40 total and 30 data give 10·100/40 = 25, then 12. Before
		// any encode, totalCodewords is 0 and the codeword figures are left out.
		if (this.totalCodewords > 0) {
			buffer.append(new StringBuilder(".  ").append(this.byteCount).append(" bytes, encoded  over ").append(this.layers).append(" layer(s) as ").append(this.totalCodewords).append(" x ").append(this.codewordBits).append("-bits codewords, of which ").append(this.dataCodewords).append(" is data, leading to a FEC of ").append((this.totalCodewords - this.dataCodewords) * 100 / this.totalCodewords / 2).append("%.").toString());
		}
		return buffer.toString();
	}

	/**
	 * encodes with the options given in the parameter string
	 */
	final class AztecDecoder extends AztecEncoder implements Decoder {
		
		/**
		 * Results land on the enclosing AztecInfo, where describe reads them.
		 */
		private AztecInfo owner = AztecInfo.this;

		@Override
		public final BitArray decodeParts(byte[] data, String[] params) throws EncodeException {
			if(params == null) {
				this.owner.mode = 0;
				this.owner.layers = 0;
				this.owner.errorPercent = 0;
			} else {
				String option;
				// Only params[0] is read, and an empty string throws
				// StringIndexOutOfBoundsException. A value like "3C" selects compact mode with 3
				// layers; other text must parse as an integer. errorPercent keeps its previous value.
				if((option=params[0]).charAt(0) == '0') {
					this.owner.mode = 0;
				} else if(option.length() == 2 && option.charAt(1) == 'C') {
					this.owner.layers = option.charAt(0) - '0';
					this.owner.mode = 1;
				} else {
					this.owner.layers = Integer.parseInt(option);
					this.owner.mode = 2;
				}
			}

			this.escapesEnabled = false;
			this.setMode(this.owner.mode);
			this.setErrorPercent(this.owner.errorPercent);
			this.setLayers(this.owner.layers);
			BitArray result = super.encode(data);
			this.owner.dataCodewords = this.getDataCodewordCount();
			this.owner.codewordBits = this.getWordSize();
			this.owner.totalCodewords = this.getCodewordCount();
			// Replaces the requested layer count with the count the encoder used.
			this.owner.layers = this.getLayerCount();
			this.owner.byteCount = data.length;
			return result;
		}
	}
}
