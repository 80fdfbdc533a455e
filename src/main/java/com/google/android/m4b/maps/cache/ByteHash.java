/*
 * Computes a 64-bit hash of a byte-array prefix, choosing a mixing path by length. Inputs of 0 to
 * 16 bytes are folded from a few overlapping reads, and 17 to 64 bytes from fixed leading and
 * trailing 8-byte words. Longer inputs go to hashLongInput, which walks 64-byte blocks and then
 * rehashes the final 64 bytes. Every multi-byte read is little-endian and masks each byte with
 * 0xff so negative bytes don't sign-extend. weakHash writes its two results into a caller-supplied
 * long[2], which hashLongInput keeps as running state across blocks, and every non-trivial path
 * ends in hashCombine.
 */
package com.google.android.m4b.maps.cache;

/**
 * Utility class for computing the hash of a set of bytes.
 */
public class ByteHash {

  /**
   * Hashes inputs longer than 64 bytes, one 64-byte block at a time.
   */
  private static long hashLongInput(byte[] data, int index, int length) {
    // Running state filled by weakHash: v from the first 32 bytes of each block, w from the second
    // 32; both start at zero for the first block.
    long[] v = new long[2];
    long[] w = new long[2];
    // Seeds x with the first eight bytes, read little-endian, plus a fixed offset.
    long x = ((data[index + 7] & 0xffL) << 56 | (data[index + 6] & 0xffL) << 48
        | (data[index + 5] & 0xffL) << 40 | (data[index + 4] & 0xffL) << 32
        | (data[index + 3] & 0xffL) << 24 | (data[index + 2] & 0xffL) << 16
        | (data[index + 1] & 0xffL) << 8 | data[index] & 0xffL) + 95310865018149119L;
    // Block bookkeeping, for example length 100: size 99, stop 64, remainder 35, trailing 36, so
    // the loop hashes bytes 0 to 63 once and the final step rehashes bytes 36 to 99, overlapping
    // that block. For length 129, stop is 128, giving two loop blocks, and trailing is 65.
    int size = length - 1;
    int stop = index + (size / 64) * 64;
    int remainder = size & 63;
    // Start of the last 64 bytes of the input.
    int trailing = stop + remainder - 63;
    long y = 2480279821605975764L;
    long z = 1390051526045402406L;

    // Requires length above 64 so that stop lies at least one block past index; index then steps
    // by 64 and lands exactly on stop, which ends the loop. hash only calls this for lengths above
    // 64.
    while (true) {
      int pos = index + 8;
      // Each pass reads the words at block offsets 8, 48, 40 and 16 directly, while the two
      // weakHash calls cover offsets 0 to 31 and 32 to 63, so all 64 bytes of the block enter the
      // state.
      long nextX = Long.rotateRight(x + y + v[0] + ((data[pos + 7] & 0xffL) << 56
          | (data[pos + 6] & 0xffL) << 48 | (data[pos + 5] & 0xffL) << 40
          | (data[pos + 4] & 0xffL) << 32 | (data[pos + 3] & 0xffL) << 24
          | (data[pos + 2] & 0xffL) << 16 | (data[pos + 1] & 0xffL) << 8 | data[pos] & 0xffL), 37) * C3;
      pos = index + 48;
      long nextY = Long.rotateRight(y + v[1] + ((data[pos + 7] & 0xffL) << 56
          | (data[pos + 6] & 0xffL) << 48 | (data[pos + 5] & 0xffL) << 40
          | (data[pos + 4] & 0xffL) << 32 | (data[pos + 3] & 0xffL) << 24
          | (data[pos + 2] & 0xffL) << 16 | (data[pos + 1] & 0xffL) << 8 | data[pos] & 0xffL), 42) * C3;
      nextX ^= w[1];
      pos = index + 40;
      y = nextY + (v[0] + ((data[pos + 7] & 0xffL) << 56 | (data[pos + 6] & 0xffL) << 48
          | (data[pos + 5] & 0xffL) << 40 | (data[pos + 4] & 0xffL) << 32
          | (data[pos + 3] & 0xffL) << 24 | (data[pos + 2] & 0xffL) << 16
          | (data[pos + 1] & 0xffL) << 8 | data[pos] & 0xffL));
      // From the second block on, z holds the previous block's nextX, so x for the next pass is
      // derived from it.
      x = Long.rotateRight(z + w[0], 33) * C3;
      // The seed arguments, including v[1] * C3, are evaluated before weakHash overwrites v, so
      // they still use the previous block's state.
      weakHash(data, index, v[1] * C3, nextX + w[0], v);
      pos = index + 16;
      weakHash(data, index + 32, w[1] + x, y + ((data[pos + 7] & 0xffL) << 56
          | (data[pos + 6] & 0xffL) << 48 | (data[pos + 5] & 0xffL) << 40
          | (data[pos + 4] & 0xffL) << 32 | (data[pos + 3] & 0xffL) << 24
          | (data[pos + 2] & 0xffL) << 16 | (data[pos + 1] & 0xffL) << 8 | data[pos] & 0xffL), w);

      index += 64;

      if (index == stop) {
        // The final multiplier depends on the low byte of the last block's nextX: (nextX & 0xff)
        // << 1 is an even value from 0 to 510, added to C3.
        long mul = ((nextX & 0xff) << 1) + C3;
        // Folds the leftover byte count into the state before the final 64-byte round.
        w[0] += remainder;
        v[0] += w[0];
        w[0] += v[0];

        // Repeats the block round on the last 64 bytes starting at trailing, with mul in place of
        // C3.
        pos = trailing + 8;
        long lastX = Long.rotateRight(x + y + v[0] + ((data[pos + 7] & 0xffL) << 56
            | (data[pos + 6] & 0xffL) << 48 | (data[pos + 5] & 0xffL) << 40
            | (data[pos + 4] & 0xffL) << 32 | (data[pos + 3] & 0xffL) << 24
            | (data[pos + 2] & 0xffL) << 16 | (data[pos + 1] & 0xffL) << 8 | data[pos] & 0xffL), 37) * mul;
        pos = trailing + 48;
        long lastY = Long.rotateRight(y + v[1] + ((data[pos + 7] & 0xffL) << 56
            | (data[pos + 6] & 0xffL) << 48 | (data[pos + 5] & 0xffL) << 40
            | (data[pos + 4] & 0xffL) << 32 | (data[pos + 3] & 0xffL) << 24
            | (data[pos + 2] & 0xffL) << 16 | (data[pos + 1] & 0xffL) << 8 | data[pos] & 0xffL), 42) * mul;
        // Multiplication binds before xor, so this is lastX ^ (w[1] * 9).
        long finalX = lastX ^ w[1] * 9L;
        pos = trailing + 40;
        long finalY = lastY + (v[0] * 9L + ((data[pos + 7] & 0xffL) << 56
            | (data[pos + 6] & 0xffL) << 48 | (data[pos + 5] & 0xffL) << 40
            | (data[pos + 4] & 0xffL) << 32 | (data[pos + 3] & 0xffL) << 24
            | (data[pos + 2] & 0xffL) << 16 | (data[pos + 1] & 0xffL) << 8 | data[pos] & 0xffL));
        long finalZ = Long.rotateRight(nextX + w[0], 33) * mul;
        weakHash(data, trailing, v[1] * mul, finalX + w[0], v);
        pos = trailing + 16;
        weakHash(data, trailing + 32, finalZ + w[1], finalY + ((data[pos + 7] & 0xffL) << 56
            | (data[pos + 6] & 0xffL) << 48 | (data[pos + 5] & 0xffL) << 40
            | (data[pos + 4] & 0xffL) << 32 | (data[pos + 3] & 0xffL) << 24
            | (data[pos + 2] & 0xffL) << 16 | (data[pos + 1] & 0xffL) << 8 | data[pos] & 0xffL), w);

        // Here >>> also binds before ^, giving (finalY >>> 47) ^ finalY.
        return hashCombine(hashCombine(v[0], w[0], mul) + (finalY >>> 47 ^ finalY) * C2 + finalX,
            hashCombine(v[1], w[1], mul) + finalZ, mul);
      }

      z = nextX;
    }
  }

