/*
 * Converts a luminance image into a dark and light bit matrix using one global threshold, the
 * average of a gradient-weighted mean intensity and a histogram midpoint. binarize also starts the
 * clock: the deadline it stores, read back by getDeadline, is zero when no positive timeout was
 * set, so setTimeoutMillis must be called before binarize to take effect.
 */
package unnamed;

public abstract class TimedBinarizer {
   private long deadline;
   private long startTime;
   private int timeoutMillis;

   public final void setTimeoutMillis(int timeoutMillis_) {
      timeoutMillis = timeoutMillis_;
   }

   protected final ScaledBitMatrix binarize(Encoder source) {
      startTime = System.currentTimeMillis();
      deadline = timeoutMillis > 0 ? startTime + timeoutMillis : 0L;

      int width = source.getWidth(), height = source.getHeight();

      ScaledBitMatrix result = new ScaledBitMatrix(width, height);
      byte[] data = source.getLuminances(null, 0, width, 0, 0, width, height);
      int hist[] = new int[256];
      for (int i = 0; i < data.length; i++) {
         hist[0xff & data[i]]++;
      }

      // Average intensity weighted by the gradient magnitude at each inner pixel.
      long weightedSum = 0, weightTotal = 0;
      // Sobel gradients over each pixel's 3 by 3 neighbourhood, skipping the one-pixel border;
      // flat areas get weight zero, so pixels on edges dominate the mean.
      for (int y = 1, row = width; y < height - 1; y++, row += width) {
         for (int i = 1; i < width - 1; i++) {
            int x1 = 0xff & data[i - 1 + row - width];
            int x2 = 0xff & data[i + row - width];
            int x3 = 0xff & data[i + 1 + row - width];
            int x4 = 0xff & data[i - 1 + row];
            int x5 = 0xff & data[i + row];
            int x6 = 0xff & data[i + 1 + row];
            int x7 = 0xff & data[i - 1 + row + width];
            int x8 = 0xff & data[i + row + width];
            int x9 = 0xff & data[i + 1 + row + width];

            int gradX = x3 + 2 * x6 + x9 - (x1 + 2 * x4 + x7);
            int gradY = x7 + 2 * x8 + x9 - (x1 + 2 * x2 + x3);
            int weight = gradX * gradX + gradY * gradY;

            weightedSum += (long) (x5 * weight);
            weightTotal += (long) weight;
         }
      }

      // With no gradient anywhere, as in a uniform image or one under three pixels wide or tall,
      // the first estimate falls back to 128.
      int threshold = weightTotal == 0L ? 128 : (int) (weightedSum / weightTotal);

      // Histogram threshold: move bands from the upper to the lower half until
      // the threshold lies midway between the means of both halves.
      int low, high;
      for (low = 0; low < 256 && hist[low] == 0; low++) {
      }
      for (high = 255; high >= low && hist[high] == 0; high--) {
      }
      int histThreshold;
      if (low < high) {
         long binSums[] = new long[256];
         long wSum1 = 0, wTotal1 = 0, wSum2 = 0, wTotal2 = 0;
         for (int i = low; i <= high; i++) {
            // Bin sums are scaled by 16, so meanSum, the sum of both means, is 32 times their
            // midpoint; low << 5 and >> 5 undo that. With equal counts at 50 and 200, meanSum is
            // 800 + 3200 = 4000, empty bins leave it unchanged, and the loop stops at low = 125,
            // giving 4000 >> 5 = 125.
            wSum2 += binSums[i] = (long) hist[i] * i << 4;
            wTotal2 += (long) hist[i];
         }
         int meanSum;
         do {
            int count = hist[low];
            long binSum = binSums[low];
            wTotal1 += (long) count;
            wTotal2 -= (long) count;
            wSum1 += binSum;
            wSum2 -= binSum;
            meanSum = (int) (wSum1 / wTotal1 + wSum2 / wTotal2);
            low++;
         } while (low << 5 < meanSum && low <= high);
         histThreshold = meanSum >> 5;
      } else {
         // An image with a single grey level falls back to 128.
         histThreshold = 128;
      }
      // Both estimates are averaged, so 100 and 140 give 120.
      threshold = threshold + histThreshold >> 1;

      for (int i = 0; i < data.length; i++) {
         // Pixels strictly darker than the threshold become set bits.
         if ((0xff & data[i]) < threshold) {
            result.setBit(i);
         }
      }
      return result;
   }

   final long getDeadline() {
      return deadline;
   }
}
