package unnamed;

/** <p>Generates barcodes in the Aztec format.</p>
    
    <p>This class does not encode data to images.  The encoded symbol is returned as a
    <code>BitArray</code> holding the modules of a square grid, row by row; its side length
    is available from <code>{@link #getGridSize()}</code> after encoding.</p> */

public class AztecEncoder {
      
   private int[] layerParams;
   private int center;
   private int gridSize;
   private boolean compact;
   private int mode;
   private int errorPercent = 23;
   private int layers = 4;
   private int dataCodewords;
   
   
   
   
   /** <p>Set to <code>true</code> if escape commands are enabled.</p> */
   public static boolean escapesEnabled = true;
   
   

   
   
   /**
    * Each row is one normal symbol size with 1 to 32 layers; bitCount is the data area in bits and
    * equals wordCount times wordSize.
    */
   private static final int[][] LAYER_TABLE = { {   19,   126,   21,  6 },                    // { gridSize, bitCount, wordCount, wordSize }
                                                {   23,   288,   48,  6 },                    // <-- layers = 2                               
                                                {   27,   480,   60,  8 },                    // <-- layers = 3
                                                {   31,   704,   88,  8 },
                                                {   37,   960,  120,  8 },
                                                {   41,  1248,  156,  8 },
                                                {   45,  1568,  196,  8 },
                                                {   49,  1920,  240,  8 },
                                                {   53,  2300,  230, 10 },
                                                {   57,  2720,  272, 10 },
                                                {   61,  3160,  316, 10 },
                                                {   67,  3640,  364, 10 },
                                                {   71,  4160,  416, 10 },
                                                {   75,  4700,  470, 10 },
                                                {   79,  5280,  528, 10 },
                                                {   83,  5880,  588, 10 },
                                                {   87,  6520,  652, 10 },
                                                {   91,  7200,  720, 10 },
                                                {   95,  7900,  790, 10 },
                                                {  101,  8640,  864, 10 },
                                                {  105,  9400,  940, 10 },
                                                {  109, 10200, 1020, 10 },
                                                {  113, 11040,  920, 12 },
                                                {  117, 11904,  992, 12 },
                                                {  121, 12792, 1066, 12 },
                                                {  125, 13728, 1144, 12 },
                                                {  131, 14688, 1224, 12 },
                                                {  135, 15672, 1306, 12 },
                                                {  139, 16704, 1392, 12 },
                                                {  143, 17760, 1480, 12 },
                                                {  147, 18840, 1570, 12 },
                                                {  151, 19968, 1664, 12 } };
   
   /**
    * The same columns as LAYER_TABLE, for compact symbols with 1 to 4 layers.
    */
   private static final int[][] COMPACT_TABLE = { { 15,  102, 17, 6 },
                                                  { 19,  240, 40, 6 },
                                                  { 23,  408, 51, 8 },
                                                  { 27,  608, 76, 8 } };
   
   
   
   
  /** <p>Specifies how the symbol size is chosen.</p>
      
      @param mode  <code>0</code> selects the smallest normal symbol that holds the data with
                   the error percentage; <code>1</code> selects a compact symbol with the set
                   number of layers (at most 4); any other value selects a normal symbol with
                   the set number of layers. */
      
   public final void setMode(int mode) {
      this.mode = mode;
   }
   
   
   
   
  /** <p>Specifies the minimum percentage of check words used when the symbol size is
      chosen automatically (mode <code>0</code>).</p>
     
      <p>If this method is not called, the default value is 23.</p> 
     
      @param errorPercent  The percentage.  This value must be 1-99 or it is ignored. */
      
   public final void setErrorPercent(int errorPercent) {
      if (errorPercent > 0 && errorPercent <= 99)
         this.errorPercent = errorPercent;
   }
   
   
   
   
  /** <p>Specifies the number of layers in the barcode.  In mode <code>1</code> at most 4
      layers are used.</p>
      
      <p>If this method is not called, the default value is 4.</p>  
      
      @param nLayers  The number of layers.  This value must be 1-32, or it is ignored. */
   
   public final void setLayers(int nLayers) {
      if (nLayers > 0 && nLayers <= 32)
         layers = nLayers;
   }
   
   
   
   
  /** <p>Encodes the data and returns the modules of the symbol.</p>
      
      <p>When escape commands are enabled, <code>'~'</code> starts an escape sequence, and data
      starting with <code>"~3"</code> sets the header flag in the mode message.</p>
	   
      @param data  Specifies the raw data to encode as an array of bytes.
	   
      @return  The modules of the symbol, <code>gridSize * gridSize</code> bits row by row.
	   
      @throws EncodeException  An exception is thrown if the data does not fit or contains an
                               invalid escape sequence. */
	      
