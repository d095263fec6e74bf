/*
 * Round-trips PDF417 symbols (type 3) through zxing and through the processor's own reader,
 * comparing bytes in ISO-8859-1 so that characters above 127 must survive. It also checks that the
 * column and row counts reported by describe() after reading match those written. A rendered
 * symbol is then damaged, first with wrong but valid codewords and then with blanked ones, and
 * must still give the same data back. Parameters that cannot hold the data must fail with fixed
 * messages.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.zxing.BarcodeFormat;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

class Pdf417Test {
	/**
	 * Six copies of a 68-character sentence, cut to 400 characters.
	 */
	private static final String TEXT = "The quick brown fox jumps over the lazy dog, 12 times; Pack my box? ".repeat(6).substring(0, 400);

	/** The "N column(s) of data over M row(s)" part of describe(). */
	private static String shape(BarcodeReader processor) {
		Matcher m = Pattern.compile("in \\d+ columns? of data over \\d+ rows?").matcher(processor.describe());
		// Without a match the whole description is returned, so a failing comparison shows it.
		return m.find() ? m.group() : processor.describe();
	}

	@Test
	void encodesAndReadsBack() throws Exception {
		String[][] cases = {{"PDF417 TEST", null}, {"Hello, World! 123", null}, {"1234567890123456789012345678901234567890", "2;3;2"},
				{"Caf\u00e9 \u00fc\u00ff\u00a9\u0080", "0;4;3"}, {TEXT, "1;6;4"}, {"05067020154032678970309", "2;3;2"}, {"short", "1;30;0"}, {"x", "0;1;0"},
				{"caf\u00e9 ole", null}, {"Lot 12345678901234\u00b0C", null}, {"rhah", "1;6;2"}};
		for (String[] c : cases) {
			BarcodeReader processor = BitArray.createBarcode(3);
			BufferedImage image = Images.render(processor, c[0], c[1]);
			String written = shape(processor);
			assertEquals(c[0], Images.zxing(image, BarcodeFormat.PDF_417), c[0]);
			assertArrayEquals(c[0].getBytes("ISO-8859-1"), Images.readBack(processor, image), c[0]);
			// The shape is taken once after encoding and again after readBack, so reading must
			// report the same layout as writing.
			assertEquals(written, shape(processor), c[0]);
		}
		// At 3 pixels a module the last row must keep its three pixel lines.
		BarcodeReader processor = BitArray.createBarcode(3);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(BitArray.render(processor.decode("PDF-Example".getBytes(), null), processor, 3, 3, 0).getBytes()));
		assertEquals("PDF-Example", Images.zxing(image, BarcodeFormat.PDF_417));
		assertArrayEquals("PDF-Example".getBytes(), Images.readBack(processor, image));
	}

	@Test
	void repairsDamagedCodewords() throws Exception {
		BarcodeReader processor = BitArray.createBarcode(3);
		BufferedImage image = Images.render(processor, TEXT, "1;6;4");
		Graphics2D g = image.createGraphics();
		// Data codewords start 34 modules (4 pixels each) after the 20-pixel margin; rows are 4 pixels high.
		// Copying one data codeword of a row {row, from, to} over another gives a valid but wrong codeword.
		for (int[] c : new int[][] {{27, 2, 4}, {22, 2, 0}, {11, 4, 5}})
			g.drawImage(image.getSubimage(20 + (34 + 17 * c[1]) * 4, 20 + c[0] * 4, 17 * 4, 4), 20 + (34 + 17 * c[2]) * 4, 20 + c[0] * 4, null);
		assertArrayEquals(TEXT.getBytes("ISO-8859-1"), Images.readBack(processor, image));
		// Blanked codewords are unreadable: erasures besides the errors.
		g.setColor(Color.WHITE);
		// Both strips are 8 pixels high. The first covers module rows 10 and 11, starting 10
		// pixels into the data codewords and 25 modules wide. The second covers row 25 only, 10
		// modules wide, starting at module 60.
		g.fillRect(20 + 34 * 4 + 10, 60, 100, 8);
		g.fillRect(20 + 60 * 4, 120, 40, 4);
		g.dispose();
		assertArrayEquals(TEXT.getBytes("ISO-8859-1"), Images.readBack(processor, image));
	}

	@Test
	void rejectsOversizedSymbols() {
		String[][] cases = {{"0;30;2", "Data exceeds the maximum allowed for this configuration."}, {"1;2;2", "Too many rows"},
				{"1;31;2", "NB_COLS is invalid"}};
		for (String[] c : cases) {
			// Four copies of TEXT, 1600 characters, overflow each of these parameter sets.
			EncodeException e = assertThrows(EncodeException.class, () -> BitArray.createBarcode(3).decode(TEXT.repeat(4).getBytes(), c[0]));
			assertEquals(c[1], e.getMessage());
		}
	}
}
