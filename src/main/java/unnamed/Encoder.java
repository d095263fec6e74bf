package unnamed;

/** <p>Encodes data into a monochrome image.</p> */

public interface Encoder {
   
                                                             
  /** <p>Encodes a block of data into image bytes.</p>
      
      @return  The encoded image data. */


   public abstract byte[] encodeBlock(byte[] block, int blockOffset, int blockSize, int byteSize, int rowSize, int quietZone, int squareSize);

   
  /** <p>Returns the number of columns in the encoded image.</p>
  
      @return  The width of the image. */
      
   public abstract int getWidth();
   
  
  /** <p>Returns the number of rows in the encoded image.</p>
  
      @return  The height of the image. */
      
   public abstract int getHeight();
   
  
}
