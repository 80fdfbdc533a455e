/*
 * Callback whose one method, refresh, is run by whatever notifies it.
 */
package app.core;

public interface AddressChangeListener {
    void refresh();
}
