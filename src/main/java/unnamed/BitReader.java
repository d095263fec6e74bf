package unnamed;

/**
 *
 *  Interface for classes that accept appended bits.
 */
interface BitReader
{
	/**
	 *
	 * Append a single bit
	 *
	 * @param bit the bit to append
	 */
	void appendBit(final int bit);

	/**
	 *
	 * @return true if buffer full
	 */
	boolean isFull();
}
