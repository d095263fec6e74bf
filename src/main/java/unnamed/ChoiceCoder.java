/*
 * Passes the base encoder a SymbolVersion when micro is true, otherwise a DefaultVersionSpec.
 */
package unnamed;

public class ChoiceCoder extends QrEncoder
{
  public ChoiceCoder(boolean micro)
  {
    super(micro ? new SymbolVersion() : new DefaultVersionSpec());
  }
}
