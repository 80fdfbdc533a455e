/*
 * Stores an int as a float and notifies observers from setValue when the value changes.
 */
package app.core;

public class FilteredValue extends ObservableValue {
    float value = 0;

    @Override
    public void reset() {
        super.reset();
        value = 0;
    }

    public void enable() {
        mode = 2;
    }

    public void setValue(int value) {
        // Mode 0 notifies even when the same value repeats.
        if (mode == 0 || this.value != value) {
            this.value = value;
            if (mode == 1) {
                apply();
            }
            notifyChanged();
        }
    }
}
