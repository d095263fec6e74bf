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

      int dx = source.getWidth(), dy = source.getHeight();

      ScaledBitMatrix result = new ScaledBitMatrix(dx, dy);
      byte[] data = source.getLuminances(null, 0, dx, 0, 0, dx, dy);
      int hist[] = new int[256];
      for (int i = 0; i < data.length; i++) {
         hist[0xff & data[i]]++;
      }

      // Average intensity weighted by the gradient magnitude at each inner pixel.
      long weightedSum = 0, weightTotal = 0;
      for (int y = 1, row = dx; y < dy - 1; y++, row += dx) {
         for (int i = 1; i < dx - 1; i++) {
            int x1 = 0xff & data[i - 1 + row - dx];
            int x2 = 0xff & data[i + row - dx];
            int x3 = 0xff & data[i + 1 + row - dx];
            int x4 = 0xff & data[i - 1 + row];
            int x5 = 0xff & data[i + row];
            int x6 = 0xff & data[i + 1 + row];
            int x7 = 0xff & data[i - 1 + row + dx];
            int x8 = 0xff & data[i + row + dx];
            int x9 = 0xff & data[i + 1 + row + dx];

            int p1 = x3 + 2 * x6 + x9 - (x1 + 2 * x4 + x7);
            int p2 = x7 + 2 * x8 + x9 - (x1 + 2 * x2 + x3);
            int p3 = p1 * p1 + p2 * p2;

            weightedSum += (long) (x5 * p3);
            weightTotal += (long) p3;
         }
      }

      int threshold = weightTotal == 0L ? 128 : (int) (weightedSum / weightTotal);

      // Histogram threshold: move bands from the upper to the lower half until
      // the threshold lies midway between the means of both halves.
      int quo, rem;
      for (quo = 0; quo < 256 && hist[quo] == 0; quo++) {
      }
      for (rem = 255; rem >= quo && hist[rem] == 0; rem--) {
      }
      int histThreshold;
      if (quo < rem) {
         long aWeightedMean1[] = new long[256];
         long wSum1 = 0, wTotal1 = 0, wSum2 = 0, wTotal2 = 0;
         for (int i = quo; i <= rem; i++) {
            wSum2 += aWeightedMean1[i] = (long) hist[i] * i << 4;
            wTotal2 += (long) hist[i];
         }
         int meanSum;
         do {
            int count = hist[quo];
            long wtv = aWeightedMean1[quo];
            wTotal1 += (long) count;
            wTotal2 -= (long) count;
            wSum1 += wtv;
            wSum2 -= wtv;
            meanSum = (int) (wSum1 / wTotal1 + wSum2 / wTotal2);
            quo++;
         } while (quo << 5 < meanSum && quo <= rem);
         histThreshold = meanSum >> 5;
      } else {
         histThreshold = 128;
      }
      threshold = threshold + histThreshold >> 1;

      for (int i = 0; i < data.length; i++) {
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
