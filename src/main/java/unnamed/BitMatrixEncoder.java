/*
 * Places codewords into a bit grid. expand prepares the bytes, and a null from it is passed on.
 * Each codeword's eight bits, lowest first, then go to the cell that the symbol's Placement walker
 * reaches next, and getGridSize reports the width kept.
 */
package unnamed;

public class BitMatrixEncoder extends BaseEncoder {
   private int width;

   public BitMatrixEncoder() {
      setMode(6);
   }

   public final BitArray encode(byte[] data) throws EncodeException {
      if ((data = expand(data)) == null) {
         return null;
      }
      BitArray bits = symbolInfo.createBits();
      width = symbolInfo.width;
      BitCursor2.Placement p = symbolInfo.new Placement();
      for (byte codeword : data) {
         for (int mask = 1; mask < 256; mask <<= 1) {
            int bit = !p.advance() ? -1 : p.col + p.row * symbolInfo.width;
            if ((mask & codeword) != 0) {
               bits.setBit(bit);
            }
         }
      }
      return bits;
   }

   public final int getGridSize() {
      return width;
   }

}
