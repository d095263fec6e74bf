/*
 * Tests the QR processor, type 2. roundTrip encodes bytes, checks that zxing returns the text and
 * that the version in describe() matches the one worked out from the image width. It then checks
 * that readData returns the same bytes and returns describe()'s first line, so each case can check
 * version, level and mode. The other tests read a symbol turned a quarter and one with flipped
 * modules. They also expect fixed messages for data that is too long or not numeric in numeric
 * mode.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.zxing.BarcodeFormat;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class QrCodeTest {
	private static final String LONG = "Lorem ipsum dolor sit amet, consectetur adipiscing elit; ".repeat(6).substring(0, 300);

	/** Encodes, checks zxing and our reader read the image back, and returns describe()'s first line. */
	private static String roundTrip(byte[] data, String params, String text) throws Exception {
		BarcodeReader processor = BitArray.createBarcode(2);
		BufferedImage image = Images.render(processor, data, params);
		String encoded = processor.describe().split("\n")[0];
		assertEquals(text, Images.zxing(image, BarcodeFormat.QR_CODE), encoded);
		// the image is the symbol at 4 pixels a module with a 20 pixel margin
		int version = ((image.getWidth() - 40) / 4 - 17) / 4;
		assertTrue(encoded.startsWith("QRcode version " + version + "/"), encoded);
		assertArrayEquals(data, Images.readBack(processor, image), encoded);
		String read = processor.describe().split("\n")[0];
		// after reading: the same version, level and mask, without mode and codeword figures
		assertEquals(encoded.replaceAll(", mode \"\\w+\"", "").replaceAll("\\.  .*", ".  "), read);
		return encoded;
	}

	@Test
	void encodesAndReadsBack() throws Exception {
		// Expected fragments leave out the version where it may vary; with no params the level is
		// Q.
		String[][] cases = {
				{"HELLO WORLD", null, "1/Q"},
				{"01234567890123456789", null, "1/Q"},
				{"Invoice 42: 1234567890 EUR", null, "/Q"},
				{"0123456789012345678901234567890123456789", "1;L", "1/L, mode \"NUMERIC\""},
				{"QR CODE $%*+-./:", "2;M", "1/M, mode \"ALPHANUMERIC\""},
				{"Byte mode, level H", "4;H", "/H, mode \"BYTE\""},
		};
		for (String[] c : cases) {
			String encoded = roundTrip(c[0].getBytes("ISO-8859-1"), c[1], c[0]);
			assertTrue(encoded.contains(c[2] + ", mask #"), encoded);
		}
		String kanji = "\u70b9\u8317\u6f22\u5b57";
		String encoded = roundTrip(kanji.getBytes("Shift_JIS"), "8;Q", kanji);
		assertTrue(encoded.startsWith("QRcode version 1/Q, mode \"KANJI\""), encoded);
		// 300 bytes at level Q: version 7 or more, with version information and several blocks
		encoded = roundTrip(LONG.getBytes("ISO-8859-1"), null, LONG);
		assertTrue(Integer.parseInt(encoded.replaceAll("QRcode version (\\d+)/.*", "$1")) >= 7, encoded);
	}

	@Test
	void readsRotatedAndDamagedSymbols() throws Exception {
		BarcodeReader processor = BitArray.createBarcode(2);
		BufferedImage image = Images.render(processor, "Invoice 42: 1234567890 EUR", null);
		// Keeps just the mask and its digit, so the description after reading the rotated image
		// can be matched against it.
		String mask = processor.describe().replaceAll("(?s).*(mask #\\d).*", "$1");
		assertEquals("Invoice 42: 1234567890 EUR", new String(Images.readBack(processor, Images.rotate(image, 1)), "ISO-8859-1"));
		assertTrue(processor.describe().contains(mask), processor.describe());
		// flip a few data modules: Reed-Solomon corrects them
		for (int m = 0; m < 4; m++) {
			// Modules (10,12), (13,14), (16,16) and (19,18) are each inverted pixel by pixel, with
			// alpha kept opaque.
			int x = 20 + 4 * (10 + 3 * m), y = 20 + 4 * (12 + 2 * m);
			for (int p = 0; p < 16; p++) {
				image.setRGB(x + p % 4, y + p / 4, ~image.getRGB(x + p % 4, y + p / 4) | 0xFF000000);
			}
		}
		assertEquals("Invoice 42: 1234567890 EUR", new String(Images.readBack(processor, image), "ISO-8859-1"));
	}

	@Test
	void refusesWhatCannotBeEncoded() {
		byte[] tooMuch = "x".repeat(3000).getBytes();
		for (String params : new String[] {null, "4;L"}) {
			EncodeException e = assertThrows(EncodeException.class, () -> BitArray.createBarcode(2).decode(tooMuch, params));
			assertEquals("Version number too small for that many data", e.getMessage());
		}
		// Params 1;L force numeric mode, where the letter is refused.
		EncodeException e = assertThrows(EncodeException.class, () -> BitArray.createBarcode(2).decode("12A4".getBytes(), "1;L"));
		assertEquals("Non-numeric character found", e.getMessage());
		// version 1-L holds 152 data bits: 18 bytes (144 bits) and the 12-bit byte mode header exceed them
		ChoiceCoder fixed = new ChoiceCoder(false);
		fixed.setVersion(1);
		fixed.setEcLevel('L');
		fixed.setMode(4);
		// 17 bytes would need 148 bits and fit, so 18 is the smallest count that does not.
		e = assertThrows(EncodeException.class, () -> fixed.encode("x".repeat(18).getBytes()));
		assertEquals("Version number too small for that many data", e.getMessage());
	}
}
