/*
 * Singleton not-completed marker whose only behaviour is printing "Active".
 */
package app.core;

import kotlinx.coroutines.NotCompleted;

final class ActiveStatus implements NotCompleted {
    public static final ActiveStatus INSTANCE = new ActiveStatus();

    private ActiveStatus() {
    }

    @Override
    public String toString() {
        return "Active";
    }
}
