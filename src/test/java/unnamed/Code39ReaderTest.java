package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class Code39ReaderTest {

	/** Type 10 writes the mod-43 check character and the reader returns it as the last character. */
	@Test
	void readsCode39FromImage() throws Exception {
		String[][] cases = { { "10", "CODE39", "CODE39W" }, { "10", "ABC-123 $/+%", "ABC-123 $/+%H" },
				{ "15", "CODE39", "CODE39" }, { "15", "ABC-123 $/+%", "ABC-123 $/+%" } };
		for (String[] c : cases) {
			BufferedImage image = Images.render(BitArray.createBarcode(Integer.parseInt(c[0])), c[1], null);
			assertEquals(c[2], new String(Images.readBack(BitArray.createBarcode(10), image), "ISO-8859-1"), c[0] + " " + c[1]);
		}
	}

	@Test
	void emptyImageHasNoRegion() {
		BufferedImage blank = new BufferedImage(300, 120, BufferedImage.TYPE_BYTE_GRAY);
		assertEquals("Can't get region",
				assertThrows(EncodeException.class, () -> Images.readBack(BitArray.createBarcode(10), blank)).getMessage());
	}
}