   public final BitArray encode(byte[] data) throws EncodeException {
      
      // The "~3" prefix is removed from the data and shows up only as the header flag in the mode
      // message.
      boolean header = (AztecEncoder.escapesEnabled && data.length > 1 && data[0] == '~' && data[1] == '3');
      
      BitArray bits = BitCursor.encodeHighLevel(data, header ? 2 : 0, data.length - (header ? 2 : 0), AztecEncoder.escapesEnabled);
      

      if (mode == 0) {
         
         compact = false;
         // Scales the data bits up so that errorPercent of the capacity is left for check bits,
         // rounding up; for example 100 bits at 23 percent gives 130.
         int neededBits = (bits.getSize() * 100 + (99 - errorPercent)) / (100 - errorPercent);
            /* bits needed including check words */
         for (int i = 0; i < LAYER_TABLE.length; i++) {
            layerParams = LAYER_TABLE[i];
            // The first layer count whose capacity holds the scaled size is chosen; the loop below
            // can still grow it.
            if (neededBits <= layerParams[1]) {
               layers = i + 1;
               break;
            }
            if (i == LAYER_TABLE.length - 1)
               throw new EncodeException("Data exceeds the maximum allowed for this configuration.");
         }
         
      } else if (mode == 1) {
         
         if (layers > 4)
            layers = 4;
         layerParams = COMPACT_TABLE[layers - 1];
         compact = true;
         
      } else {
         
         layerParams = LAYER_TABLE[layers - 1];
         compact = false;
      }
      
      
      int wordSize;
      char[] codewords;                         // codeword array
      
      while (true) {
         
         wordSize = layerParams[3];
         codewords = new char[layerParams[2]];

         try {
            // Fails when the stuffed data has more words than the symbol; in mode 0 this only
            // moves on to the next size.
            dataCodewords = fillCodewords(codewords, wordSize, bits);     // may throw exception
            if (mode == 0 && 
                  (codewords.length - dataCodewords) * 100 / codewords.length < errorPercent);  // too few check words, try the next layer
            else
               break;
         } catch (EncodeException y) {
            if (mode != 0)
               throw y;
         }
         
         // This is only reached in mode 0; layers is the 1-based
         // count, so LAYER_TABLE[layers] is the next larger size.
         if (layers >= LAYER_TABLE.length)
            throw new EncodeException("Data exceeds the maximum allowed for this configuration.");
         // The same bit stream is read again from its start for the larger symbol.
         bits.reset();
         layerParams = LAYER_TABLE[layers++];
         
      }
      
      // Data that fills every word leaves no room for check words, and the mode message of a
      // compact symbol counts at most 64 data words: such data does not fit either.
      if (dataCodewords == codewords.length || compact && dataCodewords > 64)
         throw new EncodeException("Data exceeds the maximum allowed for this configuration.");
      
      gridSize = layerParams[0];
      // Grid sizes are odd, so center is the middle module; for example 19 gives 9.
      center = (gridSize - 1) >> 1;
      
      (new GaloisField(wordSize)).encodeChars(codewords, dataCodewords);
      
      int size = gridSize * gridSize;
      bits = new BitArray(size);                // bitmatrix
      
      
      /* core pattern */
   
      int ring = compact ? 4 : 6;
      // Starts at the top-left corner of the outer bullseye ring, with ring rows and columns up
      // and left of the center.
      int pos = (center - ring) * (gridSize + 1);
      int offset;
      
      // Each pass draws one square ring with side length side, then moves diagonally two modules
      // inward, so black and white rings alternate.
      for (int side = ring << 1; side > 0; side -= 4) {                                     // draw pattern
         offset = 0;
         while (offset++ < side) bits.setBit(pos++);                                        // tops   
         offset = 0;
         while (offset++ < side) { bits.setBit(pos); pos += gridSize; }                     // rights
         offset = 0;
         while (offset++ < side) bits.setBit(pos--);                                        // bottoms
         offset = 0;
         while (offset++ < side) { bits.setBit(pos); pos -= gridSize; }                     // lefts
         pos += (1 + gridSize) << 1;
      }
      bits.setBit(pos);

      
      // Points to the row just above the bullseye; the orientation marks set here sit at its
      // corners.
      pos = center + gridSize * (center - ring - 1);                                        // orientation marks
      bits.setBit(pos - ring - 1);
      bits.setBit(pos - ring);
      bits.setBit(pos + ring + 1);
      
      pos += gridSize;
      bits.setBit(pos - ring - 1);
      bits.setBit(pos + ring + 1);

      // An orientation mark just below the lower-left corner of the bullseye.
      bits.setBit(1 + (gridSize + 1) * (center + ring));
   
   
      if (!compact) {
         int rowStart = 0;
         // Reference grid: rows whose offset from the center is a multiple of 16 are drawn with
         // every other module, and other even rows get a dot every 16 columns, aligned on the
         // center.
         for (int i = -center; i <= center; i++) {
            if ((i & 0x0F) == 0)
               for (int j = center & 1; j < gridSize; j += 2) bits.setBit(rowStart + j);         // alignment draw
            else if ((i & 1) == 0)
               for (int j = center & 15; j < gridSize; j += 16) bits.setBit(rowStart + j);
            rowStart += gridSize;
         }
      }
      


      
      // The mode message sits in the ring just around the orientation marks: 28 bits for compact
      // symbols and 40 for normal ones, 7 or 10 per side.
      int markDist, markCount, markPos;
      if (compact) {
         markDist = 7;
         markCount = 28;
         markPos = (center - 5) * (gridSize + 1) + 2;
      } else {
         markDist = 10;
         markCount = 40;
         markPos = (center - 7) * (gridSize + 1) + 2;
      }
      
      int[] markPositions = new int[markCount];                           // mode message coordinates
      offset = 0;
      
      while (offset < markDist) {
         // In normal symbols the middle of each side is a reference-grid module, so the position
         // steps over it.
         if (offset == 5 && !compact) markPos++;
         markPositions[offset++] = markPos++;
      }
      
      markPos += (gridSize << 1) + 1;
      
      
      offset = markDist;
      while (offset < markDist + markDist) {
         if (offset == 15) markPos += gridSize;
         markPositions[offset++] = markPos;
         markPos += gridSize;
      }
   
      markPos += gridSize - 2;
      
      offset = markDist + markDist;
      while (offset < markDist + markDist + markDist) {
         if (offset == 25) markPos--;
         markPositions[offset++] = markPos--;   
      }
   
      markPos -= 1 + (gridSize << 1);
      
      offset = markDist + markDist + markDist;
      while (offset < markDist + markDist + markDist + markDist) {
         if (offset == 35) markPos -= gridSize;
         markPositions[offset++] = markPos;
         markPos -= gridSize;
      }
      
      
      // The data word count minus one is stored; normal symbols put it in 11 bits, compact ones in
      // 6, with the header flag in the top bit.
      int message = dataCodewords - 1;
      int layerBits = layers - 1;
      char[] modes;
      
      if (compact) {                                                    // add mode message
         if (header) message |= 0x20;
         modes = new char[7];
         // Compact message: 2 bits of layers minus one, then 6 bits of word count, in two 4-bit
         // words plus 5 check words.
         modes[0] = (char)(layerBits << 2 | message >> 4);
         modes[1] = (char)(message & 15);
         (new GaloisField(4)).encodeChars(modes, 2);
         
      } else {
         if (header) message |= 0x400;
         modes = new char[10];
         // Normal message: 5 bits of layers minus one, then 11 bits of word count, in four 4-bit
         // words plus 6 check words.
         modes[0] = (char)(layerBits >> 1);
         modes[1] = (char)((layerBits << 3 & 15) | (message >> 8));
         modes[2] = (char)(message >> 4 & 15);
         modes[3] = (char)(message & 15);
         (new GaloisField(4)).encodeChars(modes, 4);
      }
      
   
      pos = offset = 0;
      
      while (pos < markCount) {                                           // draw mode message, 4 bits per word from the top bit
         // offset goes 8, 4, 2, 1 for each 4-bit word in turn; pos / 4 selects the word.
         if ((offset = offset >> 1) == 0) offset = 8;
         if ((modes[pos >> 2] & offset) != 0) bits.setBit(markPositions[pos]);
         pos++;
      }
   
      
      // Codewords are read from the last one back, so the check words are drawn first, starting at
      // the innermost layer.
      BitCursor codeBits = new BitCursor(codewords, wordSize);
      int inner, outer;
      int dist = (compact ? 5 : 7);
      int outerDist = dist + 2;
      
      // Each layer has two rows of modules, inner and outer, around all four sides, moving outward
      // until the edge of the grid.
      while (dist < center) {                                             // draw data, two rows per layer
         
         int innerDist = dist + 1;
         if ((innerDist & 0x0F) == 0) {                                   // step over the alignment lines
            outerDist++;
            innerDist++;
         } else if ((outerDist & 0x0F) == 0)
            outerDist++;
            
         inner = (center - dist) + (center - innerDist) * gridSize;
         outer = (center - dist) + (center - outerDist) * gridSize;
         offset = -dist;
         
         while (offset <= outerDist) {   // row
            // Normal symbols skip reference-grid lines, where offset is a multiple of 16.
            if ((offset & 0x0F) != 0 || compact) {
               if (codeBits.nextBit()) bits.setBit(inner);
               if (codeBits.nextBit()) bits.setBit(outer);
            }
            offset++;                   // next
            inner++;
            outer++;
         }
         
         inner = (center + innerDist) + (center - dist) * gridSize;
         outer = (center + outerDist) + (center - dist) * gridSize;
         offset = -dist;
         
         while (offset <= outerDist) {   // column
            if ((offset & 0x0F) != 0 || compact) {
               if (codeBits.nextBit()) bits.setBit(inner);
               if (codeBits.nextBit()) bits.setBit(outer);
            }
            offset++;
            inner += gridSize;
            outer += gridSize;
         }
         
         inner = (center + dist) + (center + innerDist) * gridSize;
         outer = (center + dist) + (center + outerDist) * gridSize;
         offset = dist;
         
         while (offset >= -outerDist) {  // row
            if ((offset & 0x0F) != 0 || compact) {
               if (codeBits.nextBit()) bits.setBit(inner);
               if (codeBits.nextBit()) bits.setBit(outer);
            }
            offset--;
            inner--;
            outer--;
         }
         
         inner = (center - innerDist) + (center + dist) * gridSize;
         outer = (center - outerDist) + (center + dist) * gridSize;
         
         try {
            offset = dist;
            while (offset >= -outerDist) {  // column
               if ((offset & 0x0F) != 0 || compact) {
                  if (codeBits.nextBit()) bits.setBit(inner);
                  if (codeBits.nextBit()) bits.setBit(outer);
               }
               offset--;
               inner -= gridSize;
               outer -= gridSize;
            }
         } catch (ArrayIndexOutOfBoundsException y) {
            // Once the last codeword has been read the cursor index runs out; this ends drawing,
            // and any leftover modules stay white.
            break;                                                        // stop at the first out-of-range index
         }
         
         dist = outerDist;
         outerDist += 2;
      }

      bits.setLength(size);
      
      return (bits);
      
   }
  
  
  
  
   private static int fillCodewords(char[] codewords, int wordSize, BitArray bits) throws EncodeException {
      
      // For example wordSize 6 gives 31; a word made of all zeros or all ones in the first
      // wordSize - 1 bits is stuffed with a complementing bit, and those bits are not consumed.
      int allOnes = (1 << wordSize - 1) - 1;                        // wordSize - 1 one bits
      int codeword, word, i = 0;
      
      try {

         while (bits.getSize() > 0) {
            
            if ((codeword = bits.readBits(wordSize - 1)) == 0)      // read wordSize - 1 bits
               word = 1;
            else if (codeword == allOnes)
               word = allOnes << 1;
            else
               word = (codeword << 1) | bits.readBits(1);           // complete the word with the next bit
            codewords[i++] = (char)word;
         }
   
      } catch (ArrayIndexOutOfBoundsException y) {
         // Both reading past the end and writing past codewords land here.
         throw new EncodeException("Data exceeds the maximum allowed for this configuration.");
      }
      
      // Only these data words are counted; encodeChars fills the rest of the array.
      return (i);                                                   // number of data codewords
      
   }
   
   
   
   
   public final int getDataCodewordCount() {
      return (dataCodewords);
   }

   
   public final int getCodewordCount() {
      return (layerParams[2]);
   }

   
   /**
    * Counts layers by their bit capacity, where the first layer is 104 or 128 bits and each layer
    * after it holds 32 more.
    */
   public final int getLayerCount() {
      int start =  (compact ? 104 : 128);
      int k = 0;
      int n = 0;
      while ((k += (start + (n++ << 5))) < layerParams[1]);
      return (n);
   }

   
   public final int getWordSize() {
      return (layerParams[3]);
   }
   
   
   
   public final int getGridSize() {
      return (gridSize);
   }
   
   
   
}
