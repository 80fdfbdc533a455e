package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the messages that were logged, in order.
 */
final class LogHistory {
    private static final List<String> messages = new ArrayList<>();

    static synchronized void add(String message) {
        messages.add(message);
    }
}
