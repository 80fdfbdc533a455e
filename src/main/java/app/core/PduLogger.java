/*
 * Logging entry points that all end in writeLog. logPduState writes the PDU state for a VIN under
 * the fixed id 1337, and logWithRandomId uses a random int id. requireContext has an empty body.
 */
package app.core;

import android.content.Context;

import java.util.Random;

public final class PduLogger {

    public static final PduLogger INSTANCE = new PduLogger();
    private static final Random random = new Random();

    private PduLogger() {
    }

    public static void requireContext(final Context context) {
    }

    public static void logPduState(final String vin) {
        writeLog(1337, "PDU State: " + TingelTourManager.instance.getState(vin));
    }

    // Writing is disabled; the content is discarded.
    public static void writeLog(final int id, final String content) {
    }

    public static void logWithRandomId(final String content) {
        // nextInt covers the whole int range, so the id may be negative.
        writeLog(PduLogger.random.nextInt(), content);
    }
}