  /**
   * Computes a 64-bit hash of the first <code>length</code> bytes of the array.
   * The bytes are always read from the start of the array.
   */
  public static long hash(byte[] data, int offset, int length) {
    // Accepts only 0 <= length <= data.length.
    if (length >= 0) {
      int end = length;
      if (end <= data.length) {
        long mul;
        long c;
        long u;
        long v;

        if (length <= 32) {
          if (length <= 16) {
            // 8 to 16 bytes: reads the first eight and the last eight bytes, which overlap below
            // 16; for length 10 they are bytes 0 to 7 and 2 to 9.
            if (length >= 8) {
              // The length enters the multiplier, so it affects the result alongside the bytes.
              long shortMul = length * 2 + C0;
              long first = ((data[7] & 0xffL) << 56 | (data[6] & 0xffL) << 48
                  | (data[5] & 0xffL) << 40 | (data[4] & 0xffL) << 32
                  | (data[3] & 0xffL) << 24 | (data[2] & 0xffL) << 16
                  | (data[1] & 0xffL) << 8 | data[0] & 0xffL) + C0;
              int pos = end - 8;
              long last = (data[pos + 7] & 0xffL) << 56 | (data[pos + 6] & 0xffL) << 48
                  | (data[pos + 5] & 0xffL) << 40 | (data[pos + 4] & 0xffL) << 32
                  | (data[pos + 3] & 0xffL) << 24 | (data[pos + 2] & 0xffL) << 16
                  | (data[pos + 1] & 0xffL) << 8 | data[pos] & 0xffL;
              return hashCombine(Long.rotateRight(last, 37) * shortMul + first,
                  (Long.rotateRight(first, 25) + last) * shortMul, shortMul);
            }
            // 4 to 7 bytes: two 4-byte reads at 0 and length - 4, overlapping below 8; for length
            // 5 they are bytes 0 to 3 and 1 to 4. Masking with 0xffffffffL keeps readIntLE's
            // signed int from sign-extending.
            if (length >= 4) {
              return hashCombine(length + ((readIntLE(data, 0) & 0xffffffffL) << 3),
                  readIntLE(data, end - 4) & 0xffffffffL, length * 2 + C0);
            }
            // 1 to 3 bytes: mixes the first, middle (length >> 1) and last byte plus the length;
            // for length 1 all three are byte 0, for length 2 they are bytes 0, 1 and 1.
            if (length > 0) {
              long mixed = ((data[0] & 0xff) + ((data[length >> 1] & 0xff) << 8)) * C0
                  ^ (((data[length - 1] & 0xff) << 2) + length) * C2;
              return (mixed ^ mixed >>> 47) * C0;
            }
            // Empty input always hashes to C0.
            return C0;
          }

          // 17 to 32 bytes
          mul = length * 2 + C0;
          // Reads words at 0 and 8 from the front and at length - 8 and length - 16 from the back,
          // so for length 20 bytes 4 to 15 are read twice.
          long a = ((data[7] & 0xffL) << 56 | (data[6] & 0xffL) << 48
              | (data[5] & 0xffL) << 40 | (data[4] & 0xffL) << 32
              | (data[3] & 0xffL) << 24 | (data[2] & 0xffL) << 16
              | (data[1] & 0xffL) << 8 | data[0] & 0xffL) * C3;
          long b = (data[15] & 0xffL) << 56 | (data[14] & 0xffL) << 48
              | (data[13] & 0xffL) << 40 | (data[12] & 0xffL) << 32
              | (data[11] & 0xffL) << 24 | (data[10] & 0xffL) << 16
              | (data[9] & 0xffL) << 8 | data[8] & 0xffL;
          int pos = end - 8;
          c = ((data[pos + 7] & 0xffL) << 56 | (data[pos + 6] & 0xffL) << 48
              | (data[pos + 5] & 0xffL) << 40 | (data[pos + 4] & 0xffL) << 32
              | (data[pos + 3] & 0xffL) << 24 | (data[pos + 2] & 0xffL) << 16
              | (data[pos + 1] & 0xffL) << 8 | data[pos] & 0xffL) * mul;
          pos = end - 16;
          long d = ((data[pos + 7] & 0xffL) << 56 | (data[pos + 6] & 0xffL) << 48
              | (data[pos + 5] & 0xffL) << 40 | (data[pos + 4] & 0xffL) << 32
              | (data[pos + 3] & 0xffL) << 24 | (data[pos + 2] & 0xffL) << 16
              | (data[pos + 1] & 0xffL) << 8 | data[pos] & 0xffL) * C0;
          // u, v and c feed the shared hashCombine at the end of the method.
          u = Long.rotateRight(a + b, 43) + Long.rotateRight(c, 30) + d;
          v = a + Long.rotateRight(b + C0, 18);
        } else {
          // Lengths above 64 go to the block hasher, which needs more than 64 bytes.
          if (length > 64) {
            return hashLongInput(data, 0, length);
          }

          // 33 to 64 bytes
          mul = length * 2 + C0;
          long a = ((data[7] & 0xffL) << 56 | (data[6] & 0xffL) << 48
              | (data[5] & 0xffL) << 40 | (data[4] & 0xffL) << 32
              | (data[3] & 0xffL) << 24 | (data[2] & 0xffL) << 16
              | (data[1] & 0xffL) << 8 | data[0] & 0xffL) * C0;
          long b = (data[15] & 0xffL) << 56 | (data[14] & 0xffL) << 48
              | (data[13] & 0xffL) << 40 | (data[12] & 0xffL) << 32
              | (data[11] & 0xffL) << 24 | (data[10] & 0xffL) << 16
              | (data[9] & 0xffL) << 8 | data[8] & 0xffL;
          int pos = end - 8;
          long tail8 = ((data[pos + 7] & 0xffL) << 56 | (data[pos + 6] & 0xffL) << 48
              | (data[pos + 5] & 0xffL) << 40 | (data[pos + 4] & 0xffL) << 32
              | (data[pos + 3] & 0xffL) << 24 | (data[pos + 2] & 0xffL) << 16
              | (data[pos + 1] & 0xffL) << 8 | data[pos] & 0xffL) * mul;
          pos = end - 16;
          long tail16 = ((data[pos + 7] & 0xffL) << 56 | (data[pos + 6] & 0xffL) << 48
              | (data[pos + 5] & 0xffL) << 40 | (data[pos + 4] & 0xffL) << 32
              | (data[pos + 3] & 0xffL) << 24 | (data[pos + 2] & 0xffL) << 16
              | (data[pos + 1] & 0xffL) << 8 | data[pos] & 0xffL) * C0
              + (Long.rotateRight(a + b, 43) + Long.rotateRight(tail8, 30));
          // Same shape as the 17-to-32-byte result (tail16 plays u, the second argument plays v +
          // c), except that a is scaled by C0 rather than C3; it is then folded into g.
          long head = hashCombine(tail16, a + Long.rotateRight(b + C0, 18) + tail8, mul);
          long e = ((data[23] & 0xffL) << 56 | (data[22] & 0xffL) << 48
              | (data[21] & 0xffL) << 40 | (data[20] & 0xffL) << 32
              | (data[19] & 0xffL) << 24 | (data[18] & 0xffL) << 16
              | (data[17] & 0xffL) << 8 | data[16] & 0xffL) * mul;
          long f = (data[31] & 0xffL) << 56 | (data[30] & 0xffL) << 48
              | (data[29] & 0xffL) << 40 | (data[28] & 0xffL) << 32
              | (data[27] & 0xffL) << 24 | (data[26] & 0xffL) << 16
              | (data[25] & 0xffL) << 8 | data[24] & 0xffL;
          // The last 32 bytes are read at length - 32 and length - 24, alongside length - 16 and
          // length - 8 above, while e and f cover bytes 16 to 31.
          pos = end - 32;
          c = (tail16 + ((data[pos + 7] & 0xffL) << 56 | (data[pos + 6] & 0xffL) << 48
              | (data[pos + 5] & 0xffL) << 40 | (data[pos + 4] & 0xffL) << 32
              | (data[pos + 3] & 0xffL) << 24 | (data[pos + 2] & 0xffL) << 16
              | (data[pos + 1] & 0xffL) << 8 | data[pos] & 0xffL)) * mul;
          pos = end - 24;
          long g = (head + ((data[pos + 7] & 0xffL) << 56 | (data[pos + 6] & 0xffL) << 48
              | (data[pos + 5] & 0xffL) << 40 | (data[pos + 4] & 0xffL) << 32
              | (data[pos + 3] & 0xffL) << 24 | (data[pos + 2] & 0xffL) << 16
              | (data[pos + 1] & 0xffL) << 8 | data[pos] & 0xffL)) * mul;
          u = Long.rotateRight(e + f, 43) + Long.rotateRight(c, 30) + g;
          v = e + Long.rotateRight(f + a, 18);
        }
        // Shared final step for 17 to 64 bytes.
        return hashCombine(u, v + c, mul);
      }
    }
    // Reached only when length is negative or larger than data.length.
    throw new IndexOutOfBoundsException("Indices out of order");
  }

