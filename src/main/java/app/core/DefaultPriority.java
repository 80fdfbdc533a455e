package app.core;

import java.util.concurrent.ThreadLocalRandom;

/**
 * The platform's Priority: each value is drawn from the calling thread's random source.
 */
final class DefaultPriority extends Priority {
    @Override
    public int getValue() {
        return ThreadLocalRandom.current().nextInt();
    }
}
