package unnamed;

/** <p>A source of image luminances, one byte per pixel.</p> */

public interface Encoder {
   
                                                             
  /** <p>Returns the luminances of a region of the image, row by row.</p>
      
      @return  The luminances of the region. */


   public abstract byte[] getLuminances(byte[] buffer, int offset, int stride, int left, int top, int width, int height);

   
  /** <p>Returns the number of columns in the image.</p>
  
      @return  The width of the image. */
      
   public abstract int getWidth();
   
  
  /** <p>Returns the number of rows in the image.</p>
  
      @return  The height of the image. */
      
   public abstract int getHeight();
   
  
}
