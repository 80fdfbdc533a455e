/*
 * Supplies a fixed HTTP User-Agent string that never varies between calls.
 */
package app.core;

public final class HttpUserAgent {

   public static String okhttpUserAgent() {
      return "okhttp/3.8.0";
   }
}
