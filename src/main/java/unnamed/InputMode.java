package unnamed;

/**
 * How an ImageDecoder reads its input.
 */
public enum InputMode {
	/**
	 * The one mode there is; DEFAULT names it.
	 */
	RANDOM_ACCESS;

	/** The mode used unless another is asked for. */
	public static final InputMode DEFAULT = RANDOM_ACCESS;
}
