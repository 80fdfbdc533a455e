package app.core;

import androidx.lifecycle.Observer;

/**
 * LiveData observer that tells its callback whether an update is the first one it receives.
 *
 * @param <T> type of the data being observed
 */
public abstract class FirstChangeObserver<T> implements Observer<T> {
    /**
     * Only the first delivery to this instance sees zero.
     */
    private int changeCount = 0;

    /**
     * Called when the value of the LiveData changes.
     *
     * @param t the new data
     * @param isFirstUpdate whether this is the first update received
     */
    public abstract void onValueChanged(T t, boolean isFirstUpdate);

    @Override
    public void onChanged(T t) {
        // Synchronize to ensure thread safety while updating changeCount
        synchronized (this) {
            // Tell the callback whether this is the first update
            onValueChanged(t, changeCount == 0);
            // Counted after the callback, so a throwing callback leaves zero and the next update
            // is again reported first.
            changeCount++;
        }
    }
}
