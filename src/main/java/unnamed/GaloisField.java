/*
 * Reed-Solomon arithmetic over GF(2^m), using log and antilog tables built from a primitive
 * polynomial. The encode methods wrap byte or char arrays in a SymbolAccess and make one
 * shift-register pass that leaves the parity in the output, reusing a generator polynomial cached
 * per parity length. decodeBytes treats data and a separate parity area as one ReceivedWord and
 * corrects it in place through syndromes, Berlekamp-Massey, a Chien search and Forney's formula.
 * firstRoot and step set the generator roots, and rootSkip maps Chien search positions back to
 * symbol locations.
 */
package unnamed;

public final class GaloisField
{
	/**
	 * primitive polynomials for GF(2^3) up to GF(2^16)
	 */
	private static final int[] primitivePolynomials = {
		11, 19, 37, 67, 131, 301, 529, 1033, 2053, 4201, 8219,
		16427, 32771, 65581
	};
	
	/**
	 * Count of nonzero field elements, 2^degree − 1 (255 for degree 8). It also stands in the
	 * tables as the log of zero.
	 */
	private int fieldSize;
	private int[] logTable;
	private int[] expTable;
	/**
	 * Generator coefficients in log form, rebuilt only when a call asks for a different parity
	 * length.
	 */
	private int[] generatorCache;
	private int firstRoot;
	private int rootStep;
	/**
	 * Inverse of rootStep modulo fieldSize, found by trial. The Chien search advances symbol
	 * locations by this amount.
	 */
	private int rootSkip;
	
	public GaloisField(int degree) {
		// Degree 3 picks index 0, so only degrees 3 through 16 have a table entry; any other
		// degree throws ArrayIndexOutOfBoundsException.
		this(degree, primitivePolynomials[degree - 3], 1, 1);
	}
	
	public GaloisField(int degree, int primitivePoly, int firstRoot, int step) {
		int size = 1 << degree;
		fieldSize = size - 1;
		
		logTable = new int[size];
		expTable = new int[size];
		
		// Zero has no logarithm, so fieldSize marks it. expTable[fieldSize] = 0 maps that marker
		// back to zero.
		logTable[0] = fieldSize;
		expTable[fieldSize] = 0;
		int x = 1;
		
		// Each pass multiplies x by α: shift left, and reduce by the polynomial when bit degree is
		// set. For degree 3 with 11 the sequence is 1, 2, 4, 3, 6, 7, 5, and it ends back at 1.
		for (int i = 0; i < fieldSize; i++) {
			logTable[x] = i;
			expTable[i] = x;
			x <<= 1;
			if ((x & size) != 0) {
				x ^= primitivePoly;
			}
			x &= fieldSize;
		}
		
		// After fieldSize steps a primitive polynomial has brought x back to 1; any other end
		// value throws.
		if (x != 1) {
			throw new RuntimeException("Not a primitve polynomial.");
		}
		
		// The generator roots are α^(firstRoot·step), α^((firstRoot+1)·step), and so on, one for
		// each parity symbol.
		this.firstRoot = firstRoot;
		this.rootStep = step;
		// The error search steps by the inverse of step modulo fieldSize.
		for (rootSkip = 1; rootSkip < fieldSize && (long) rootSkip * step % fieldSize != 1; ++rootSkip);
	}
		
	/**
	 * Writes eccLength parity symbols for input[position .. position + length) into output at
	 * parityPosition. ByteSymbols.prepare always returns true, so the encoding branch always runs.
	 */
	public final void encodeBytes(byte[] input, int position, int length, byte[] output, int parityPosition, int eccLength)
	{
		SymbolAccess symbols;
		// The parity area output[parityPosition .. parityPosition + eccLength) is the shift register's
		// starting state, so it should hold zeros beforehand.
		if(!(symbols = new ByteSymbols(input, output)).prepare(0)) {
			throw new RuntimeException();
		} else {
			encodeBlocks(symbols, position, length, parityPosition, eccLength);
		}
	}
	
