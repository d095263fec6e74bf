package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

class DataMatrixTest {
	private static final String LONG = "DataMatrix holds 500 characters in several regions and blocks; 0123456789. ".repeat(7).substring(0, 500);

	@Test
	void encodesAndReadsBack() throws Exception {
		String[][] cases = {{"Hello", null, "#1, 12 x 12"}, {"1234567890", null, "#1, 12 x 12"}, {"HELLO WORLD", "1;0", "#3, 16 x 16"}, {"X", "1;0", "#0, 10 x 10"},
				{"HELLO WORLD", "2;0", "#4, 18 x 18"}, {"ABC*123>", "3;0", "#2, 14 x 14"}, {"EDIFACT TEXT", "4;0", "#3, 16 x 16"},
				{"\u00e9\u00fc\u00ff\u00a9\u0080", "5;0", "#2, 14 x 14"}, {"Hello", "0;1", "#24, 18 x 8"},
				{LONG, null, "#16, 72 x 72 and 16 region(s)"}, {"x".repeat(1550), "0;0", "#23, 144 x 144"}};
		for (String[] c : cases) {
			BarcodeReader processor = BitArray.createBarcode(1);
			BufferedImage image = Images.render(processor, c[0], c[1]);
			assertTrue(processor.describe().contains(c[2]), processor.describe());
			assertEquals(c[0], Images.zxing(image, BarcodeFormat.DATA_MATRIX), c[0]);
			BarcodeReader reader = BitArray.createBarcode(1);
			assertArrayEquals(c[0].getBytes("ISO-8859-1"), Images.readBack(reader, image), c[0]);
			assertTrue(reader.describe().contains(c[2]), reader.describe());
		}
	}

	@Test
	void writesAndReadsX12AndEdifactEndings() throws Exception {
		// X12 with two or one characters left; EDIFACT with one left after a kept unlatch and in the last two codewords.
		String[][] cases = {{"ABCDE", "3;0"}, {"X12*DATA>123 ABC", "3;0"}, {"EDIFACT ENDS IN ONE: 2026", "4;0"}, {"LJ?AZ1WN4LEKG:R;0?WT6", "4;0"}};
		for (String[] c : cases) {
			BufferedImage image = Images.render(BitArray.createBarcode(1), c[0], c[1]);
			assertEquals(c[0], Images.zxing(image, BarcodeFormat.DATA_MATRIX), c[0]);
			assertArrayEquals(c[0].getBytes("ISO-8859-1"), Images.readBack(BitArray.createBarcode(1), image), c[0]);
		}
	}

	@Test
	void readsEightRowRectangleAtThreePixels() throws Exception {
		BarcodeReader processor = BitArray.createBarcode(1);
		byte[] bmp = BitArray.render(processor.decode("8x32 symbol".getBytes(), "0;1"), processor, 3, 3, 0).getBytes();
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(bmp));
		assertEquals("8x32 symbol", Images.zxing(image, BarcodeFormat.DATA_MATRIX));
		assertArrayEquals("8x32 symbol".getBytes(), Images.readBack(processor, image));
		assertTrue(processor.describe().contains("#25, 32 x 8"), processor.describe());
	}

	@Test
	void readsRotatedAndDamagedSymbols() throws Exception {
		BarcodeReader processor = BitArray.createBarcode(1);
		BufferedImage image = Images.render(processor, LONG, null);
		assertArrayEquals(LONG.getBytes("ISO-8859-1"), Images.readBack(processor, Images.rotate(image, 1)));
		Graphics2D g = image.createGraphics();
		g.setColor(Color.BLACK);
		g.setXORMode(Color.WHITE);
		// Modules are 4 pixels after a 20 pixel margin; flip a few inside the data regions.
		for (int m = 0; m < 5; m++)
			g.fillRect(20 + (3 + 7 * m) * 4, 20 + (5 + 11 * m) * 4, 4, 4);
		g.dispose();
		assertArrayEquals(LONG.getBytes("ISO-8859-1"), Images.readBack(processor, image));
		assertTrue(processor.describe().contains("corrected "), processor.describe());
		// seven check words correct three errors: four are refused, not turned into other data
		byte[] word = Arrays.copyOf("Hello".getBytes(), 12);
		GaloisField gf = new GaloisField(8);
		gf.encodeBytes(word, 0, 5, word, 5, 7);
		System.arraycopy(new byte[] {0, 0, 0, 9}, 0, word, 0, 4);
		assertThrows(RuntimeException.class, () -> gf.decodeBytes(word, 0, 5, word, 5, 7, null, 0));
	}

	@Test
	void readsMacroAndBase256ToTheEndOfOtherWriters() throws Exception {
		// zxing writes the macro 05 header and trailer as codeword 236, and a Base 256 run that fills the symbol with length 0.
		for (String text : new String[] {"[)>\u001e05\u001dHello\u001e\u0004", "\u00e9\u00e9\u00e9"}) {
			BitMatrix m = new com.google.zxing.datamatrix.DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 0, 0);
			BufferedImage image = new BufferedImage(m.getWidth() * 4 + 40, m.getHeight() * 4 + 40, BufferedImage.TYPE_BYTE_GRAY);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.setColor(Color.BLACK);
			for (int y = 0; y < m.getHeight(); y++)
				for (int x = 0; x < m.getWidth(); x++)
					if (m.get(x, y))
						g.fillRect(20 + 4 * x, 20 + 4 * y, 4, 4);
			g.dispose();
			assertArrayEquals(text.getBytes("ISO-8859-1"), Images.readBack(BitArray.createBarcode(1), image), text);
		}
	}

	@Test
	void rejectsWhatCannotBeEncoded() {
		String[][] cases = {{"x".repeat(3200), null, "Too much data"}, {"abc", "3;0", "Cannot encode in X12"}};
		for (String[] c : cases) {
			EncodeException e = assertThrows(EncodeException.class, () -> BitArray.createBarcode(1).decode(c[0].getBytes(), c[1]));
			assertEquals(c[2], e.getMessage());
		}
	}
}
