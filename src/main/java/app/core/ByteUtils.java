/*
 * Static byte helpers: swapping the byte order of int and short values, checking an offset and
 * count against a size, comparing byte ranges, and rethrowing any Throwable without declaring it.
 */
package app.core;

import java.nio.charset.Charset;

final class ByteUtils {
	public static final Charset UTF8 = Charset.forName("UTF-8");

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

	public static int reverseBytes(int i) {
	        // For example 0x11223344 becomes 0x44332211; >>> keeps the moved high byte from being
	        // sign-extended.
	        return (((i) & 0x000000FF) << 24) | (((i) & 0x0000FF00) << 8) |
	        (((i) & 0x00FF0000) >>> 8) | (((i) & 0xFF000000) >>> 24);
	}

	public static short reverseShort(short s) {
	        // Masking to 16 bits stops a negative short from sign-extending; 0x1234 becomes
	        // 0x3412.
	        int si = (int) s & 0xffff;

	        int result = ((si & 0x00ff) << 8) | ((si & 0xff00) >>> 8);
	        return (short) result;
	}

	public static void checkOffsetAndCount(long size, long offset, long byteCount) {
		// OR-ing offset and byteCount tests both for negativity at once, and size - offset <
		// byteCount avoids the overflow that offset + byteCount could cause. Size 10, offset 8,
		// byteCount 3 throws.
		if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
			throw new ArrayIndexOutOfBoundsException(String.format("size=%s offset=%s byteCount=%s", size, offset, byteCount));
		}
	}

	public static void rethrow(Throwable t) {
		sneakyThrow(t);
	}

	/**
	 * No bounds are checked first, so a range past either array throws
	 * ArrayIndexOutOfBoundsException; a byteCount of 0 returns true.
	 */
	public static boolean rangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
	        for (int i = 0; i < byteCount; i++) {
	            if (a[i + aOffset] != b[i + bOffset]) {
	                return false;
	            }
	        }
	        return true;
	    }
}
