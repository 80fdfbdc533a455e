/*
 * Static helpers that box a boolean or an int; boxInt always allocates a new Integer.
 */
package app.core;

public final class BoxingUtils {
   public static final Boolean boxBoolean(boolean value) {
      return Boolean.valueOf(value);
   }

   public static final Integer boxInt(int value) {
      return new Integer(value);
   }
}
