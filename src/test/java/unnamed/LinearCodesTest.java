package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.CodaBarReader;
import com.google.zxing.oned.Code39Reader;
import com.google.zxing.oned.Code93Reader;
import com.google.zxing.oned.ITFReader;
import com.google.zxing.oned.OneDReader;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.EnumMap;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

class LinearCodesTest {
	private static String read(OneDReader reader, BufferedImage img) throws Exception {
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.ALLOWED_LENGTHS, new int[] {6, 8});
		hints.put(DecodeHintType.RETURN_CODABAR_START_END, Boolean.TRUE);
		int w = img.getWidth(), h = img.getHeight();
		return reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, img.getRGB(0, 0, w, h, null, 0, w)))),
				hints).getText();
	}

	/** zxing reads each text back, check characters verified (Code 39 with check, Code 93) or returned (ITF, Codabar guards). */
	@Test
	void zxingReadsBack() throws Exception {
		Object[][] cases = {
			{9, new ITFReader(), "1234567", "12345670"}, {9, new ITFReader(), "2024", "020244"},
			{10, new Code39Reader(true), "AB", "AB"}, {10, new Code39Reader(true), "CODE 39 WITH CHECK-$/+%.", null},
			{15, new Code39Reader(false), "HELLO 15", null}, {15, new Code39Reader(false), "CODE-39 $/+%.", null},
			{11, new Code39Reader(false, true), "Hello, World! $%+/", null}, {11, new Code39Reader(false, true), "a\u0001\u001f\u007f@`{;:", null},
			{16, new Code39Reader(true, true), "Check: lower case + $", null}, {16, new Code39Reader(true, true), "x\ty", null},
			{12, new Code93Reader(), "CODE 93", null}, {12, new Code93Reader(), "THE QUICK BROWN FOX 0123456789-.$/+%", null},
			{17, new Code93Reader(), "TYPE 17", null}, {17, new Code93Reader(), "ABCDEFGHIJKLMNOPQRSTUVWXYZ", null},
			{13, new Code93Reader(), "Hello World", null}, {13, new Code93Reader(), "Code 93 full ASCII: a~z {}|\t!@", null},
			{18, new CodaBarReader(), "31117013206375", "A31117013206375C"}, {18, new CodaBarReader(), "D-$:/.+0123456789B", null},
		};
		for (Object[] c : cases) {
			String text = (String) c[2], expected = c[3] == null ? text : (String) c[3];
			assertEquals(expected, read((OneDReader) c[1], Images.render(BitArray.createBarcode((Integer) c[0]), text, null)), text);
		}
	}

	/** Element widths, bar first, to modules. */
	private static String modules(String widths) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < widths.length(); i++) {
			sb.append(((i & 1) == 0 ? "1" : "0").repeat(widths.charAt(i) - '0'));
		}
		return sb.toString();
	}

	private static String bits(BitArray b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.getSize(); i++) {
			sb.append(b.getBit(i) ? '1' : '0');
		}
		return sb.toString();
	}

	private static String encode(int type, String text) throws Exception {
		BarcodeReader p = BitArray.createBarcode(type);
		String bits = bits(p.decode(text.getBytes("ISO-8859-1"), null));
		BufferedImage img = Images.render(p, text, null);
		assertEquals(40 + 4 * bits.length() / p.getUnitSize(), img.getWidth());
		return bits;
	}

	/** Code 11 (C and, from 10 characters, K check), Industrial 2 of 5 (mod 10, weight 3 at the right), POSTNET. */
	@Test
	void bitsFollowTheRules() throws Exception {
		String[] code11 = {"11112", "21112", "12112", "22111", "11212", "21211", "12211", "11122", "21121", "21111", "11211"};
		String[] twoOf5 = {"NNWWN", "WNNNW", "NWNNW", "WWNNN", "NNWNW", "WNWNN", "NWWNN", "NNNWW", "WNNWN", "NWNWN"};
		String[] postnet = {"11000", "00011", "00101", "00110", "01001", "01010", "01100", "10001", "10010", "10100"};
		// data, data with check characters
		String[][] c11 = {{"123-45", "123-455"}, {"12345678901", "123456789014-"}};
		for (String[] t : c11) {
			StringBuilder sb = new StringBuilder(modules("112211"));
			for (char ch : t[1].toCharArray()) {
				sb.append(modules(code11["0123456789-".indexOf(ch)] + "1"));
			}
			assertEquals(sb.append(modules("112211")).toString(), encode(7, t[0]), t[0]);
		}
		String[][] i25 = {{"12", "123"}, {"0123456789", "01234567895"}};
		for (String[] t : i25) {
			StringBuilder sb = new StringBuilder("WWN");
			for (char ch : t[1].toCharArray()) {
				sb.append(twoOf5[ch - '0']);
			}
			assertEquals(modules(sb.append("WNW").toString().replace("N", "11").replace("W", "31")), encode(8, t[0]), t[0]);
		}
		String[][] post = {{"12345", "123455"}, {"55555-1237", "5555512372"}};
		for (String[] t : post) {
			StringBuilder top = new StringBuilder("10");
			for (char ch : t[1].toCharArray()) {
				top.append(postnet[ch - '0'].replaceAll("(.)", "$10"));
			}
			top.append('1');
			assertEquals(top + "10".repeat(top.length() / 2) + "1", encode(19, t[0]), t[0]);
		}
		BufferedImage img = Images.render(BitArray.createBarcode(19), "12345", null);
		// "1" starts 00011: its first bar is short, so the upper row is white there and the lower black.
		assertEquals(-1, img.getRGB(20 + 4 * 2 + 1, 28));
		assertEquals(0xff000000, img.getRGB(20 + 4 * 2 + 1, 44));
		// the vertical scale sets the height: two rows of 4 x 3 pixels between the margins
		BarcodeReader p = BitArray.createBarcode(19);
		byte[] bmp = BitArray.render(p.decode("12345".getBytes(), null), p, 4, 3, 0).getBytes();
		assertEquals(40 + 2 * 4 * 3, ImageIO.read(new ByteArrayInputStream(bmp)).getHeight());
	}

	@Test
	void invalidDataIsRefused() throws Exception {
		String[][] bad = {{"7", "12A", "A"}, {"8", "1x", "x"}, {"9", "12.3", "."}, {"10", "ab", "a"}, {"12", "CODE*", "*"},
			{"15", "a", "a"}, {"17", "#", "#"}, {"18", "12X4", "X"}, {"19", "1234A", "A"}};
		for (String[] b : bad) {
			BarcodeReader p = BitArray.createBarcode(Integer.parseInt(b[0]));
			EncodeException e = assertThrows(EncodeException.class, () -> p.decode(b[1].getBytes("ISO-8859-1"), null));
			assertEquals(EncodeException.invalidCharMessage(b[2].charAt(0)), e.getMessage(), b[0]);
		}
		assertEquals(EncodeException.invalidCharMessage('\u00e9'),
				assertThrows(EncodeException.class, () -> new Code39FullAsciiWriter().encode("\u00e9")).getMessage());
		assertEquals(EncodeException.invalidCharMessage('\u00e9'),
				assertThrows(EncodeException.class, () -> new Code93FullAsciiWriter().encode("\u00e9")).getMessage());
		assertEquals("Data must contain exactly 5, 9, or 11 digits.",
				assertThrows(EncodeException.class, () -> BitArray.createBarcode(19).decode("1234".getBytes(), null)).getMessage());
	}
}