  /**
   * Reads four bytes at the given offset as a little-endian int.
   */
  private static int readIntLE(byte[] bytes, int offset) {
    // Each byte is masked to 0-255 and assembled low byte first; a set top bit in the fourth byte
    // makes the int negative.
    return (bytes[offset] & 0xFF)
            | ((bytes[offset + 1] & 0xFF) << 8)
            | ((bytes[offset + 2] & 0xFF) << 16)
            | ((bytes[offset + 3] & 0xFF) << 24);
  }

  /**
   * Folds x and y into one long: xor and multiply, then two rounds of xor with the value shifted
   * right 47 and multiply by mul, mixing y in again in the first round; in a ^ a >>> 47 ^ y the
   * shift is applied first.
   */
  private static long hashCombine(long x, long y, long mul) {
    long a = (x ^ y) * mul;
    long b = (a ^ a >>> 47 ^ y) * mul;
    return (b ^ b >>> 47) * mul;
  }

  /**
   * Mixing constants.
   */
  private static final long C0 = -7286425919675154353L;
  private static final long C2 = -4348849565147123417L;
  private static final long C3 = -5435081209227447693L;

  /**
   * Mixes the 32 bytes starting at index with two seeds and writes the two
   * resulting longs to <code>out</code>.
   */
  private static void weakHash(byte[] data, int index, long seedA, long seedB, long[] out) {
    // Reads bytes index to index + 31 as four little-endian longs.
    long first = (data[index + 7] & 0xffL) << 56 | (data[index + 6] & 0xffL) << 48
        | (data[index + 5] & 0xffL) << 40 | (data[index + 4] & 0xffL) << 32
        | (data[index + 3] & 0xffL) << 24 | (data[index + 2] & 0xffL) << 16
        | (data[index + 1] & 0xffL) << 8 | data[index] & 0xffL;
    int pos = index + 8;
    long second = (data[pos + 7] & 0xffL) << 56 | (data[pos + 6] & 0xffL) << 48
        | (data[pos + 5] & 0xffL) << 40 | (data[pos + 4] & 0xffL) << 32
        | (data[pos + 3] & 0xffL) << 24 | (data[pos + 2] & 0xffL) << 16
        | (data[pos + 1] & 0xffL) << 8 | data[pos] & 0xffL;
    pos = index + 16;
    long third = (data[pos + 7] & 0xffL) << 56 | (data[pos + 6] & 0xffL) << 48
        | (data[pos + 5] & 0xffL) << 40 | (data[pos + 4] & 0xffL) << 32
        | (data[pos + 3] & 0xffL) << 24 | (data[pos + 2] & 0xffL) << 16
        | (data[pos + 1] & 0xffL) << 8 | data[pos] & 0xffL;
    pos = index + 24;
    long fourth = (data[pos + 7] & 0xffL) << 56 | (data[pos + 6] & 0xffL) << 48
        | (data[pos + 5] & 0xffL) << 40 | (data[pos + 4] & 0xffL) << 32
        | (data[pos + 3] & 0xffL) << 24 | (data[pos + 2] & 0xffL) << 16
        | (data[pos + 1] & 0xffL) << 8 | data[pos] & 0xffL;

    // Mixes the words with the seeds through additions and right rotations; out[0] depends on
    // seedA and all four words, out[1] on both seeds and all four words.
    long a = seedA + first;
    long b = Long.rotateRight(seedB + a + fourth, 21);
    long c = second + a + third;
    long d = b + Long.rotateRight(c, 44);

    //Write the result back to the output.
    out[0] = c + fourth;
    // Both outputs are written after every read, so out may be the array the caller took its seeds
    // from.
    out[1] = d + a;
  }
}
