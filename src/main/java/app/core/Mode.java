/*
 * Enum with one constant, whose factory maps every scenario number to test.
 */
package app.core;

public enum Mode {
    test;

    public static final ModeFactory FACTORY = new ModeFactory();

    public static final class ModeFactory {

        private ModeFactory() {
        }

        public final Mode create(int scenario) {
            return test;
        }

    }
}
