/*
 * StringListObserver is a pair of callbacks, each passed a list of string values, for filters
 * being added and removed.
 */
package app.core;

import java.util.List;

public interface StringListObserver {

    void onFilterAdded(List<String> values);

    void onFilterRemoved(List<String> values);
}
