package unnamed;

/** <p>Thrown when one of the barcode encoders fails to encode data.</p> */
    
public final class EncodeException extends Exception {

  /** <p>Constructs an <code>EncodeException</code> with the specified
      detail message passed to the <code>super()</code> constructor.</p>
      
      @param message  The message indicating what went wrong. */
      
   public EncodeException(String message) {
      super(message);
   }
   
   
   
   /**
    * For example, 7 gives "Data must be exactly 7 characters long.".
    */
   static String exactLengthMessage(int length) {
      return (new StringBuilder("Data must be exactly ").append(length).append(" characters long.").toString());
   }
   
   
   
   
   static String invalidCharMessage(char ch) {
      String chars = Integer.toHexString(ch);
      return (new StringBuilder("\"").append(ch).append("\" (").append("\\u").append("0000".substring(chars.length())).append(chars).append(") is not a valid character.").toString());
   }
   

}