	/**
	 * Data and parity share one array: the first length chars are data and the remaining
	 * input.length − length receive the parity. For example, a 10-char array with length 6 gets
	 * parity at 6..9. Those slots act as the shift register, so they should start at zero.
	 */
	public final void encodeChars(char[] input, int length)
	{
		SymbolAccess symbols;
		if(!(symbols = new CharSymbols(input, input)).prepare(0)) {
		   throw new RuntimeException();
		} else {
		   encodeBlocks(symbols, 0, length, length, input.length - length);
		}
	}
	
	/**
	 * Systematic encoding by polynomial division. The parity area holds the remainder of
	 * data·x^eccLength divided by the generator, with parityPosition as the highest-order term.
	 */
	private void encodeBlocks(SymbolAccess symbols, int position, int length, int parityPosition, int eccLength) {
		int[] logs = logTable;
		int[] exps = expTable;
		int last = eccLength - 1;
		int end = position + length;
		
		// the generator polynomial is built once per parity length and kept in log form
		if (this.generatorCache == null || this.generatorCache.length != eccLength) {
			// Builds the product of (x + α^r) over eccLength roots and keeps its eccLength lower
			// coefficients; the monic leading 1 is implicit. With eccLength 1 the result is just
			// [α^root].
			int[] generator = new int[eccLength];
			int top = eccLength - 1;
			generator[top] = 1;
			int index = top;
			int root = firstRoot * rootStep;
			
			while (index >= 0) {
				generator[index] = 1;
				
				for (int t = index; t < top; ++t) {
					// A zero coefficient is copied rather than multiplied, because logTable[0] =
					// fieldSize taken modulo fieldSize would act like log 1 and give a nonzero
					// product.
					if (generator[t] != 0) {
						generator[t] = generator[t + 1] ^ expTable[(logTable[generator[t]] + root) % fieldSize];
					} else {
						generator[t] = generator[t + 1];
					}
				}
				
				generator[top] = expTable[(logTable[generator[top]] + root) % fieldSize];
				--index;
				root += rootStep;
			}
			
			for (int t = 0; t < eccLength; ++t) {
				// Log form lets each shift step multiply by adding exponents.
				generator[t] = logTable[generator[t]];
			}
			this.generatorCache = generator;
		}
		
		int[] generator = this.generatorCache;
		for (int i = position; i < end; ++i) {
			int target = parityPosition;
			int feedback;
			// The feedback is the incoming data symbol plus the top register cell. When it is
			// zero, its log is fieldSize and the register only shifts down one place.
			if ((feedback = logs[symbols.feedback(parityPosition, i)]) != fieldSize) {
				int j = 0;
				while (j < last) {
					// mergeAt stores output[target + 1] plus the product, which shifts and adds in
					// one step. The last cell has no successor, so put stores the product alone.
					symbols.mergeAt(target, exps[(feedback + generator[j]) % fieldSize]);
					j++;
					target++;
				}
				symbols.put(target, exps[(feedback + generator[last]) % fieldSize]);
			} else {
				// Shifts the remaining last cells down by one and clears the final cell.
				symbols.collapse(parityPosition, last);
			}
		}
	}

	/**
	 * @param erasures known erasure positions, counted as in decodeErrors, or null; receives the error
	 *            locations when not null
	 * @param erasureCount number of known erasures, 0 for none
	 * @return number of errors found and corrected on target data
	 */
	public final int decodeBytes(byte[] data, int position, int length, byte[] parity, int parityPos, int ecc, int[] erasures, int erasureCount)
	{
		ReceivedWord word;
		if(!(word = new ReceivedWord(this, data, position, length, parity, parityPos)).prepare(0)) {
		   throw new RuntimeException();
		} else {
		   return decodeErrors(word, length + ecc, ecc, erasures, erasureCount);
		}
	}

