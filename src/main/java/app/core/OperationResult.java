package app.core;

/**
 * The state an operation is in: a plain State while it runs, then Success with its value or
 * Failure.
 */
public interface OperationResult {
    State INITIAL_STATE = new State();

    class State {
        public static final class Success extends State {
            private final Object value;

            public Success(Object value) {
                this.value = value;
            }

            public Object getValue() {
                return value;
            }
        }

        public static final class Failure extends State {
        }
    }
}
