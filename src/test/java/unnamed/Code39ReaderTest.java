package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class Code39ReaderTest {

	/** Type 10 writes the mod-43 check character and the reader returns it as the last character. */
	@Test
	void readsCode39FromImage() throws Exception {
		// Each case gives the writer type, the text and what reader type 10 returns. Type 10
		// appends the check character; type 15 does not.
		String[][] cases = { { "10", "CODE39", "CODE39W" }, { "10", "ABC-123 $/+%", "ABC-123 $/+%H" },
				{ "15", "CODE39", "CODE39" }, { "15", "ABC-123 $/+%", "ABC-123 $/+%" } };
		for (String[] c : cases) {
			BufferedImage image = Images.render(BitArray.createBarcode(Integer.parseInt(c[0])), c[1], null);
			assertEquals(c[2], new String(Images.readBack(BitArray.createBarcode(10), image), "ISO-8859-1"), c[0] + " " + c[1]);
		}
		// without the check flag the writer adds no check character
		BufferedImage image = Images.render(new DataMatrixWriter(false), "CODE39", null);
		assertEquals("CODE39", new String(Images.readBack(BitArray.createBarcode(10), image), "ISO-8859-1"));
	}

	/** A symbol turned by 4 degrees reads whole: a scan line that ends inside a character is no read. */
	@Test
	void readsATiltedSymbolWhole() throws Exception {
		BufferedImage image = Images.render(BitArray.createBarcode(15), "TILTED 39", null);
		// The extra height leaves room for the turned symbol, which is drawn w / 10 pixels down.
		int w = image.getWidth(), h = image.getHeight() + w / 5;
		BufferedImage tilted = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = tilted.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		// Turns by -4 degrees about the image centre.
		g.rotate(Math.toRadians(-4), w / 2.0, h / 2.0);
		g.drawImage(image, 0, w / 10, null);
		assertEquals("TILTED 39", new String(Images.readBack(BitArray.createBarcode(10), tilted), "ISO-8859-1"));
	}

	@Test
	void emptyImageHasNoRegion() {
		// A new TYPE_BYTE_GRAY image is all zeros, so it is fully black with no bars to find.
		BufferedImage blank = new BufferedImage(300, 120, BufferedImage.TYPE_BYTE_GRAY);
		assertEquals("Can't get region",
				assertThrows(EncodeException.class, () -> Images.readBack(BitArray.createBarcode(10), blank)).getMessage());
	}
}
