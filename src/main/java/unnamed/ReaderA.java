/*
 * Configures SymbolDecoder with one shared fixed parameter set: 13 digits, pattern length 59,
 * average divisor 95, gap offset 23, fixed start and mirror mode on.
 */
package unnamed;

public final class ReaderA extends SymbolDecoder {
   private final static ReaderASettings settings = new ReaderASettings();

	public ReaderA() {
		super(settings);
	}

	  static final class ReaderASettings extends DecodeParams {
      ReaderASettings() {
	      super();
         digitCount=13;
         patternLength=59;
         averageDivisor=95;
         gapOffset=23;
         fixedStart=true;
         mirrorMode=true;
      }

   }
}
