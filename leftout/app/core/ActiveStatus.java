package app.core;

/**
 * Singleton status whose only behaviour is printing "Active".
 */
final class ActiveStatus implements Callback {
    public static final ActiveStatus INSTANCE = new ActiveStatus();

    private ActiveStatus() {
    }

    @Override
    public String toString() {
        return "Active";
    }
}