	/**
	 * Corrects the received word in place.
	 * 
	 * @param word received data and parity symbols
	 * @param length total number of symbols
	 * @param eccSize number of parity symbols
	 * @param erasures known erasure positions, also receives the error locations if not null
	 * @param erasureCount number of known erasures
	 * @return number of corrected errors
	 */
	private int decodeErrors(ReceivedWord word, int length, int eccSize, int[] erasures, int erasureCount)
	{
		// Polynomial arrays have eccSize + 1 entries so they can hold degree eccSize.
		int[] locator = new int[eccSize + 1];
		int[] syndromes = new int[eccSize];
		int[] previous = new int[eccSize + 1];
		int[] next = new int[eccSize + 1];
		int[] evaluator = new int[eccSize + 1];
		int[] roots = new int[eccSize];
		int[] terms = new int[eccSize + 1];
		int[] locations = new int[eccSize];
		int[] logs = logTable;
		int[] exps = expTable;
		int rootStep = this.rootStep;
		int rootSkip = this.rootSkip;
		int firstRoot = this.firstRoot;

		for (int t = 0; t < eccSize; ++t)
		{
			syndromes[t] = word.get(0);
		}
		
		// Horner's rule: for each later symbol, syndrome t is multiplied by
		// α^((firstRoot+t)·rootStep) and the symbol is added. Symbol 0 therefore ends up as the
		// highest power.
		for (int i = 1; i < length; ++i)
		{
			for (int t = 0; t < eccSize; ++t)
			{
				// A zero syndrome has no usable log, so it is replaced by the symbol instead of
				// multiplied.
				if (syndromes[t] == 0)
				{
					syndromes[t] = word.get(i);
				}
				else
				{
					syndromes[t] = word.get(i) ^ exps[(logs[syndromes[t]] + (firstRoot + t) * rootStep) % fieldSize];
				}
			}
		}
		
		// The OR of all syndromes is zero only when every syndrome is zero. In that case the word
		// is already a codeword and nothing is changed.
		int errorBits = 0;
		for (int t = 0; t < eccSize; ++t)
		{
			errorBits |= syndromes[t];
			// From here on, syndromes hold logs, with fieldSize for zero.
			syndromes[t] = logs[syndromes[t]];
		}
		
		if (errorBits == 0)
		{
			return 0;
		}
		
		locator[0] = 1;
		if (erasureCount > 0)
		{
			// The erasure locator is the product of (1 + X·x) with X = α^(rootStep·(fieldSize − 1
			// − e)). Location fieldSize − 1, the last symbol, gets X = 1.
			locator[1] = exps[rootStep * (fieldSize - 1 - erasures[0]) % fieldSize];

			for (int i = 1; i < erasureCount; ++i)
			{
				int erasureLog = rootStep * (fieldSize - 1 - erasures[i]) % fieldSize;

				// Each further erasure is multiplied in from the highest term down, so locator[j −
				// 1] still holds its old value when it is read.
				for (int j = i + 1; j > 0; --j)
				{
					int log;
					if ((log = logs[locator[j - 1]]) != fieldSize)
					{
						locator[j] ^= exps[(erasureLog + log) % fieldSize];
					}
				}
			}
		}
		
		// The correction polynomial starts as the erasure locator, kept in log form.
		for (int i = 0; i <= eccSize; ++i)
		{
			previous[i] = logs[locator[i]];
		}
		
		// Berlekamp-Massey iteration for the error locator polynomial
		int step = erasureCount;
		// order is the current locator length. Starting it and step at erasureCount skips the
		// steps the erasures already account for.
		int order = erasureCount;
		while (++step <= eccSize)
		{
			int discrepancy = 0;

			// The discrepancy is the sum of locator[j]·S[step − 1 − j]: how far the locator's
			// prediction misses the next syndrome.
			for (int j = 0; j < step; ++j)
			{
				if (locator[j] != 0 && syndromes[step - j - 1] != fieldSize)
				{
					discrepancy ^= exps[(logs[locator[j]] + syndromes[step - j - 1]) % fieldSize];
				}
			}
			
			int discrepancyLog;
			// With zero discrepancy the locator stays as it is and the correction polynomial is
			// multiplied by x through a one-place shift.
			if ((discrepancyLog = logs[discrepancy]) == fieldSize)
			{
				System.arraycopy(previous, 0, previous, 1, eccSize);
				previous[0] = fieldSize;
				continue;
			}
			
			next[0] = locator[0];
			
			// next = locator + discrepancy·x·previous; in characteristic 2, addition and
			// subtraction are both XOR.
			for (int j = 0; j < eccSize; ++j)
			{
				if (previous[j] != fieldSize)
				{
					next[j + 1] = locator[j + 1] ^ exps[(discrepancyLog + previous[j]) % fieldSize];
				}
				else
				{
					next[j + 1] = locator[j + 1];
				}
			}
			
			// When 2·order ≤ step + erasureCount − 1, the length grows and previous becomes the
			// old locator divided by the discrepancy. Without erasures, the first step has order 0
			// and step 1, so 0 ≤ 0 and order becomes 1.
			if (2 * order <= step + erasureCount - 1)
			{
				order = step + erasureCount - order;

				for (int j = 0; j <= eccSize; ++j)
				{
					if (locator[j] == 0)
					{
						previous[j] = fieldSize;
					}
					else
					{
						previous[j] = (logs[locator[j]] - discrepancyLog + fieldSize) % fieldSize;
					}
				}
			}
			else
			{
				System.arraycopy(previous, 0, previous, 1, eccSize);
				previous[0] = fieldSize;
			}
			System.arraycopy(next, 0, locator, 0, eccSize + 1);
		}

		// Converts the locator to logs and takes its degree as the highest nonzero term.
		int degree = 0;
		for (int i = 0; i <= eccSize; ++i)
		{
			locator[i] = logs[locator[i]];
			if (locator[i] != fieldSize)
			{
				degree = i;
			}
		}
		
		// terms[j] holds the running log of term j at the current candidate; each step adds j,
		// which multiplies the term by α^j.
		System.arraycopy(locator, 1, terms, 1, eccSize);
		
		// Chien search for the roots of the locator polynomial
		int rootCount = 0;
		int candidate = 1;
		// The location equals candidate·rootSkip − 1 mod fieldSize, which maps the root
		// α^candidate back to a symbol location through the inverse of rootStep. With rootStep 1,
		// candidate 1 is location 0.
		int location = rootSkip - 1;
		while (candidate <= fieldSize)
		{
			int sum = 1;
			for (int j = degree; j > 0; --j)
			{
				if (terms[j] != fieldSize)
				{
					terms[j] = (terms[j] + j) % fieldSize;
					sum ^= exps[terms[j]];
				}
			}

			// A locator of degree d has at most d roots, so the search stops at d.
			if (sum == 0)
			{
				roots[rootCount] = candidate;
				locations[rootCount] = location;
				if (++rootCount == degree)
				{
					break;
				}
			}
			
			candidate++;
			location = (location + rootSkip) % fieldSize;
		}

		// Each error takes two check symbols and each erasure one, so a longer locator is a miscorrection.
		if (degree != rootCount || 2 * degree - erasureCount > eccSize)
		{
			// Too few roots means the locator does not split into distinct error positions.
			throw new RuntimeException("Uncorrectable errors found.");
		}
		
		// Forney algorithm for the error values
		int evaluatorDegree = degree - 1;

		// The evaluator is S·Λ mod x^degree, computed as a convolution in log form up to degree −
		// 1.
		for (int i = 0; i <= evaluatorDegree; ++i)
		{
			int sum = 0;
			for (int j = i; j >= 0; --j)
			{
				if (syndromes[i - j] != fieldSize && locator[j] != fieldSize)
				{
					sum ^= exps[(syndromes[i - j] + locator[j]) % fieldSize];
				}
			}
			evaluator[i] = logs[sum];
		}
		
		for (int i = rootCount - 1; i >= 0; --i)
		{
			int denominator = 0;
			int numerator = 0;
			// Forney factor X^(1 − firstRoot), written with roots[i] as the log of X^−1. With
			// firstRoot 1 it is α^0 = 1.
			int scale = exps[(roots[i] * (firstRoot - 1) + fieldSize) % fieldSize];
			
			// Evaluates the evaluator at X^−1, using roots[i] as its log.
			for (int j = evaluatorDegree; j >= 0; --j)
			{
				if (evaluator[j] != fieldSize)
				{
					numerator ^= exps[(evaluator[j] + j * roots[i]) % fieldSize];
				}
			}
			
			// In characteristic 2 the formal derivative keeps only odd-power terms, so j steps
			// over even values and reads locator[j + 1]. &~1 rounds the start down to even, and
			// the cap at eccSize − 1 keeps j + 1 inside the array.
			for (int j = (degree < eccSize - 1 ? degree : eccSize - 1) & ~1; j >= 0; j -= 2)
			{
				if (locator[j + 1] != fieldSize)
				{
					denominator ^= exps[(locator[j + 1] + j * roots[i]) % fieldSize];
				}
			}
			
			// Roots located before the shortened word, or with zero magnitude, are skipped.
			// Location L maps to index L − (fieldSize − length); for example, with fieldSize 255
			// and 20 symbols, location 240 is index 5.
			if (numerator != 0 && locations[i] >= fieldSize - length)
			{
				word.xorAt(locations[i] - (fieldSize - length), exps[(logs[numerator] + logs[scale] + fieldSize - logs[denominator]) % fieldSize]);
			}
		}
		
		// When given, erasures is overwritten with the location of each root found, so its length
		// must be at least rootCount.
		if (erasures != null)
		{
			for (int i = 0; i < rootCount; ++i)
			{
				erasures[i] = locations[i];
			}
		}
		
		// Counts every root found, including skipped ones whose magnitude was zero or whose
		// location falls outside the word.
		return rootCount;
	}
	
