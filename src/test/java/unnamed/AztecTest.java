package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.zxing.BarcodeFormat;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class AztecTest {
	private static final String MESSAGE = "Data exceeds the maximum allowed for this configuration.";
	// '@' then a lone CR: CR in mixed mode and CR without LF; "12345" ends in a stuffed all-ones word.
	private static final String MIXED = "Mixed: caf\u00e9 @\r#42, x=y; ok? [1/2] Lower case.";

	@Test
	void zxingReadsWhatWasEncoded() throws Exception {
		// Each case gives the text, the parameters, the expected side in modules and the layer
		// count; "2C" must yield a COMPACT symbol.
		Object[][] cases = {
				{"Aztec", null, 19, 1}, {"Aztec", "5", 37, 5}, {"Aztec", "2C", 19, 2},
				{"Hello World 0123456789 !?", null, 23, 2}, {"Hello World 0123456789 !?", "5", 37, 5},
				{"Hello World 0123456789 !?", "2C", 19, 2}, {MIXED, null, 27, 3}, {MIXED, "5", 37, 5},
				{"12345", null, 19, 1}};
		for (Object[] c : cases) {
			String text = (String) c[0], params = (String) c[1];
			// Type 4 is the Aztec barcode.
			BarcodeReader aztec = BitArray.createBarcode(4);
			assertEquals(text, Images.zxing(Images.render(aztec, text, params), BarcodeFormat.AZTEC), text + " " + params);
			String info = aztec.describe();
			assertTrue(info.startsWith("Aztec symbol of " + c[2] + " x " + c[2] + " modules"), info);
			assertTrue(info.contains(" over " + c[3] + " layer(s)"), info);
			assertEquals("2C".equals(params), info.contains("COMPACT"), info);
		}
		// the 7 words of a compact mode message hold 5 check words: two damaged modules, on the
		// right and bottom sides of the 19 x 19 symbol, are corrected
		BufferedImage image = Images.render(BitArray.createBarcode(4), "Aztec", "2C");
		// Each pair is a module's row and column, and modules are 4 pixels wide after a 20 pixel
		// margin.
		for (int[] m : new int[][] {{7, 14}, {14, 10}}) {
			for (int p = 0; p < 16; p++) {
				int x = 20 + 4 * m[1] + p % 4, y = 20 + 4 * m[0] + p / 4;
				// Inverts the 4 x 4 pixel block while keeping it opaque.
				image.setRGB(x, y, ~image.getRGB(x, y) | 0xFF000000);
			}
		}
		assertEquals("Aztec", Images.zxing(image, BarcodeFormat.AZTEC));
	}

	@Test
	void tooMuchDataAndNoReader() throws Exception {
		BarcodeReader aztec = BitArray.createBarcode(4);
		// 1000 bytes of 0xE9 are more than the symbol can hold.
		byte[] high = new byte[1000];
		Arrays.fill(high, (byte) 0xE9);
		assertEquals(MESSAGE, assertThrows(EncodeException.class, () -> aztec.decode(MIXED.getBytes("ISO-8859-1"), "2C")).getMessage());
		assertEquals(MESSAGE, assertThrows(EncodeException.class, () -> aztec.decode(high, null)).getMessage());
		// 19 letters fill all 17 words of a one-layer compact symbol, leaving no check word; 102
		// letters need 65 data words, more than a compact mode message counts
		assertEquals(MESSAGE, assertThrows(EncodeException.class, () -> aztec.decode("x".repeat(19).getBytes(), "1C")).getMessage());
		assertEquals(MESSAGE, assertThrows(EncodeException.class, () -> aztec.decode("x".repeat(102).getBytes(), "4C")).getMessage());
		// readData returns null when given null.
		assertNull(aztec.readData(null));
	}
}
