/*
 * Checks the two EAN processors, types 5 and 6. Each encodes its digits plus a computed check
 * digit into an image that both zxing and the processor's own readData read back, upright and
 * turned half round. Wrong lengths, non-digit characters and a blank image must raise
 * EncodeException with fixed messages.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.zxing.BarcodeFormat;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class EanTest {

	@Test
	void encodesAndReadsBackWithCheckDigit() throws Exception {
		// Each row is type, data and expected text. The check digit weights the data 1,3,1,... for
		// EAN-13 and 3,1,3,... for EAN-8: 590123412345 sums to 83, giving 7, and 0123456 sums to
		// 45, giving 5.
		String[][] cases = { { "5", "012345678901", "0123456789012" }, { "5", "590123412345", "5901234123457" },
				{ "6", "0123456", "01234565" }, { "6", "9638507", "96385074" } };
		for (String[] c : cases) {
			BarcodeReader p = BitArray.createBarcode(Integer.parseInt(c[0]));
			BufferedImage image = Images.render(p, c[1], null);
			assertEquals(c[2], Images.zxing(image, c[0].equals("5") ? BarcodeFormat.EAN_13 : BarcodeFormat.EAN_8));
			assertEquals(c[2], new String(Images.readBack(p, image)), c[1]);
			// Two quarter turns put the symbol upside down, so the reader must also find it
			// scanned from the other end.
			assertEquals(c[2], new String(Images.readBack(p, Images.rotate(image, 2))), c[1] + " rotated");
		}
	}

	@Test
	void rejectsBadInputAndEmptyImage() {
		BarcodeReader ean13 = BitArray.createBarcode(5), ean8 = BitArray.createBarcode(6);
		assertEquals("Data must be exactly 12 characters long.",
				assertThrows(EncodeException.class, () -> ean13.decode("1234567".getBytes(), null)).getMessage());
		assertEquals("Data must be exactly 7 characters long.",
				assertThrows(EncodeException.class, () -> ean8.decode("123456789012".getBytes(), null)).getMessage());
		assertEquals("\"A\" (\\u0041) is not a valid character.",
				assertThrows(EncodeException.class, () -> ean13.decode("12345A789012".getBytes(), null)).getMessage());
		assertEquals("\"x\" (\\u0078) is not a valid character.",
				assertThrows(EncodeException.class, () -> ean8.decode("x123456".getBytes(), null)).getMessage());
		BufferedImage blank = new BufferedImage(300, 120, BufferedImage.TYPE_BYTE_GRAY);
		assertEquals("Can't decode", assertThrows(EncodeException.class, () -> Images.readBack(ean13, blank)).getMessage());
		assertEquals("Can't decode", assertThrows(EncodeException.class, () -> Images.readBack(ean8, blank)).getMessage());
	}
}
