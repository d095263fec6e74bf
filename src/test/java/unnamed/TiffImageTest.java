/*
 * Checks TiffImage against TIFF files written by the JDK's ImageIO TIFF plugin. Ten images
 * covering bilevel, gray, palette, RGB, RGBA, CMYK and float gray, in several compressions and
 * both byte orders, must report the expected description, RGB triples and luminances. A mid-gray
 * square inside the white half of a diagonal split must binarize dark whichever quarter turn the
 * image is drawn in. A file that does not start as TIFF must fail to open with an IOException
 * mentioning "Not a TIFF file".
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TiffImageTest {
	private static final int W = 64, H = 16;
	/**
	 * The two byte orders, named after the II and MM markers that open a TIFF file.
	 */
	private static final ByteOrder II = ByteOrder.LITTLE_ENDIAN, MM = ByteOrder.BIG_ENDIAN;
	/**
	 * Name of the JDK TIFF plugin's stream metadata format, which carries the byte order.
	 */
	private static final String STREAM = "javax_imageio_tiff_stream_1.0";
	/**
	 * Four colours, one per 16-column stripe, since W is 64.
	 */
	private static final int[] COLORS = {0x000000, 0xFFFFFF, 0xC03010, 0x2080F0};

	/** The image as TIFF, written by the JDK's TIFF writer with the given compression and byte order. */
	private static byte[] tiff(BufferedImage image, String compression, ByteOrder order) throws IOException {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		// With no compression given, the writer keeps its default.
		if (compression != null) {
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionType(compression);
		}
		IIOMetadata metadata = writer.getDefaultStreamMetadata(param);
		IIOMetadataNode root = new IIOMetadataNode(STREAM), node = new IIOMetadataNode("ByteOrder");
		node.setAttribute("value", order.toString());
		root.appendChild(node);
		metadata.mergeTree(STREAM, root);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
			writer.setOutput(stream);
			writer.write(metadata, new IIOImage(image, null, null), param);
		}
		// The first byte shows whether the requested byte order took effect.
		assertEquals(order == II ? 'I' : 'M', out.toByteArray()[0]);
		return out.toByteArray();
	}

	/** Reads the TIFF and checks its description, RGB and luminances against the expected colours. */
	private static void check(byte[] tiff, int[] rgb, int tolerance, String description) throws IOException {
		TiffImage image = new TiffImage(tiff);
		assertEquals(description, image.toString());
		// Rows are 5 bytes longer than 3 x W, so fillRGB24Buffer must follow the given stride:
		// pixel 65, at x 1 and y 1, sits at 197 + 3 = 200.
		ByteBuffer buffer = ByteBuffer.allocate((W * 3 + 5) * H);
		image.fillRGB24Buffer(buffer, W * 3 + 5);
		byte[] lum = image.getLuminances();
		for (int i = 0; i < W * H; i++) {
			int r = rgb[i] >> 16 & 0xFF, g = rgb[i] >> 8 & 0xFF, b = rgb[i] & 0xFF;
			int at = i / W * (W * 3 + 5) + i % W * 3;
			String where = description + " at pixel " + i;
			assertTrue(Math.abs((buffer.get(at) & 0xFF) - r) <= tolerance, where);
			assertTrue(Math.abs((buffer.get(at + 1) & 0xFF) - g) <= tolerance, where);
			assertTrue(Math.abs((buffer.get(at + 2) & 0xFF) - b) <= tolerance, where);
			// Luminance is expected to follow the 0.299, 0.587 and 0.114 weights, with one extra
			// unit allowed for rounding.
			assertTrue(Math.abs((lum[i] & 0xFF) - (0.299 * r + 0.587 * g + 0.114 * b)) <= tolerance + 1, where);
		}
	}

	@Test
	void readsEachLayoutInBothByteOrders() throws IOException {
		int[] bw = new int[W * H], gray = new int[W * H], rgb = new int[W * H], rgba = new int[W * H], red = new int[W * H];
		int[] cmy = new int[W * H];
		BufferedImage bilevel = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_BINARY);
		BufferedImage grays = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_GRAY);
		BufferedImage colors = new BufferedImage(W, H, BufferedImage.TYPE_3BYTE_BGR);
		BufferedImage solid = new BufferedImage(W, H, BufferedImage.TYPE_3BYTE_BGR);
		BufferedImage alpha = new BufferedImage(W, H, BufferedImage.TYPE_4BYTE_ABGR);
		byte[] r = new byte[4], g = new byte[4], b = new byte[4];
		for (int c = 0; c < 4; c++) {
			r[c] = (byte) (COLORS[c] >> 16);
			g[c] = (byte) (COLORS[c] >> 8);
			b[c] = (byte) COLORS[c];
		}
		BufferedImage palette = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(8, 4, r, g, b));
		ComponentColorModel floatModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), false, false,
				Transparency.OPAQUE, DataBuffer.TYPE_FLOAT);
		BufferedImage floats = new BufferedImage(floatModel, floatModel.createCompatibleWritableRaster(W, H), false, null);
		// A four-channel CMYK colour space whose conversions all return zeros; it only labels the
		// raster, so the file records CMYK samples.
		ColorSpace cmykSpace = new ColorSpace(ColorSpace.TYPE_CMYK, 4) {
			public float[] toRGB(float[] v) { return new float[3]; }
			public float[] fromRGB(float[] v) { return new float[4]; }
			public float[] toCIEXYZ(float[] v) { return new float[3]; }
			public float[] fromCIEXYZ(float[] v) { return new float[4]; }
		};
		ComponentColorModel cmykModel = new ComponentColorModel(cmykSpace, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		BufferedImage cmyk = new BufferedImage(cmykModel, cmykModel.createCompatibleWritableRaster(W, H), false, null);
		for (int i = 0; i < W * H; i++) {
			// v is a gray ramp rising 10 per column and 7 per row, wrapping at 256; bit forms a
			// checkerboard of 3-by-2 cells.
			int x = i % W, y = i / W, v = (x * 10 + y * 7) & 0xFF, bit = (x / 3 + y / 2) & 1;
			bilevel.getRaster().setSample(x, y, 0, bit);
			bw[i] = bit * 0xFFFFFF;
			grays.getRaster().setSample(x, y, 0, v);
			floats.getRaster().setSample(x, y, 0, v / 255f);
			gray[i] = v * 0x010101;
			colors.setRGB(x, y, rgb[i] = COLORS[x / 16]);
			solid.setRGB(x, y, red[i] = COLORS[2]);
			palette.getRaster().setSample(x, y, 0, x / 16);
			// Every third diagonal is fully transparent and is expected to read back as white.
			alpha.setRGB(x, y, ((x + y) % 3 == 0 ? 0 : 0xFF000000) | rgb[i]);
			rgba[i] = (x + y) % 3 == 0 ? 0xFFFFFF : rgb[i];
			// Cyan is on odd columns, magenta on odd rows, yellow in alternate groups of four
			// columns, and black ink over the last 16 columns. The expected colour has a channel
			// at full only where neither its ink nor black is set.
			int c = x & 1, m = y & 1, ye = x >> 2 & 1, k = x >= 48 ? 1 : 0;
			cmyk.getRaster().setPixel(x, y, new int[] {255 * c, 255 * m, 255 * ye, 255 * k});
			cmy[i] = ((c | k) == 0 ? 0xFF0000 : 0) | ((m | k) == 0 ? 0xFF00 : 0) | ((ye | k) == 0 ? 0xFF : 0);
		}
		check(tiff(bilevel, "CCITT T.4", II), bw, 0, "TIFF 64x16 1bpp, 1 channel(s) BILEVEL");
		check(tiff(bilevel, "CCITT T.6", MM), bw, 0, "TIFF 64x16 1bpp, 1 channel(s) BILEVEL");
		check(tiff(grays, "LZW", II), gray, 0, "TIFF 64x16 8bpp, 1 channel(s) GRAY");
		check(tiff(grays, null, MM), gray, 0, "TIFF 64x16 8bpp, 1 channel(s) GRAY");
		check(tiff(palette, "PackBits", MM), rgb, 0, "TIFF 64x16 8bpp, 1 channel(s) INDEXED");
		check(tiff(colors, "Deflate", II), rgb, 0, "TIFF 64x16 24bpp, 3 channel(s) RGB");
		// JPEG is lossy, so a single flat colour is used, with a tolerance of 2.
		check(tiff(solid, "JPEG", MM), red, 2, "TIFF 64x16 24bpp, 3 channel(s) RGB");
		check(tiff(alpha, null, MM), rgba, 0, "TIFF 64x16 32bpp, 4 channel(s) RGBA");
		check(tiff(cmyk, null, II), cmy, 0, "TIFF 64x16 32bpp, 4 channel(s) CMYK");
		// Float samples of v / 255 are expected back as the same 8-bit grays within 1.
		check(tiff(floats, null, II), gray, 1, "TIFF 64x16 32bpp, 1 channel(s) GRAY");
	}

	/** Black below a diagonal, white above, a mid-gray square in the white: the square binarizes dark in each quarter turn. */
	@Test
	void binarizesAlikeInEachQuarterTurn() throws IOException {
		for (int turn = 0; turn < 4; turn++) {
			BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_BYTE_GRAY);
			for (int i = 0; i < 24 * 24; i++) {
				int x = i % 24, y = i / 24;
				// Each pass maps (x, y) to (y, 23 - x), so the pattern is drawn turned the given
				// number of times.
				for (int t = 0; t < turn; t++) {
					int s = x;
					x = y;
					y = 23 - s;
				}
				// The square spans 2..5 on both axes with gray 126; elsewhere cells are white
				// where x + y < 24 and black otherwise.
				image.getRaster().setSample(i % 24, i / 24, 0, x > 1 && x < 6 && y > 1 && y < 6 ? 126 : x + y < 24 ? 255 : 0);
			}
			// The empty braces make an anonymous subclass, so binarize runs as TimedBinarizer
			// defines it.
			ScaledBitMatrix m = new TimedBinarizer() {}.binarize(new TiffImage(Images.tiff(image)));
			int dark = 0;
			for (int i = 0; i < 24 * 24; i++) {
				dark += m.isDark(i % 24, i / 24) ? 1 : 0;
			}
			// the black triangle and the square
			assertEquals(276 + 16, dark, "turn " + turn);
			// In column 3 the runs are rows 0-1, 2-5, 6-20 and 21-23; the white run ends at row 20
			// because 3 + 20 < 24.
			if (turn == 0) {
				// down column 3: white, the square, white, black to the last row
				assertArrayEquals(new int[] {2, 4, 15, 3}, m.getRunLengths(3, true));
			}
		}
	}

	@Test
	void rejectsAFileThatIsNotTiff(@TempDir Path dir) throws IOException {
		Path file = Files.write(dir.resolve("a.tif"), "GIF89a not a TIFF".getBytes());
		// Uses the constructor that takes a path.
		IOException e = assertThrows(IOException.class, () -> new TiffImage(file.toString()));
		assertTrue(e.getMessage().contains("Not a TIFF file"), e.getMessage());
	}
}
