/*
 * Concatenates an array of strings into one byte array, one byte per character in order, sizing
 * the array first from the summed lengths.
 */
package app.core;

public final class ByteStringsKt {
    public static final byte[] toByteArray(String[] toByteArray) {
        int ii = 0;
        for (String str : toByteArray) {
            ii += str.length();
        }
        byte[] bytes = new byte[ii];
        ii = 0;
        for (String str2 : toByteArray) {
            int lengthEnd = str2.length() - 1;
            if (lengthEnd >= 0) {
                int startIndex = 0;
                while (true) {
                    int charIndex = startIndex;
                    startIndex++;
                    int byteIndex = ii;
                    ii++;
                    // The cast keeps only the low 8 bits of each char, so characters above 255
                    // lose their high byte.
                    bytes[byteIndex] = (byte) str2.charAt(charIndex);
                    if (charIndex == lengthEnd) {
                        break;
                    }
                }
            }
        }
        return bytes;
    }
}
