/*
 * Command-line driver that either decodes a TIFF file with the reader for a numeric barcode type,
 * or encodes text into bits, renders them and writes the rendering to a file, printing describe()
 * after writing, or after reading when the reader returns data.
 */
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import unnamed.BarcodeReader;
import unnamed.BitArray;
import unnamed.TiffImage;

/**
 * Encodes:  Example TYPE TEXT out.bmp [PARAMS]   writes the BMP and prints describe().
 * Reads:    Example read TYPE file.tif           prints what readData returns.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		try {
			if (args[0].equals("read")) {
				BarcodeReader reader = BitArray.createBarcode(Integer.parseInt(args[1]));
				byte[] data = reader.readData(new TiffImage(args[2]));
				System.out.println(data == null ? "(no reader for this type)" : new String(data, StandardCharsets.ISO_8859_1));
				if (data != null)
					System.out.println(reader.describe());
			} else {
				BarcodeReader writer = BitArray.createBarcode(Integer.parseInt(args[0]));
				// A fourth argument is passed on as the parameters, otherwise null.
				BitArray bits = writer.decode(args[1].getBytes(StandardCharsets.ISO_8859_1), args.length > 3 ? args[3] : null);
				Files.write(Paths.get(args[2]), BitArray.render(bits, writer, 4, 4, 0).getBytes());
				System.out.println(writer.describe());
			}
		} catch (Exception e) {
			// Missing arguments and unparsable numbers also end up here, exiting with status 1.
			System.err.println("Error: " + e.getMessage());
			System.exit(1);
		}
	}
}
