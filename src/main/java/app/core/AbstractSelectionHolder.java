/*
 * Tracks the WorkSpec ids that a subclass accepts through matchesItem, together with the latest
 * value pushed by a ConstraintTracker. The holder registers itself with the tracker only while at
 * least one id is selected. A SelectionListener is told onSelected or onDeselected whenever the
 * value, the listener or the selection changes.
 */
package app.core;

import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSelectionHolder<T> implements ConstraintListener<T> {
    private final List<String> selectedNames = new ArrayList<>();
    private ConstraintTracker<T> registry;
    private SelectionListener listener;
    private T value;

    AbstractSelectionHolder(ConstraintTracker<T> registry) {
        this.registry = registry;
    }

    abstract boolean matchesValue(T value);

    abstract boolean matchesItem(WorkSpec item);

    /**
     * Nothing is reported while no id is selected or no listener is set. A null value, meaning
     * none has arrived yet, is reported as selected. Only a non-null value that fails matchesValue
     * gives onDeselected.
     */
    private void notifyListener(SelectionListener listener, T value) {
        if (!selectedNames.isEmpty() && listener != null) {
            if (value != null && !matchesValue(value)) {
                listener.onDeselected(selectedNames);
            } else {
                listener.onSelected(selectedNames);
            }
        }
    }

    @Override
    public void onConstraintChanged(T selectedValue) {
        // The value is stored before notifying so that setListener and updateSelection can later
        // replay the latest state.
        value = selectedValue;
        notifyListener(listener, selectedValue);
    }

    public void setListener(SelectionListener listenerObject) {
        // Setting the same listener again sends nothing. A new listener at once receives the
        // current state.
        if (listener != listenerObject) {
            listener = listenerObject;
            notifyListener(listener, value);
        }
    }

    public boolean isSelected(String name) {
        T val = value;
        // Unlike notifyListener, a missing value counts as not selected here.
        return val != null && matchesValue(val) && selectedNames.contains(name);
    }

    public void updateSelection(Iterable<WorkSpec> selection) {
        // The previous ids are dropped, so each call replaces the selection instead of adding to
        // it.
        selectedNames.clear();
        for (WorkSpec item : selection) {
            if (matchesItem(item)) {
                selectedNames.add(item.id);
            }
        }
        // The tracker registration follows the selection: the holder is removed when no item
        // matched and added otherwise.
        if (selectedNames.isEmpty()) {
            registry.removeListener(this);
        } else {
            registry.addListener(this);
        }
        notifyListener(listener, value);
    }

    public void clearSelection() {
        // The listener is not notified here. The holder unregisters only if something was
        // selected.
        if (!selectedNames.isEmpty()) {
            selectedNames.clear();
            registry.removeListener(this);
        }
    }

    public interface SelectionListener {
        void onSelected(List<String> list);

        void onDeselected(List<String> list);
    }
}
