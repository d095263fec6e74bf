package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/** Test helper: renders a processor's last symbol, converts images to TIFF and reads them with zxing. */
final class Images {
	private Images() {
	}

	/** Encodes text with the processor and returns the BMP that BitArray.render makes of it. */
	static BufferedImage render(BarcodeReader processor, byte[] data, String params) throws Exception {
		BitArray bits = processor.decode(data, params);
		// Scale 4 and 4: the tests derive sizes from this, such as a width of 40 + 4 × modules
		// with the 20-pixel margins.
		byte[] bmp = BitArray.render(bits, processor, 4, 4, 0).getBytes();
		return ImageIO.read(new ByteArrayInputStream(bmp));
	}

	static BufferedImage render(BarcodeReader processor, String text, String params) throws Exception {
		// ISO-8859-1 gives one byte per character from U+0000 to U+00FF, so Latin-1 text reaches
		// the encoder unchanged.
		return render(processor, text.getBytes("ISO-8859-1"), params);
	}

	/** The image as a gray TIFF file, written by the JDK's own TIFF writer. */
	static byte[] tiff(BufferedImage image) throws IOException {
		// Drawn into 8-bit gray so the TIFF always has one 8bpp channel, whatever type the BMP
		// decoded to.
		BufferedImage gray = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
		gray.getGraphics().drawImage(image, 0, 0, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(gray, "tiff", out);
		return out.toByteArray();
	}

	/** Reads the image back with the processor's own readData, through TiffImage. */
	static byte[] readBack(BarcodeReader processor, BufferedImage image) throws Exception {
		return processor.readData(new TiffImage(tiff(image)));
	}

	/** The image turned clockwise by the given multiple of 90 degrees. */
	static BufferedImage rotate(BufferedImage image, int quarterTurns) {
		// Odd turns swap width and height. The bit test also holds for negative turns, since -1 &
		// 1 is 1.
		boolean swap = (quarterTurns & 1) != 0;
		int w = swap ? image.getHeight() : image.getWidth(), h = swap ? image.getWidth() : image.getHeight();
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = out.createGraphics();
		AffineTransform t = new AffineTransform();
		// Transforms apply to points last step first: the source centre moves to the origin,
		// turns, then moves to the output centre. A 300×120 image turned once gives 120×300.
		t.translate(w / 2.0, h / 2.0);
		t.quadrantRotate(quarterTurns);
		t.translate(-image.getWidth() / 2.0, -image.getHeight() / 2.0);
		g.drawImage(image, t, null);
		g.dispose();
		return out;
	}

	/** What zxing reads from the image in the given format. */
	static String zxing(BufferedImage image, BarcodeFormat format) throws Exception {
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, List.of(format));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		// Byte-mode data comes back as Latin-1 characters, matching how render turned text into
		// bytes.
		hints.put(DecodeHintType.CHARACTER_SET, "ISO-8859-1");
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(),
				image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()))));
		return new MultiFormatReader().decode(bitmap, hints).getText();
	}
}
