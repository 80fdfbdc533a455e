/*
 * Callback contract that reports list changes as inserted, changed, removed or moved item ranges,
 * given by position and count.
 */
package app.core;

public interface ListUpdateListener {
    void onItemRangeInserted(int position, int count);

    void onItemRangeChanged(int position, int count, Object payload);

    void onItemRangeRemoved(int position, int count);

    void onItemRangeMoved(int fromPosition, int toPosition);
}
