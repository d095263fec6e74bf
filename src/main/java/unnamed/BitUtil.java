package unnamed;

final class BitUtil {
	private BitUtil() {
	}

	/**
	 * Packs one bit per element into an int, the first element highest.
	 */
	static int fromBits(int[] bits) {
		int value = 0;
		for (int bit : bits) {
			// Elements must be 0 or 1; past 32 elements the first ones shift out.
			value = value << 1 | bit;
		}
		return value;
	}
}
