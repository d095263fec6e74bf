package unnamed;

public class ChoiceCoder extends QrEncoder
{
  public ChoiceCoder(boolean versionOverride)
  {
    // The flag picks which version specification the encoder uses.
    super(versionOverride ? new SymbolVersion() : new DefaultVersionSpec());
  }
}
