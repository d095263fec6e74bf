/*
 * Encodes Code 128 text, renders it and reads it back through zxing, both with a forced start set
 * and with the encoder's own choice. It also checks the errors raised for characters outside the
 * forced set.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.zxing.BarcodeFormat;
import org.junit.jupiter.api.Test;

class Code128Test {
	@Test
	void eachStartReadsBack() throws Exception {
		// A null second entry leaves the choice of code set to the encoder.
		String[][] cases = {{"HELLO-128", "A"}, {"Hello world", "B"}, {"12345678", "C"}, {"ABC1234567890abc", null},
				{"a\tb123456789", null}};
		for (String[] c : cases) {
			assertEquals(c[0], Images.zxing(Images.render(BitArray.createBarcode(14), c[0], c[1]), BarcodeFormat.CODE_128));
		}
	}

	@Test
	void setLimitsAndDigitRunsInC() throws Exception {
		BarcodeReader code128 = BitArray.createBarcode(14);
		// Each entry holds the text, the forced set and the character the error must name.
		// Lowercase 'o' is outside set A, and the odd digit count leaves '3' unpaired in C.
		String[][] bad = {{"HELLo", "A", "o"}, {"12A4", "C", "A"}, {"123", "C", "3"}};
		for (String[] b : bad) {
			EncodeException e = assertThrows(EncodeException.class, () -> code128.decode(b[0].getBytes("ISO-8859-1"), b[1]));
			assertEquals(EncodeException.invalidCharMessage(b[2].charAt(0)), e.getMessage());
		}
		byte[] mixed = "ABC1234567890abc".getBytes("ISO-8859-1");
		// With the ten-digit run, letting the encoder choose must give a smaller symbol than
		// forcing set B.
		assertTrue(code128.decode(mixed, null).getSize() < code128.decode(mixed, "B").getSize());
	}
}