	/**
	 * Parity register over char arrays. Chars are unsigned, so no masking is needed.
	 */
	final class CharSymbols implements SymbolAccess {
		
		private char[] input;
		private char[] output;
		
		CharSymbols(char[] input, char[] output) {
			this.input = input;
			this.output = output;
		}
		
		@Override
		public final void put(int index, int value) {
			output[index] = (char) value;
		}
		
		@Override
		public final void mergeAt(int index, int value) {
			output[index] = (char)(output[index + 1] ^ value);
		}
		
		@Override
		public final int feedback(int index, int inputIndex) {
			return output[index] ^ input[inputIndex];
		}
		
		@Override
		public final void collapse(int index, int count) {
			System.arraycopy(output, index + 1, output, index, count);
			output[index + count] = '\0';
		}
		
		@Override
		public final boolean prepare(int position) {
			return true;
		}
	}
	
	final class ByteSymbols implements SymbolAccess {
		
		private byte[] input;
		private byte[] output;
		
		ByteSymbols(byte[] input, byte[] output) {
			this.input = input;
			this.output = output;
		}
		
		@Override
		public final void put(int index, int value) {
			output[index] = (byte) value;
		}
		
		@Override
		public final void mergeAt(int index, int value) {
			output[index] = (byte)(output[index + 1] ^ value);
		}
		
