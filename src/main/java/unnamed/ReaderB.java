/*
 * Configures SymbolDecoder with one shared fixed parameter set: 8 digits, pattern length 43,
 * average divisor 67, gap offset 15, fixed start and mirror mode off.
 */
package unnamed;

public final class ReaderB extends SymbolDecoder {
	   private final static ReaderBSettings settings = new ReaderBSettings();

	public ReaderB() {
		super(settings);
	}

	  static final class ReaderBSettings extends DecodeParams {
	      ReaderBSettings() {
		      super();
	         digitCount=8;
	         patternLength=43;
	         averageDivisor=67;
	         gapOffset=15;
	         fixedStart=false;
	         mirrorMode=false;
	      }

	   }
}
