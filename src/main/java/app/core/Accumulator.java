/*
 * Running totals held in public fields and updated directly by callers.
 */
package app.core;

public class Accumulator {
   public long sampleCount = 0L;
   public double sumX = 0.0D;
   public double sumY = 0.0D;
   public double sumZ = 0.0D;
   public double sumSquares = 0.0D;
   public double sumProduct = 0.0D;
}
