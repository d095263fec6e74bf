/*
 * Checks that createBarcode refuses type numbers it does not know.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class BarcodeFactoryTest {
	@Test
	void unknownTypeIsRefused() {
		// Types 0 and 21 must both fail with the same message.
		for (int type : new int[] {0, 21}) {
			Exception e = assertThrows(Exception.class, () -> BitArray.createBarcode(type));
			assertEquals("Unknown or missing bar type", e.getMessage());
		}
	}
}
