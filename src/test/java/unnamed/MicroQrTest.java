package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import boofcv.abst.fiducial.MicroQrCodePreciseDetector;
import boofcv.alg.fiducial.microqr.MicroQrCode;
import boofcv.alg.fiducial.microqr.MicroQrCodeMaskPattern;
import boofcv.factory.fiducial.FactoryFiducial;
import boofcv.struct.image.GrayU8;
import java.awt.image.BufferedImage;
import java.util.List;
import org.junit.jupiter.api.Test;

class MicroQrTest {
	/** What BoofCV's Micro QR detector finds in the image (one symbol expected). */
	private static MicroQrCode boofcv(BufferedImage image) {
		GrayU8 gray = new GrayU8(image.getWidth(), image.getHeight());
		for (int y = 0; y < gray.height; y++) {
			for (int x = 0; x < gray.width; x++) {
				// Only the low byte is taken; for black and white pixels it equals the gray level.
				gray.set(x, y, image.getRGB(x, y) & 0xFF);
			}
		}
		MicroQrCodePreciseDetector<GrayU8> detector = FactoryFiducial.microqr(null, GrayU8.class);
		detector.process(gray);
		List<MicroQrCode> found = detector.getDetections();
		// Exactly one symbol must be found; none or several fails here rather than reading the
		// wrong one.
		assertEquals(1, found.size(), "Micro QR symbols found");
		return found.get(0);
	}

	@Test
	void encodesEachVersionReadableByBoofcv() throws Exception {
		// text, params, version, level, mask: M1 and M3 end in a half codeword, the auto mode (null, "0;L") picks
		// the mode itself, no params means level Q, which only M4 has; the last one fills M4-L to the bit. The
		// mask is the standard's pick: most dark modules on the right and bottom edges, scored min x 16 + max.
		String[][] cases = {
				{"12345", "0;L", "1", "L", "2"},
				{"ABC123", "2;L", "2", "L", "0"},
				{"micro qr", null, "4", "Q", "0"},
				{"123456789012345", "1;M", "3", "M", "2"},
				{"Hello Micro QR!", "4;L", "4", "L", "2"},
		};
		for (String[] c : cases) {
			BarcodeReader processor = BitArray.createBarcode(20);
			BufferedImage image = Images.render(processor, c[0], c[1]);
			MicroQrCode read = boofcv(image);
			assertEquals(c[0], read.message, c[0]);
			// Transposed bits would mean the modules were laid out mirrored along the diagonal.
			assertFalse(read.bitsTransposed, c[0]);
			assertEquals(Integer.parseInt(c[2]), read.version, c[0]);
			String description = processor.describe();
			assertTrue(description.startsWith("Micro QR code version M" + c[2] + "/" + c[3] + ", "), description);
			assertTrue(description.contains("mask #" + c[4] + "."), description);
			assertEquals(Integer.parseInt(c[4]), MicroQrCodeMaskPattern.values().indexOf(read.mask), c[0]);
			// the format information read back from the modules, taken as [column][row]: version, level
			// and mask, the latter as the QR mask 1, 4, 6 or 7 of the same pattern
			int n = (image.getWidth() - 40) / 4;
			// Modules per side: M1 is 11 modules in an 84-pixel image, and (84 - 40) / 4 = 11.
			boolean[][] modules = new boolean[n][n];
			for (int i = 0; i < n * n; i++) {
				// 22 + 4 i is 2 pixels into the i-th 4-pixel module after the 20-pixel margin,
				// which is its middle. Below 128 counts as dark.
				modules[i % n][i / n] = (image.getRGB(22 + 4 * (i % n), 22 + 4 * (i / n)) & 0xFF) < 128;
			}
			QrEncoder2.MaskInfo format = new SymbolVersion().readFormat(modules);
			// Here penalty, ecLevel and dataLength carry the version, the level index and the QR
			// mask. Micro QR mask 2, for one, appears as "6".
			assertEquals(c[2] + c[3] + "1467".charAt(Integer.parseInt(c[4])), "" + format.penalty + "LMQ".charAt(format.ecLevel) + format.dataLength, c[0]);
		}
	}

	@Test
	void dataBeyondM4IsRefused() {
		// M4-L holds 35 digits in forced numeric mode, M4-Q 21 when the modes are chosen automatically
		String[][] cases = {{"123456789012345678901234567890123456", "1;L"}, {"1234567890123456789012", null}};
		for (String[] c : cases) {
			Exception e = assertThrows(EncodeException.class, () -> BitArray.createBarcode(20).decode(c[0].getBytes(), c[1]));
			assertEquals("Version number too small for that many data", e.getMessage());
		}
	}
}