		@Override
		public final int feedback(int index, int inputIndex) {
			// The XOR of two sign-extended bytes can be negative; & 0xff brings it into 0..255 for
			// the log table.
			return (output[index] ^ input[inputIndex]) & 0xff;
		}
		
		@Override
		public final void collapse(int index, int count) {
			System.arraycopy(output, index + 1, output, index, count);
			output[index + count] = 0;
		}
		
		@Override
		public final boolean prepare(int position) {
			return true;
		}
	}
	
	/* access to the parity symbols while encoding */
	interface SymbolAccess {
		void collapse(int index, int count);
		
		void put(int index, int value);
		
		void mergeAt(int index, int value);
		
		int feedback(int index, int inputIndex);
		
		boolean prepare(int position);
	}
	
	/* data and parity symbols seen as one word */
	static class ReceivedWord {
		
		private byte[] data;
		private byte[] parity;
		
		int offset;
		int dataLength;
		int parityOffset;
		
		/**
		 * Indices below dataLength read data starting at offset, and later indices read parity
		 * starting at parityOffset, so the two areas act as one word.
		 */
		public int get(int index) {
			if(index < dataLength) {
				return data[index + offset] & 0xff;
			}
			return parity[index - dataLength + parityOffset] & 0xff;
		}
		
		/**
		 * Applies a correction in place, using the same index mapping as get.
		 */
		public void xorAt(int index, int value) {
		    if(index < dataLength) {
		    	data[index + offset] ^= value;
		    	return;
		    }
		    parity[index - dataLength + parityOffset] ^= value;
		}
		
		public boolean prepare(int threshold) {
			return true;
		}
		
		ReceivedWord(GaloisField field, byte[] data, int offset, int dataLength, byte[] parity, int parityOffset) {
			this.data = data;
			this.parity = parity;
			this.offset = offset;
			this.dataLength = dataLength;
			this.parityOffset = parityOffset;
		}
	}
}
