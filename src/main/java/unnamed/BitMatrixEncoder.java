package unnamed;

public class BitMatrixEncoder extends BaseEncoder {
   private int width;

   public BitMatrixEncoder() {
      setSymbolBits(6);
   }

   public final BitArray encode(byte[] data) throws EncodeException {
      if ((data = expand(data)) == null) {
         return null;
      }
      BitArray bits = cursor.createBits();
      width = cursor.width;
      BitCursor2.Placement p = cursor.new Placement();
      for (byte bits2 : data) {
         for (int mask = 1; mask < 256; mask <<= 1) {
            int bit = !p.isValid() ? -1 : p.column + p.row * cursor.width;
            if ((mask & bits2) != 0) {
               bits.set(bit);
            }
         }
      }
      return bits;
   }

   public final int getWidth() {
      return width;
   }

}
