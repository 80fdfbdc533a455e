/*
 * Supplies an optional SimpleType; the singleton NullSource returns null for callers that need a
 * source without a result.
 */
package app.core;

public interface OptionalSource {
    SimpleType getResult();

    public static final class NullSource implements OptionalSource {
        public static final OptionalSource.NullSource INSTANCE = new OptionalSource.NullSource();

        private NullSource() {
        }

        @Override
        public SimpleType getResult() {
            return null;
        }
    }
}
